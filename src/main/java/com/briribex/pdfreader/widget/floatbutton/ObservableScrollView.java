/*
 * Passes ScrollView's onScrollChanged on to two optional listeners, one for every position change
 * and one for reaching the end of the content.
 */
package com.briribex.pdfreader.widget.floatbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling: each change of position to the scroll listener, and
 * reaching the end of its content to the bottom listener.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollBottomListener {
        void onScrollBottom();
    }

    /**
     * Package-private, so only code in this package can set it, and one listener at a time.
     */
    interface OnScrollChangedListener {
        void onScrollChanged(int top, int oldTop);
    }

    private OnScrollBottomListener bottomListener;
    private OnScrollChangedListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        this.bottomListener = listener;
    }

    void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(t, oldt);
        }
        // Skips horizontal-only changes. With height 800, content 2000 and no padding it fires
        // once t reaches 1200, and again on each later vertical change that still ends at or past
        // the end.
        if (bottomListener != null && t != oldt && getChildCount() > 0
                && t + getHeight() >= getChildAt(0).getHeight() + getPaddingTop() + getPaddingBottom()) {
            bottomListener.onScrollBottom();
        }
    }
}
