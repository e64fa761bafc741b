/*
 * Settings of one swipe-menu button, read by the list view when it builds a row's buttons.
 */
package com.briribex.pdfreader.widget.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: a background, an icon and a width in pixels.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(int resId) {
        // Resource id 0 clears the icon; any other id is loaded at once through the item's
        // context.
        this.icon = resId == 0 ? null : context.getResources().getDrawable(resId);
    }

    public void setWidth(int width) {
        // Pixels; a row's menu width is the sum of these, so 0 makes a button take no space.
        this.width = width;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getWidth() {
        return width;
    }
}
