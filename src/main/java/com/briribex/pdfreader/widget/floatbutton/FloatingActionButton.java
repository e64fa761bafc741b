/*
 * Turns scrolling into a signed vertical delta, from either a RecyclerView or an
 * ObservableScrollView, and feeds it to onContentScrolled. That picks hide or show from the sign,
 * and setHidden animates translationY only when the hidden state actually changes.
 */
package com.briribex.pdfreader.widget.floatbutton;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Floating button that can follow a list: once attached, it slides out of sight below the screen
 * edge while the content scrolls down and comes back when it scrolls up.
 */
public class FloatingActionButton extends ImageButton {

    private static final long ANIMATION_MILLIS = 200L;

    private boolean hidden;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds another scroll listener; none is ever removed here.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                onContentScrolled(dy);
            }
        });
    }

    public void attachToScrollView(ObservableScrollView scrollView) {
        // Replaces any scroll listener the view already had, since it keeps only one; top - oldTop
        // is positive when scrolling down.
        scrollView.setOnScrollChangedListener((top, oldTop) -> onContentScrolled(top - oldTop));
    }

    private void onContentScrolled(int dy) {
        // A delta of 0 leaves the button as it is.
        if (dy > 0) {
            setHidden(true);
        } else if (dy < 0) {
            setHidden(false);
        }
    }

    private void setHidden(boolean hide) {
        // Scroll events arrive in bursts; this guard starts one animation per change of direction,
        // not one per event.
        if (hidden == hide) {
            return;
        }
        hidden = hide;
        float distance = 0f;
        if (hide) {
            int margin = 0;
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                margin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            }
            // Height plus bottom margin moves the button fully past the edge it sits on: height 56
            // and margin 16 give 72. Showing animates back to 0.
            distance = getHeight() + margin;
        }
        animate().translationY(distance).setDuration(ANIMATION_MILLIS).start();
    }
}
