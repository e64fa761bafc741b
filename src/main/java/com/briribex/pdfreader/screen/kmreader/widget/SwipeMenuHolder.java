package com.briribex.pdfreader.screen.kmreader.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a list row built around a SwipeMenuLayout.
 */
public class SwipeMenuHolder extends RecyclerView.ViewHolder {

    public SwipeMenuHolder(View itemView) {
        super(itemView);
    }
}
