package com.briribex.pdfreader.widget.swipelistview;

import android.widget.BaseAdapter;

/**
 * Base of the row adapters given to a SwipeMenuListView. The rows it returns are plain content
 * views; the list puts each one in front of its swipe menu.
 */
public abstract class SwipeMenuAdapter extends BaseAdapter {
}
