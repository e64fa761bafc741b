package com.briribex.pdfreader.screen.kmreader.utils;

import android.content.Context;
import android.view.View;

import com.briribex.pdfreader.screen.kmreader.view.listener.PopupMenuListener;
import com.briribex.pdfreader.screen.kmreader.view.popup.PictureSelectorPopup;

/**
 * Builds a popup menu anchored at a view and hands it its host.
 */
public class PopupWindowUtil {

    public enum PopupWindowType {
        TAKE_OR_PICK_PHOTO
    }

    public PictureSelectorPopup popup;
    private final View anchorView;

    public PopupWindowUtil(View anchorView) {
        this.anchorView = anchorView;
    }

    public PopupWindowUtil build(Context context, PopupWindowType type) {
        switch (type) {
            case TAKE_OR_PICK_PHOTO:
                popup = new PictureSelectorPopup(context, anchorView);
                break;
        }
        return this;
    }

    /**
     * The host must also be the listener the popup casts it to (PhotoPickListener here).
     */
    public PopupWindowUtil setListener(PopupMenuListener listener) {
        if (popup != null) {
            popup.setPopupHost(listener);
        }
        return this;
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
