/*
 * A ViewPager that fills the frame shows one page per model. The inner adapter builds an ImageView
 * for each page, sets the page's tip as its content description, lets the Adapter fill it and
 * sends taps to the Delegate. Auto-play is one Runnable posted with a delay; startAutoPlay always
 * removes any pending post first, so at most one is queued, and playNext posts it again after each
 * step. Touch down, detach and turning auto-play off cancel it; touch up, attach, new data and
 * turning it on start it again.
 */
package com.briribex.pdfreader.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner that pages through one image view per model. The Adapter fills each page, the Delegate
 * hears taps. With auto-play on, it moves to the next page every AUTO_PLAY_INTERVAL ms and wraps
 * round after the last; auto-play pauses while a finger is down.
 */
public class BGABanner extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 3000L;

    public interface Adapter {
        void fillBannerItem(BGABanner banner, View itemView, Object model, int position);
    }

    public interface Delegate {
        void onBannerItemClick(BGABanner banner, View itemView, Object model, int position);
    }

    private final BannerPager viewPager;
    /**
     * setData copies the caller's items here, so later changes to the caller's lists show up only
     * after another setData.
     */
    private final List<Object> models = new ArrayList<>();
    /**
     * May be shorter than models; pages past its end get no content description.
     */
    private final List<String> tips = new ArrayList<>();
    private Adapter adapter;
    private Delegate delegate;
    private boolean autoPlayAble = true;
    private boolean allowUserScrollable = true;
    /**
     * One Runnable instance is kept so removeCallbacks can find the same object that was posted.
     */
    private final Runnable autoPlayTask = this::playNext;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new BannerPagerAdapter());
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        if (autoPlayAble) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    public void setAllowUserScrollable(boolean allowUserScrollable) {
        this.allowUserScrollable = allowUserScrollable;
    }

    /**
     * Replaces the pages with one per model; each tip becomes its page's content description.
     */
    public void setData(List<?> models, List<String> tips) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        this.tips.clear();
        if (tips != null) {
            this.tips.addAll(tips);
        }
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt from the new data.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        startAutoPlay();
    }

    private void startAutoPlay() {
        stopAutoPlay();
        // No auto-play with zero or one page.
        if (autoPlayAble && models.size() > 1) {
            postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    private void stopAutoPlay() {
        removeCallbacks(autoPlayTask);
    }

    private void playNext() {
        if (models.size() > 1) {
            // Wraps past the last page. Example: with 3 pages, index 2 gives 0, and the jump back
            // to the first page is made without smooth scrolling.
            int next = (viewPager.getCurrentItem() + 1) % models.size();
            viewPager.setCurrentItem(next, next != 0);
        }
        // Posts the next step a full interval later.
        startAutoPlay();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // dispatchTouchEvent sees every event before the pager, so holding a finger pauses
            // auto-play even when the pager consumes the touch; lifting it starts a fresh full
            // interval.
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private class BannerPager extends ViewPager {
        BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When scrolling is off the pager neither intercepts nor handles touches, so swipes do
            // not change the page but taps still reach the page views' click listeners.
            return allowUserScrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return allowUserScrollable && super.onTouchEvent(ev);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView itemView = new ImageView(getContext());
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position < tips.size()) {
                itemView.setContentDescription(tips.get(position));
            }
            // The model and position are captured for this page's click listener.
            Object model = models.get(position);
            if (adapter != null) {
                adapter.fillBannerItem(BGABanner.this, itemView, model, position);
            }
            itemView.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onBannerItemClick(BGABanner.this, v, model, position);
                }
            });
            container.addView(itemView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the data changes.
            return POSITION_NONE;
        }
    }
}
