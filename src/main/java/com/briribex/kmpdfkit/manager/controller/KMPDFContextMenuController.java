/*
 * Holds the callback that context-menu events are delivered through; it only stores and returns it
 * and does no crop-mode or permission check.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;

import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.listener.KMPDFContextMenuCallback;

/**
 * 上下文菜单
 */
public class KMPDFContextMenuController extends KMPDFAnnotController {

    /**
     * Null until setContextMenuCallback is called; the getter returns whatever was last set,
     * including null.
     */
    private KMPDFContextMenuCallback kmpdfContextMenuCallback;

    public KMPDFContextMenuController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    public void setContextMenuCallback(KMPDFContextMenuCallback kmpdfContextMenuCallback) {
        this.kmpdfContextMenuCallback = kmpdfContextMenuCallback;
    }

    public KMPDFContextMenuCallback getContextMenuCallback() {
        return kmpdfContextMenuCallback;
    }
}
