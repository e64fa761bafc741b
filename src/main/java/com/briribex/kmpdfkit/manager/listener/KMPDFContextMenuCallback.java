package com.briribex.kmpdfkit.manager.listener;

import android.view.View;

/**
 * Lets the host show its own context menus instead of the built-in ones. Each method returns
 * true when the host handled the request; false lets the built-in menu run.
 */
public interface KMPDFContextMenuCallback {

    enum ContextMenuType {
        SelectText, Markup, INK, Shape, FreeText, Stamp, Signature, Link, Note, LongPress, All
    }

    boolean showContextMenu(ContextMenuType type, View anchorView);

    boolean dismissContextMenu(ContextMenuType type);
}
