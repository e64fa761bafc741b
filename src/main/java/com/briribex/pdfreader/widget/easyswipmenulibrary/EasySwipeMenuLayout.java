/*
 * Reveals the menu by scrolling this view's own contents rather than moving children, so scrollX
 * runs from 0 when closed to the menu width when open. onInterceptTouchEvent records each press
 * and takes over the gesture once startDrag sees a horizontal move; onTouchEvent then follows the
 * finger and, on release, hands a target to smoothScrollTo. Every settle goes through
 * smoothScrollTo, which also keeps the static openLayout, shared by all instances, pointing at the
 * row that is open or opening.
 */
package com.briribex.pdfreader.widget.easyswipmenulibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List row that slides left to show a menu. The first child is the content and fills the row;
 * the other children are the menu buttons, laid out in order just right of the content.
 * Dragging left reveals them; releasing past half the menu width opens it, otherwise it closes.
 * Only one row is open at a time, and a tap on the content of an open row closes it.
 */
public class EasySwipeMenuLayout extends ViewGroup {

    /**
     * Lets a press on any row close the one open elsewhere; cleared whenever that row closes, is
     * disabled or is detached.
     */
    private static EasySwipeMenuLayout openLayout;

    private boolean swipeEnable = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Scroll offset when the current drag began; finger movement is added to it, so a drag on an
     * open row continues from the open position.
     */
    private int startScroll;
    private boolean dragging;
    /**
     * Set when a press lands on the content of an open row; the release then closes the row
     * instead of passing the tap on.
     */
    private boolean closingTap;
    private ValueAnimator animator;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * With false the row can no longer be dragged, and an open menu is closed at once.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            if (animator != null) {
                animator.cancel();
            }
            scrollTo(0, 0);
            if (openLayout == this) {
                openLayout = null;
            }
        }
    }

    /**
     * Uses measured widths, so it is valid only after onMeasure; GONE buttons count nothing.
     * Example: buttons 80 and 120 wide give 200.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // Second pass fixes the content to the row's inner size so it fills the visible width;
        // width 1080 with padding 16 on each side gives 1048.
        content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A button with a fixed pixel width gets exactly that; wrap_content and match_parent,
            // both negative constants, get their natural width. Every button takes the content's
            // inner height.
            int childWidthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        int top = getPaddingTop();
        View content = getChildAt(0);
        int left = getPaddingLeft();
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        // Menu buttons start at the content's right edge, outside the view until scrollX brings
        // them in.
        left += content.getMeasuredWidth();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                closingTap = false;
                // A new press anywhere closes the row left open elsewhere, so at most one row
                // stays open.
                if (openLayout != null && openLayout != this) {
                    openLayout.smoothScrollTo(0);
                    openLayout = null;
                }
                // A press on the visible part of the content of an open row only closes it.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    // getWidth() - getScrollX() is where the menu begins on screen: width 1000 and
                    // scroll 200 put it at 800, so a press left of 800 hits content. Returning
                    // true takes the gesture from the children, so the tap never reaches the
                    // content.
                    closingTap = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal drag starts the gesture is taken from the children, which then
                // receive a cancel.
                if (startDrag(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startDrag(MotionEvent ev) {
        if (!swipeEnable || dragging || getChildCount() < 2) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            closingTap = false;
            startScroll = getScrollX();
            // downX moves to the point where the slop was crossed, so the scroll starts from zero
            // distance instead of jumping by the slop.
            downX = ev.getX();
            if (animator != null) {
                animator.cancel();
            }
            if (getParent() != null) {
                // Keeps a scrolling parent, such as a list, from taking the rest of the gesture as
                // a vertical scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the press even when no child takes it, so the following moves arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag(ev);
                }
                if (dragging) {
                    // Moving left opens further: startScroll 0, downX 500 and finger at 380 give
                    // 120, then clamped to 0..menuWidth().
                    int target = (int) (startScroll + downX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), target)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (closingTap) {
                    closingTap = false;
                    smoothScrollTo(0);
                } else if (dragging) {
                    dragging = false;
                    // Snaps open past half the menu: with a 200 px menu, 120 opens to 200 and 90
                    // closes to 0; integer division makes half of 201 equal 100.
                    smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                }
                return true;
            default:
                return true;
        }
    }

    private void smoothScrollTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (target > 0) {
            // openLayout changes before the animation runs, so a press on another row meanwhile
            // already sees this row as open or closed.
            openLayout = this;
        } else if (openLayout == this) {
            openLayout = null;
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row taken off screen (for example, recycled) comes back closed.
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(0, 0);
        if (openLayout == this) {
            openLayout = null;
        }
        super.onDetachedFromWindow();
    }
}
