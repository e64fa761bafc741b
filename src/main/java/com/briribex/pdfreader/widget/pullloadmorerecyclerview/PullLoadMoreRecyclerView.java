/*
 * Builds a SwipeRefreshLayout holding a RecyclerView inside this frame and sends both gestures to
 * one listener. The refresh layout's pull reports onRefresh, and a downward scroll that leaves the
 * list unable to scroll further reports onLoadMore. The loadingMore flag is set by the scroll
 * listener and cleared by setPullLoadMoreCompleted, so each load-more fires once; a running
 * refresh also blocks load-more.
 */
package com.briribex.pdfreader.widget.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * RecyclerView with pull-down refresh and load-more: pulling down calls onRefresh, scrolling to
 * the last item calls onLoadMore. Either stays in progress until the owner calls
 * setPullLoadMoreCompleted (or its other names stopRefresh and stopLoading).
 */
public class PullLoadMoreRecyclerView extends FrameLayout {

    public interface OnPullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private OnPullLoadMoreListener listener;
    /**
     * True from a reported onLoadMore until setPullLoadMoreCompleted; while it is true, reaching
     * the end again reports nothing.
     */
    private boolean loadingMore;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // With no listener set, a pull still shows the spinner, and it stays until
        // setRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (listener != null) {
                listener.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy > 0 excludes upward scrolls and the zero-distance calls that follow a layout
                // pass. canScrollVertically(1) returning false means the list's bottom edge has
                // been reached.
                if (dy > 0 && !loadingMore && !swipeRefreshLayout.isRefreshing()
                        && !rv.canScrollVertically(1) && listener != null) {
                    // Set before the call, so a scroll that happens inside onLoadMore can't report
                    // a second load.
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setOnPullLoadMoreListener(OnPullLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Ends a refresh or load-more, so the next pull or scroll to the end can start another.
     */
    public void setPullLoadMoreCompleted() {
        // One flag and one spinner serve both operations, so ending either one re-arms load-more
        // and also hides the refresh spinner.
        loadingMore = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    public void stopRefresh() {
        setPullLoadMoreCompleted();
    }

    public void stopLoading() {
        setPullLoadMoreCompleted();
    }
}
