package com.briribex.pdfreader.widget.swipelistview;

/**
 * Fills the menu of a row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
