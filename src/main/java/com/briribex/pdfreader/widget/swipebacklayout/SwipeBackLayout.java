/*
 * Hosts the activity's former window content as its only child and lets a ViewDragHelper move it.
 * A touch on the tracked edge captures the content in tryCaptureView, and the drag is clamped to
 * the edge that was hit. Each position change updates scrollPercent, which drawChild turns into a
 * fading scrim and which the release logic and the listeners compare with SCROLL_THRESHOLD. After
 * release, settleCapturedViewAt sets a target that computeScroll approaches frame by frame, and
 * reaching the full width or height finishes the activity. attachToActivity must run first, since
 * the touch methods do nothing until contentView is set.
 */
package com.briribex.pdfreader.widget.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's window content so that dragging it in from the tracked screen edge slides
 * the whole screen away. Let go past SCROLL_THRESHOLD of the width (or flung) it slides off and
 * the activity finishes; otherwise it slides back. The edge values are ViewDragHelper's
 * (1 left, 2 right, 8 bottom).
 */
public class SwipeBackLayout extends FrameLayout {

    private static final float SCROLL_THRESHOLD = 0.3f;
    /**
     * Only the alpha byte is used: 0x99 is 153, and drawChild scales it down as the drag grows.
     */
    private static final int SCRIM_COLOR = 0x99000000;

    public interface SwipeListener {
        /**
         * The drag state changed (ViewDragHelper.STATE_IDLE, STATE_DRAGGING or STATE_SETTLING).
         */
        void onScrollStateChange(int state);

        /**
         * A finger touched the tracked edge.
         */
        void onEdgeTouch();

        /**
         * The content was dragged past the point where letting go closes the activity.
         */
        void onScrollOverflow(int state, float scrollPercent);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private int trackingEdge = ViewDragHelper.EDGE_LEFT;
    /**
     * Share of the width (or of the height for a bottom-edge drag) the content has moved, from 0
     * to 1; only onViewPositionChanged writes it.
     */
    private float scrollPercent;
    /**
     * Limits onScrollOverflow to one report per crossing of the threshold; cleared on each new
     * edge touch and whenever the drag falls back below the threshold.
     */
    private boolean overflowReported;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(trackingEdge);
        float density = getResources().getDisplayMetrics().density;
        // ViewDragHelper turns release velocities below this minimum into 0, so a slow release is
        // decided by distance alone in onViewReleased; at density 2 the minimum is 800 px/s.
        dragHelper.setMinVelocity(400 * density);
    }

    /**
     * Moves the activity's window content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The window background may be cleared for the swipe, so the content keeps the theme's.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        // The view must leave the decor before addView, which rejects a child that still has a
        // parent.
        decor.removeView(decorChild);
        addView(decorChild);
        // Setting contentView is what switches on the touch handling below.
        contentView = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    /**
     * Both must change together: the helper detects edge touches, while tryCaptureView and the
     * drag-range methods read trackingEdge.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.trackingEdge = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || contentView == null) {
            return false;
        }
        try {
            // Returns true once the helper has captured the content, after which the rest of the
            // gesture goes to onTouchEvent.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ViewDragHelper can lose track of a pointer on multi-touch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Consuming every event keeps the gesture coming here, so the helper sees the whole drag
        // and the release.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the content one step toward the target set in onViewReleased and
        // returns true while it still has to move; the next frame is requested until it arrives.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The scrim is drawn after the content and only while a drag or a settle is running.
        if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // The uncovered strip darkens less as the content moves away.
            int alpha = (int) (((SCRIM_COLOR >>> 24) & 0xff) * (1 - scrollPercent));
            // Black with the faded alpha; for example scrollPercent 0.4 gives 153 × 0.6 = 91.
            int color = alpha << 24;
            // The clip keeps the scrim on the strip the content has uncovered: left of it after a
            // left-edge drag, right of it after a right-edge drag, below it after a bottom-edge
            // drag.
            if (child.getLeft() > 0) {
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
            } else if (child.getLeft() < 0) {
                canvas.clipRect(child.getRight(), 0, getRight(), getHeight());
            } else if (child.getTop() < 0) {
                canvas.clipRect(0, child.getBottom(), getWidth(), getHeight());
            }
            canvas.drawColor(color);
        }
        return result;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        /**
         * Edge of the current drag, chosen in tryCaptureView; the clamp, position and release
         * methods all branch on it.
         */
        private int draggingEdge;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean edgeTouched = dragHelper.isEdgeTouched(trackingEdge, pointerId);
            if (edgeTouched) {
                // When more than one tracked edge is touched, left wins over right and right over
                // bottom.
                if (dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)) {
                    draggingEdge = ViewDragHelper.EDGE_LEFT;
                } else if (dragHelper.isEdgeTouched(ViewDragHelper.EDGE_RIGHT, pointerId)) {
                    draggingEdge = ViewDragHelper.EDGE_RIGHT;
                } else {
                    draggingEdge = ViewDragHelper.EDGE_BOTTOM;
                }
                overflowReported = false;
                for (SwipeListener listener : listeners) {
                    // Listeners hear the edge touch even when the capture below is refused.
                    listener.onEdgeTouch();
                }
            }
            return child == contentView && edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper start a drag on this axis; 0 blocks it.
            return (trackingEdge & (ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT)) != 0 ? 1 : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (trackingEdge & ViewDragHelper.EDGE_BOTTOM) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (draggingEdge == ViewDragHelper.EDGE_LEFT) {
                // A left-edge drag keeps the content between its home position and one width to
                // the right; with width 1080, left -20 becomes 0 and 1200 becomes 1080.
                return Math.min(child.getWidth(), Math.max(left, 0));
            } else if (draggingEdge == ViewDragHelper.EDGE_RIGHT) {
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (draggingEdge == ViewDragHelper.EDGE_BOTTOM) {
                // A bottom-edge drag moves the content up only, by at most its full height.
                return Math.min(0, Math.max(top, -child.getHeight()));
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (draggingEdge == ViewDragHelper.EDGE_BOTTOM) {
                scrollPercent = Math.abs((float) top / contentView.getHeight());
            } else {
                scrollPercent = Math.abs((float) left / contentView.getWidth());
            }
            invalidate();
            // Reports fire only while the finger is dragging, not while the helper settles; with
            // left 324 of width 1080 the share is 0.3, which is not below the threshold, so
            // listeners are told once.
            if (scrollPercent < SCROLL_THRESHOLD) {
                overflowReported = false;
            } else if (!overflowReported && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                overflowReported = true;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverflow(dragHelper.getViewDragState(), scrollPercent);
                }
            }
            // The clamps stop the content at one full width or height, so 1 is reached when a
            // release settles it off screen; the 0, 0 transition means no exit animation plays
            // over a screen that is already gone.
            if (scrollPercent >= 1f && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int left = 0;
            int top = 0;
            if (draggingEdge == ViewDragHelper.EDGE_LEFT) {
                // A fling outward slides off and a fling back returns, whatever the distance; with
                // no fling the share decides, strictly above the threshold, so exactly 0.3
                // returns. Example: left 400 of 1080 (about 0.37) with xvel 0 settles at 1080.
                left = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? width : 0;
            } else if (draggingEdge == ViewDragHelper.EDGE_RIGHT) {
                left = xvel < 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? -width : 0;
            } else if (draggingEdge == ViewDragHelper.EDGE_BOTTOM) {
                top = yvel < 0 || (yvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? -height : 0;
            }
            // This only sets the target; invalidate leads to computeScroll, which moves the
            // content there.
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state);
            }
        }
    }
}
