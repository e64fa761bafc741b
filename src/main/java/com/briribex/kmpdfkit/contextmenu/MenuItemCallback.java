package com.briribex.kmpdfkit.contextmenu;

import android.view.View;

/**
 * Action of one context menu position. Returns true when the menu should close.
 */
public interface MenuItemCallback {

    boolean excute(View view, KMPDFMenuItem.AnnotType type);
}
