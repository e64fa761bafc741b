/*
 * Holds a context and an ordered list of items that a SwipeMenuCreator fills; the list view turns
 * each item into one button, in list order.
 */
package com.briribex.pdfreader.widget.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuCreator puts behind one row, in display order.
 */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // The live list, not a copy.
        return items;
    }
}
