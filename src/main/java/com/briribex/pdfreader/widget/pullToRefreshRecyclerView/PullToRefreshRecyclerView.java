package com.briribex.pdfreader.widget.pullToRefreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * RecyclerView inside a pull-to-refresh layout: pulling the list down past its top calls the
 * refresh listener and shows the spinner until refreshComplete(). A small spinner at the bottom
 * shows while setLoadMoreState says more items are being loaded.
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private final ProgressBar loadMoreBar;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout container = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        container.addView(recyclerView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadMoreBar = new ProgressBar(context);
        loadMoreBar.setIndeterminate(true);
        loadMoreBar.setVisibility(GONE);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        container.addView(loadMoreBar, new FrameLayout.LayoutParams(size, size,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * With false the list can no longer be pulled to refresh.
     */
    public void setSwipeEnable(boolean enable) {
        setEnabled(enable);
    }

    /**
     * hasMore says whether more items can follow; loading whether they are being fetched now.
     * The bottom spinner shows only when both hold.
     */
    public void setLoadMoreState(boolean hasMore, boolean loading) {
        loadMoreBar.setVisibility(hasMore && loading ? VISIBLE : GONE);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean canChildScrollUp() {
        // The list sits in a container, so ask the list itself.
        return recyclerView.canScrollVertically(-1);
    }
}
