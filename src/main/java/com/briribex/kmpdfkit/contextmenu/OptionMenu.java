package com.briribex.kmpdfkit.contextmenu;

import android.view.MenuItem;

/**
 * One entry of a popup menu, taken from a menu resource item.
 */
public class OptionMenu {

    private int id;
    private CharSequence title;
    private boolean enable = true;

    public OptionMenu(CharSequence title) {
        this.title = title;
    }

    public OptionMenu(MenuItem item) {
        this.id = item.getItemId();
        this.title = item.getTitle();
        this.enable = item.isEnabled();
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }
}
