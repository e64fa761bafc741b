/*
 * Gives every item the same offsets. getItemOffsets fills the Rect with either the four pixel
 * values passed to the constructor or a density-based gap below the item.
 */
package com.briribex.pdfreader.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds fixed space (in pixels) around every item of a RecyclerView. Without arguments each item
 * gets a 1dp gap below it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int right;
    private final int top;
    private final int bottom;
    /**
     * True only for the no-argument constructor, and in that case the four side fields are
     * ignored.
     */
    private final boolean defaultGap;

    public SpaceItemDecoration() {
        this.left = 0;
        this.right = 0;
        this.top = 0;
        this.bottom = 0;
        this.defaultGap = true;
    }

    public SpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.defaultGap = false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (defaultGap) {
            // One dp rounded to whole pixels: density 2.75 gives (int) 3.25, which is 3 pixels.
            outRect.set(0, 0, 0, (int) (parent.getResources().getDisplayMetrics().density + 0.5f));
        } else {
            outRect.set(left, top, right, bottom);
        }
    }
}
