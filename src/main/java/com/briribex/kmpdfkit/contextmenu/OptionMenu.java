package com.briribex.kmpdfkit.contextmenu;

import android.view.MenuItem;

/**
 * One entry of a popup menu, taken from a menu resource item.
 */
public class OptionMenu {

    private final CharSequence title;
    private final boolean enable;

    public OptionMenu(MenuItem item) {
        this.title = item.getTitle();
        this.enable = item.isEnabled();
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }
}
