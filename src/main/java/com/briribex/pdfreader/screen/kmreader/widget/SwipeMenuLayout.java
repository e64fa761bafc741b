package com.briribex.pdfreader.screen.kmreader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.briribex.pdfreader.widget.easyswipmenulibrary.EasySwipeMenuLayout;

/**
 * The reader's name for the swipe-menu row: first child the content, the others the menu buttons.
 */
public class SwipeMenuLayout extends EasySwipeMenuLayout {

    public SwipeMenuLayout(Context context) {
        super(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
