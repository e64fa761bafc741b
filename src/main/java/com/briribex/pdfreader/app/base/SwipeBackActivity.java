/*
 * Activity base that wraps the window in a SwipeBackLayout so an edge swipe can dismiss it. The
 * layout is built in onCreate right after BaseActivity's setup. findViewById is routed through
 * that layout, and setSwipeEnabled toggles the gesture afterwards.
 */
package com.briribex.pdfreader.app.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.widget.swipebacklayout.SwipeBackHelper;
import com.briribex.pdfreader.widget.swipebacklayout.SwipeBackLayout;

public class SwipeBackActivity extends BaseActivity {
    /**
     * The bundle from onCreate, kept for subclasses.
     */
    protected Bundle savedState;

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;

        // Edge value 1 goes straight to setEdgeTrackingEnabled.
        initSwipeBack(1);
    }

    public void initSwipeBack(int edge) {
        // A transparent window with no decor background lets whatever is behind the window show
        // through while it is dragged.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);

        // 加载SwipeBackView
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.attachToActivity(this);
        swipeBackLayout.setEnableGesture(true);
        swipeBackLayout.setEdgeTrackingEnabled(edge);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state) {
                // Each scroll state change calls SwipeBackHelper.prepareForSwipe for this
                // activity.
                SwipeBackHelper.prepareForSwipe(SwipeBackActivity.this);
                waitBeforeFinish(20L);
            }


            @Override
            public void onEdgeTouch() {
                waitBeforeFinish(20L);
            }

            @Override
            public void onScrollOverflow(int state, float scrollPercent) {

            }

        });
    }

    private void waitBeforeFinish(long delayMillis) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Lookups search only swipeBackLayout; before initSwipeBack sets it, every call returns
        // null.
        if (swipeBackLayout != null) {
            return (T) swipeBackLayout.findViewById(id);
        } else {
            return null;
        }
    }

    public void setSwipeEnabled(boolean status) {
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnableGesture(status);
        }
    }
}
