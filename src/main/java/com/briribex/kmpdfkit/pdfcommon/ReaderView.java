/*
 * Pages a document by keeping the current page view and its two neighbours as children, taken from
 * the adapter and recycled through a cache. Touch goes through a gesture detector and a scale
 * detector: drags and Scroller animations add to the pending offsets mXScroll and mYScroll, and
 * each change ends in requestLayout. onLayout applies the pending offset to the current page and
 * zeroes it, makes a neighbour current once the page has moved half out of view, snaps the page
 * into bounds once nobody touches it and nothing animates, and places the neighbours around it.
 * Subclasses react through the empty hooks; the settle and unsettle hooks are posted to run after
 * the current event.
 */
package com.briribex.kmpdfkit.pdfcommon;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.manager.KMPDFFactory;

import java.util.LinkedList;

/**
 * Pages through the adapter's page views. At minimum zoom a page is as wide as this view; pinch
 * zooms up to MAX_SCALE. The current page and its two neighbours are laid out side by side
 * (horizontal mode) or one above the other (vertical modes); dragging past half the view or a
 * fling at the page's edge moves to the neighbour. In the continuous vertical mode pages follow
 * each other without snapping.
 */
public class ReaderView extends AdapterView<Adapter>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Runnable {

    /**
     * Callback for applyToChildren, which runs it once on each page view currently laid out, in
     * order of page index.
     */
    public interface ViewMapper {
        void applyToView(View view);
    }

    /**
     * Travel directions returned by directionOfTravel; diagonal means neither axis clearly
     * dominates.
     */
    private static final int MOVING_DIAGONALLY = 0;
    private static final int MOVING_LEFT = 1;
    private static final int MOVING_RIGHT = 2;
    private static final int MOVING_UP = 3;
    private static final int MOVING_DOWN = 4;

    /**
     * How far, in pixels, the current offset may lie outside the scroll bounds for a fling still
     * to start.
     */
    private static final int FLING_MARGIN = 100;
    /**
     * Extra space between page slots in the paged modes, added to the centring padding of both
     * pages.
     */
    private static final int GAP = 20;
    /**
     * Fixed space between stacked pages in continuous mode, which has no vertical centring
     * padding.
     */
    private static final int CONTINUOUS_GAP = 8;
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;
    /**
     * Duration in ms of the snap animation started by startSlide; FRAME_DELAY is the ms between
     * steps of the run loop.
     */
    private static final int SLIDE_DURATION = 400;
    private static final int FRAME_DELAY = 16;

    protected KMPDFFactory kmpdfFactory;

    private Adapter mAdapter;
    /**
     * Adapter index of the page that owns the layout; neighbours are placed relative to it.
     */
    protected int mCurrent;
    /**
     * When set, the next layout discards all page views and places the current page afresh at its
     * centring offset.
     */
    private boolean mResetLayout;
    /**
     * Page views in layout, keyed by adapter index; after each layout only the current page and
     * its neighbours remain.
     */
    private final SparseArray<View> mChildViews = new SparseArray<View>(3);
    /**
     * Views removed from layout, handed back to the adapter as convert views by getCached.
     */
    private final LinkedList<View> mViewCache = new LinkedList<View>();
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; layout does not snap the page while
     * it is set.
     */
    private boolean mUserInteracting;
    /**
     * True while a pinch is in progress; page views drop their zoomed patch meanwhile.
     */
    public boolean mScaling;
    /**
     * Zoom factor applied by measureView to each page's natural size, kept between MIN_SCALE and
     * MAX_SCALE by onScale.
     */
    private float mScale = 1.0f;
    /**
     * Offset from drags and animations not yet applied; onLayout adds it to the current page's
     * position and then zeroes it.
     */
    private int mXScroll;
    private int mYScroll;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private Scroller mScroller;
    /**
     * Scroller position already added to the offsets, so run adds only the difference since the
     * last frame; reset to 0 before each fling or slide.
     */
    private int mScrollerLastX;
    private int mScrollerLastY;
    /**
     * Pinch focus at the previous scale event, or -1 at the start of a pinch before any event.
     */
    private float mLastScaleFocusX;
    private float mLastScaleFocusY;
    private Config.PDFViewMode mViewMode = Config.PDFViewMode.HORIZONTAL_SINGLE_PAGE;

    public ReaderView(Context context) {
        super(context);
        setup(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Every constructor calls this, so the detectors and Scroller exist before any touch reaches
     * the view.
     */
    private void setup(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mScroller = new Scroller(context);
    }

    public void setKMPDFManager(KMPDFFactory kmpdfFactory) {
        this.kmpdfFactory = kmpdfFactory;
    }

    public KMPDFFactory getKMPDFManager() {
        return kmpdfFactory;
    }

    // ------------------------------------------------------------------ paging

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    /**
     * Out-of-range indices and calls before an adapter is set are ignored; the reset layout then
     * places the chosen page afresh at its centring offset.
     */
    public void setDisplayedViewIndex(int i) {
        if (mAdapter != null && 0 <= i && i < mAdapter.getCount()) {
            onMoveOffChild(mCurrent);
            mCurrent = i;
            onMoveToChild(i);
            mResetLayout = true;
            requestLayout();
        }
    }

    /**
     * Does nothing unless the next page is already laid out as a neighbour; the slide animates the
     * offset, and layout makes that page current once it passes the view's middle.
     */
    public void moveToNext() {
        View v = mChildViews.get(mCurrent + 1);
        if (v != null) {
            slideViewOntoScreen(v);
        }
    }

    public void moveToPrevious() {
        View v = mChildViews.get(mCurrent - 1);
        if (v != null) {
            slideViewOntoScreen(v);
        }
    }

    public Config.PDFViewMode getPDFViewMode() {
        return mViewMode;
    }

    /**
     * Switches between horizontal paging, vertical paging and continuous vertical scrolling; the
     * current page stays.
     */
    public void setPDFViewMode(Config.PDFViewMode mode) {
        // Zoom returns to minimum and the reset layout rebuilds every page view in the new
        // arrangement.
        if (mode == null || mode == mViewMode) {
            return;
        }
        mViewMode = mode;
        mScale = 1.0f;
        mResetLayout = true;
        requestLayout();
    }

    private boolean isHorizontal() {
        return mViewMode == Config.PDFViewMode.HORIZONTAL_SINGLE_PAGE;
    }

    private boolean isContinuous() {
        return mViewMode == Config.PDFViewMode.VERTICAL_SINGLE_PAGE_CONTINUES;
    }

    /**
     * Lays every page out again: back to minimum zoom and the current page in full view.
     */
    public void resetupChildren() {
        for (int i = 0; i < mChildViews.size(); i++) {
            onChildSetup(mChildViews.keyAt(i), mChildViews.valueAt(i));
        }
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < mChildViews.size(); i++) {
            mapper.applyToView(mChildViews.valueAt(i));
        }
    }

    /**
     * Drops every page view, so each page is set up afresh (e.g. after crop mode or the colour
     * mode changed), and returns to minimum zoom.
     */
    public void refresh(boolean reflow) {
        // Clearing the pending offsets keeps an unapplied drag from moving the fresh layout; the
        // cache is emptied too, so the adapter gets no convert view to reuse.
        mScale = 1.0f;
        mXScroll = mYScroll = 0;
        for (int i = 0; i < mChildViews.size(); i++) {
            View v = mChildViews.valueAt(i);
            onNotInUse(v);
            removeViewInLayout(v);
        }
        mChildViews.clear();
        for (View v : mViewCache) {
            if (v instanceof KMPDFView) {
                ((KMPDFView) v).releaseBitmaps();
            }
        }
        mViewCache.clear();
        mResetLayout = true;
        requestLayout();
    }

    /**
     * Draws every page view again from the document, keeping position and zoom.
     */
    public void updateAllViews() {
        // update is called only on children that are KMPDFView; other children are left alone.
        for (int i = 0; i < mChildViews.size(); i++) {
            View v = mChildViews.valueAt(i);
            if (v instanceof KMPDFView) {
                ((KMPDFView) v).update();
            }
        }
    }

    public View getDisplayedView() {
        return mChildViews.get(mCurrent);
    }

    /**
     * The view of page i while it is laid out, else null.
     */
    public View getView(int i) {
        return mChildViews.get(i);
    }

    public float getScale() {
        return mScale;
    }

    // ------------------------------------------------------------------ hooks for subclasses

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onScaleChild(View v, Float scale) {
    }

    protected void onChildSetup(int i, View v) {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onMoveOffChild(int i) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    protected void onNotInUse(View v) {
    }

    // ------------------------------------------------------------------ scrolling engine

    @Override
    public void run() {
        // Each frame adds the Scroller's movement since the previous frame to the pending offsets
        // and asks for layout, which applies them; the loop reposts itself until the Scroller
        // finishes.
        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            mXScroll += x - mScrollerLastX;
            mYScroll += y - mScrollerLastY;
            mScrollerLastX = x;
            mScrollerLastY = y;
            requestLayout();
            postDelayed(this, FRAME_DELAY);
        } else if (!mUserInteracting) {
            // the scroll has ended and nobody is touching: the page may render sharper
            View v = mChildViews.get(mCurrent);
            if (v != null) {
                postSettle(v);
            }
            if (isContinuous()) {
                // a fling may have run past the document's first or last page
                requestLayout();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touching stops any fling or slide, so the finger takes over from the page's current
        // position.
        mScroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings during a pinch are ignored.
        if (mScaling) {
            return true;
        }
        View v = mChildViews.get(mCurrent);
        if (v == null) {
            return true;
        }
        // bounds is the range of offsets that keep the current page covering the view; bounds.left
        // >= 0 means the page's right edge is already inside the view and bounds.top >= 0 its
        // bottom edge, so a fling that way turns the page.
        Rect bounds = getScrollBounds(v);
        if (!isContinuous()) {
            switch (directionOfTravel(velocityX, velocityY)) {
                // A leftward fling in horizontal mode moves to the next page only when the current
                // page can scroll no further left; otherwise it scrolls within the page below.
                case MOVING_LEFT:
                    if (isHorizontal() && bounds.left >= 0) {
                        View next = mChildViews.get(mCurrent + 1);
                        if (next != null) {
                            slideViewOntoScreen(next);
                            return true;
                        }
                    }
                    break;
                case MOVING_RIGHT:
                    if (isHorizontal() && bounds.right <= 0) {
                        View previous = mChildViews.get(mCurrent - 1);
                        if (previous != null) {
                            slideViewOntoScreen(previous);
                            return true;
                        }
                    }
                    break;
                case MOVING_UP:
                    if (!isHorizontal() && bounds.top >= 0) {
                        View next = mChildViews.get(mCurrent + 1);
                        if (next != null) {
                            slideViewOntoScreen(next);
                            return true;
                        }
                    }
                    break;
                case MOVING_DOWN:
                    if (!isHorizontal() && bounds.bottom <= 0) {
                        View previous = mChildViews.get(mCurrent - 1);
                        if (previous != null) {
                            slideViewOntoScreen(previous);
                            return true;
                        }
                    }
                    break;
            }
        }
        // The fling starts at 0, so the Scroller's position is the offset from where the page is
        // now, matching how run adds deltas.
        mScrollerLastX = mScrollerLastY = 0;
        // Vertical limits are huge, so the fling carries across pages; layout changes the current
        // page as it goes, and run lays out once more when it stops, so the document's ends get
        // corrected.
        if (isContinuous()) {
            // the pages run on past this one: only the sides are bounded
            mScroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right,
                    -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            postDelayed(this, FRAME_DELAY);
            return true;
        }
        // A fling starts only when there is room in its direction and the page lies at most
        // FLING_MARGIN outside its bounds; e.g. a page dragged 150 px past its right edge has
        // bounds.left 150 and expanded.left 50, so 0 is outside, no fling starts, and the snap on
        // release brings it back instead.
        Rect expanded = new Rect(bounds);
        expanded.inset(-FLING_MARGIN, -FLING_MARGIN);
        if (withinBoundsInDirectionOfTravel(bounds, velocityX, velocityY) && expanded.contains(0, 0)) {
            mScroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, bounds.top, bounds.bottom);
            postDelayed(this, FRAME_DELAY);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the previous position minus the new one, so it is subtracted; drags during
        // a pinch are ignored because onScale moves the page itself.
        if (!mScaling) {
            mXScroll -= distanceX;
            mYScroll -= distanceY;
            requestLayout();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float previousScale = mScale;
        // The new scale is clamped, so factor is the change actually applied; at a limit factor is
        // 1 and only the pan from the moving focus remains.
        mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
        float factor = mScale / previousScale;
        View v = mChildViews.get(mCurrent);
        if (v != null) {
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            // keep the point under the fingers where it is
            int viewFocusX = (int) focusX - (v.getLeft() + mXScroll);
            int viewFocusY = (int) focusY - (v.getTop() + mYScroll);
            // viewFocusX is the focus measured from the page's left edge including the pending
            // offset; scaling moves that point to viewFocusX * factor, so the page is shifted back
            // by the difference, e.g. focus 300 px in and factor 1.5 shifts it by -150 px.
            mXScroll += viewFocusX - viewFocusX * factor;
            mYScroll += viewFocusY - viewFocusY * factor;
            // From the second event of a pinch on, the focus's movement pans the page, so fingers
            // that drag while pinching move it too.
            if (mLastScaleFocusX >= 0) {
                mXScroll += focusX - mLastScaleFocusX;
            }
            if (mLastScaleFocusY >= 0) {
                mYScroll += focusY - mLastScaleFocusY;
            }
            mLastScaleFocusX = focusX;
            mLastScaleFocusY = focusY;
            // The hook lets the page view react to the new zoom; the requested layout re-measures
            // children at mScale in onMeasure.
            onScaleChild(v, mScale);
            requestLayout();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Pending offsets are dropped and the focus is marked unknown, so the first onScale does
        // not pan.
        mScaling = true;
        mXScroll = mYScroll = 0;
        mLastScaleFocusX = mLastScaleFocusY = -1;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // ACTION_DOWN marks the user as touching before the detectors run, so layout does not snap
        // while the gesture is live.
        if (action == MotionEvent.ACTION_DOWN) {
            mUserInteracting = true;
        }
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        // On release, a page left outside its bounds is slid back unless a fling just started; if
        // nothing is animating afterwards the page settles now, otherwise run settles it when the
        // animation ends.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mUserInteracting = false;
            View v = mChildViews.get(mCurrent);
            if (v != null) {
                if (mScroller.isFinished()) {
                    slideViewOntoScreen(v);
                }
                if (mScroller.isFinished()) {
                    postSettle(v);
                }
            }
        }
        // Layout on every event applies whatever offset the detectors added.
        requestLayout();
        return true;
    }

    // ------------------------------------------------------------------ layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are re-measured at the current zoom on each measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < mChildViews.size(); i++) {
            measureView(mChildViews.valueAt(i));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size, coming from 0 by 0, needs no rebuild.
        if (oldw != 0 || oldh != 0) {
            // page views take their size from this view when they are made: make them anew
            refresh(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Nothing is laid out without pages or before the view has a size.
        if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // If the adapter now has fewer pages, the last page becomes current.
        if (mCurrent >= mAdapter.getCount()) {
            mCurrent = mAdapter.getCount() - 1;
        }

        View cv = mChildViews.get(mCurrent);
        // Normal pass: the pending offset may have carried a neighbour past the middle, which
        // makes it current; views more than one page away then go to the cache.
        if (!mResetLayout) {
            if (cv != null) {
                moveCurrentIfScrolledAway(cv);
            }
            // drop the views that are no longer neighbours of the current page
            int numChildren = mChildViews.size();
            // Keys are copied first because removing from mChildViews while indexing it would
            // shift the entries.
            int[] childIndices = new int[numChildren];
            for (int i = 0; i < numChildren; i++) {
                childIndices[i] = mChildViews.keyAt(i);
            }
            for (int ai : childIndices) {
                if (ai < mCurrent - 1 || ai > mCurrent + 1) {
                    View v = mChildViews.get(ai);
                    onNotInUse(v);
                    mViewCache.add(v);
                    removeViewInLayout(v);
                    mChildViews.remove(ai);
                }
            }
        } else {
            // Reset pass: every view goes to the cache and the pending offset is discarded; the
            // current page is recreated below at its centring offset.
            mResetLayout = false;
            mXScroll = mYScroll = 0;
            int numChildren = mChildViews.size();
            for (int i = 0; i < numChildren; i++) {
                View v = mChildViews.valueAt(i);
                onNotInUse(v);
                mViewCache.add(v);
                removeViewInLayout(v);
            }
            mChildViews.clear();
            // once placed, the current page may render sharper
            post(new Runnable() {
                @Override
                public void run() {
                    View v = mChildViews.get(mCurrent);
                    if (v != null) {
                        postSettle(v);
                    }
                }
            });
        }

        // A newly created current page starts at its centring offset; an existing one keeps its
        // position plus the pending offset, which is then consumed.
        boolean notPresent = mChildViews.get(mCurrent) == null;
        cv = getOrCreateChild(mCurrent);
        Point cvOffset = subScreenSizeOffset(cv);
        int cvLeft, cvTop;
        if (notPresent) {
            cvLeft = cvOffset.x;
            cvTop = cvOffset.y;
        } else {
            cvLeft = cv.getLeft() + mXScroll;
            cvTop = cv.getTop() + mYScroll;
        }
        mXScroll = mYScroll = 0;
        int cvRight = cvLeft + cv.getMeasuredWidth();
        int cvBottom = cvTop + cv.getMeasuredHeight();

        Rect bounds = getScrollBounds(cvLeft, cvTop, cvRight, cvBottom);
        // When idle, the page is corrected into bounds, or to the document's ends in continuous
        // mode; during a drag or animation only the cross axis is corrected when the page fits it,
        // so it stays centred there.
        if (!mUserInteracting && mScroller.isFinished()) {
            Point corr = isContinuous() ? continuousCorrection(cvLeft, cvTop, cvRight, cvBottom) : getCorrection(bounds);
            cvLeft += corr.x;
            cvRight += corr.x;
            cvTop += corr.y;
            cvBottom += corr.y;
        } else if (isHorizontal() && cv.getMeasuredHeight() <= getHeight()) {
            // while swiping pages sideways a short page stays centred vertically
            Point corr = getCorrection(bounds);
            cvTop += corr.y;
            cvBottom += corr.y;
        } else if (!isHorizontal() && cv.getMeasuredWidth() <= getWidth()) {
            Point corr = getCorrection(bounds);
            cvLeft += corr.x;
            cvRight += corr.x;
        }
        cv.layout(cvLeft, cvTop, cvRight, cvBottom);

        if (mCurrent > 0) {
            View lv = getOrCreateChild(mCurrent - 1);
            Point leftOffset = subScreenSizeOffset(lv);
            if (isHorizontal()) {
                // Neighbours sit one slot away: each page's centring padding plus GAP, e.g. width
                // 1000 with 800-px pages gives offsets of 100 and a gap of 220; the neighbour is
                // centred on the current page across the other axis.
                int gap = leftOffset.x + GAP + cvOffset.x;
                lv.layout(cvLeft - lv.getMeasuredWidth() - gap, (cvBottom + cvTop - lv.getMeasuredHeight()) / 2,
                        cvLeft - gap, (cvBottom + cvTop + lv.getMeasuredHeight()) / 2);
            } else {
                // In continuous mode pages stack CONTINUOUS_GAP apart with no padding, so the
                // document reads as one strip.
                int gap = isContinuous() ? CONTINUOUS_GAP : leftOffset.y + GAP + cvOffset.y;
                lv.layout((cvLeft + cvRight - lv.getMeasuredWidth()) / 2, cvTop - lv.getMeasuredHeight() - gap,
                        (cvLeft + cvRight + lv.getMeasuredWidth()) / 2, cvTop - gap);
            }
        }

        // The next page mirrors the previous one on the other side of the current page.
        if (mCurrent + 1 < mAdapter.getCount()) {
            View rv = getOrCreateChild(mCurrent + 1);
            Point rightOffset = subScreenSizeOffset(rv);
            if (isHorizontal()) {
                int gap = cvOffset.x + GAP + rightOffset.x;
                rv.layout(cvRight + gap, (cvBottom + cvTop - rv.getMeasuredHeight()) / 2,
                        cvRight + rv.getMeasuredWidth() + gap, (cvBottom + cvTop + rv.getMeasuredHeight()) / 2);
            } else {
                int gap = isContinuous() ? CONTINUOUS_GAP : cvOffset.y + GAP + rightOffset.y;
                rv.layout((cvLeft + cvRight - rv.getMeasuredWidth()) / 2, cvBottom + gap,
                        (cvLeft + cvRight + rv.getMeasuredWidth()) / 2, cvBottom + rv.getMeasuredHeight() + gap);
            }
        }

        invalidate();
    }

    /**
     * Makes a neighbour the current page once the current one has been dragged more than half
     * out of view.
     */
    private void moveCurrentIfScrolledAway(View cv) {
        // A page's slot ends at its edge plus centring padding plus half the gap; when that
        // boundary crosses the view's middle the neighbour becomes current. E.g. width 1000, a
        // 1000-px page at left 0 dragged by -600: 0 + 1000 + 0 + 10 - 600 = 410 < 500, so the next
        // page is current.
        Point cvOffset = subScreenSizeOffset(cv);
        if (isHorizontal()) {
            if (cv.getLeft() + cv.getMeasuredWidth() + cvOffset.x + GAP / 2 + mXScroll < getWidth() / 2
                    && mCurrent + 1 < mAdapter.getCount()) {
                changeCurrent(cv, mCurrent + 1);
            } else if (cv.getLeft() - cvOffset.x - GAP / 2 + mXScroll >= getWidth() / 2 && mCurrent > 0) {
                changeCurrent(cv, mCurrent - 1);
            }
        } else {
            // Vertical modes use the same rule with the top and bottom padding; continuous mode
            // uses half of CONTINUOUS_GAP alone.
            int gap = isContinuous() ? CONTINUOUS_GAP / 2 : cvOffset.y + GAP / 2;
            if (cv.getTop() + cv.getMeasuredHeight() + gap + mYScroll < getHeight() / 2
                    && mCurrent + 1 < mAdapter.getCount()) {
                changeCurrent(cv, mCurrent + 1);
            } else if (cv.getTop() - gap + mYScroll >= getHeight() / 2 && mCurrent > 0) {
                changeCurrent(cv, mCurrent - 1);
            }
        }
    }

    /**
     * The old page unsettles after this event; subclasses see the move off the old index before
     * the move to the new one.
     */
    private void changeCurrent(View oldCurrent, int newCurrent) {
        postUnsettle(oldCurrent);
        onMoveOffChild(mCurrent);
        mCurrent = newCurrent;
        onMoveToChild(mCurrent);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // views made by another adapter are not reused
        for (int i = 0; i < mChildViews.size(); i++) {
            removeViewInLayout(mChildViews.valueAt(i));
        }
        mChildViews.clear();
        mViewCache.clear();
        mAdapter = adapter;
        mResetLayout = true;
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    /**
     * The oldest cached view is reused first; null when the cache is empty, so the adapter gets no
     * view to reuse.
     */
    private View getCached() {
        if (mViewCache.size() == 0) {
            return null;
        }
        return mViewCache.removeFirst();
    }

    /**
     * A new view is measured at the current zoom and then passed to the setup and scale hooks, so
     * it matches the pages around it.
     */
    private View getOrCreateChild(int i) {
        View v = mChildViews.get(i);
        if (v == null) {
            v = mAdapter.getView(i, getCached(), this);
            addAndMeasureChild(i, v);
            onChildSetup(i, v);
            onScaleChild(v, mScale);
        }
        return v;
    }

    private void addAndMeasureChild(int i, View v) {
        LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // addViewInLayout with true avoids asking for another layout while one runs; append keeps
        // mChildViews keyed by page index.
        addViewInLayout(v, 0, params, true);
        mChildViews.append(i, v);
        measureView(v);
    }

    /**
     * At minimum zoom the page view asks for its own size (page as wide as this view); zoom
     * scales that.
     */
    private void measureView(View v) {
        // The first, unspecified pass yields the page's natural size; the second fixes the scaled
        // size, e.g. 1080 x 1500 at scale 2 gives 2160 x 3000, and never less than 1 x 1.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = (int) (v.getMeasuredWidth() * mScale);
        int h = (int) (v.getMeasuredHeight() * mScale);
        v.measure(View.MeasureSpec.makeMeasureSpec(Math.max(w, 1), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(h, 1), View.MeasureSpec.EXACTLY));
    }

    private Rect getScrollBounds(int left, int top, int right, int bottom) {
        // Returns the range of offsets that keep the page covering the view: xmin moves the right
        // edge to the view's right, xmax the left edge to the view's left. E.g. a view 1000 wide
        // and a page from -200 to 1300 give xmin -300, xmax 200; a page from 50 to 850 gives xmin
        // 150 > xmax -50, so both become 50, which centres it.
        int xmin = getWidth() - right;
        int xmax = -left;
        int ymin = getHeight() - bottom;
        int ymax = -top;
        // a page smaller than the view in one direction is kept central in that direction
        if (xmin > xmax) {
            xmin = xmax = (xmin + xmax) / 2;
        }
        if (ymin > ymax) {
            ymin = ymax = (ymin + ymax) / 2;
        }
        return new Rect(xmin, ymin, xmax, ymax);
    }

    private Rect getScrollBounds(View v) {
        return getScrollBounds(v.getLeft() + mXScroll, v.getTop() + mYScroll,
                v.getLeft() + v.getMeasuredWidth() + mXScroll, v.getTop() + v.getMeasuredHeight() + mYScroll);
    }

    private Point getCorrection(Rect bounds) {
        // Smallest move that brings the page into bounds, found by clamping 0 into each range;
        // e.g. range (-300, 200) needs none, range (50, 50) needs 50.
        return new Point(Math.min(Math.max(0, bounds.left), bounds.right),
                Math.min(Math.max(0, bounds.top), bounds.bottom));
    }

    /**
     * Continuous mode: sideways as usual; vertically only the document's two ends are held at
     * the view's edges.
     */
    private Point continuousCorrection(int left, int top, int right, int bottom) {
        // x is corrected as usual; y is nonzero only on the first or last page.
        Point corr = getCorrection(getScrollBounds(left, top, right, bottom));
        int y = 0;
        boolean first = mCurrent == 0;
        boolean last = mCurrent == mAdapter.getCount() - 1;
        // On the first page a gap above it is closed. A last page ending above the view's bottom
        // is pulled down to it, unless it is also the first and shorter than the view, when its
        // top goes to the top. E.g. height 2000, last page from -500 to 1500: y = 500.
        if (first && top > 0) {
            y = -top;
        } else if (last && bottom < getHeight()) {
            y = bottom - top >= getHeight() || !first ? getHeight() - bottom : -top;
        }
        return new Point(corr.x, y);
    }

    private void postSettle(final View v) {
        // Posting runs the hook after the current layout or event instead of inside it.
        post(new Runnable() {
            @Override
            public void run() {
                onSettle(v);
            }
        });
    }

    private void postUnsettle(final View v) {
        post(new Runnable() {
            @Override
            public void run() {
                onUnsettle(v);
            }
        });
    }

    private void slideViewOntoScreen(View v) {
        if (isContinuous()) {
            Point corr = continuousCorrection(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            if (v != mChildViews.get(mCurrent)) {
                // bring the page's top to the top of the view
                corr = new Point(corr.x, -v.getTop());
            }
            startSlide(corr);
            return;
        }
        // In paged modes the view is slid into its own bounds, which for a neighbour brings it
        // fully onto the screen.
        Point corr = getCorrection(getScrollBounds(v));
        startSlide(corr);
    }

    private void startSlide(Point corr) {
        // A zero correction starts nothing, so callers can test mScroller.isFinished afterwards to
        // see whether a slide began.
        if (corr.x != 0 || corr.y != 0) {
            mScrollerLastX = mScrollerLastY = 0;
            mScroller.startScroll(0, 0, corr.x, corr.y, SLIDE_DURATION);
            postDelayed(this, FRAME_DELAY);
        }
    }

    /**
     * Space left around a page smaller than the view, halved (centring offset).
     */
    private Point subScreenSizeOffset(View v) {
        // Continuous pages get no vertical padding, so they stack edge to edge apart from
        // CONTINUOUS_GAP. E.g. width 1000 and a page 800 wide give an x offset of 100; a page
        // wider than the view gets 0.
        if (isContinuous()) {
            return new Point(Math.max((getWidth() - v.getMeasuredWidth()) / 2, 0), 0);
        }
        return new Point(Math.max((getWidth() - v.getMeasuredWidth()) / 2, 0),
                Math.max((getHeight() - v.getMeasuredHeight()) / 2, 0));
    }

    private static int directionOfTravel(float vx, float vy) {
        // One axis must exceed twice the other: vx -3000 with vy 1000 is a left fling, vx -1500
        // with vy 1000 is diagonal. Positive x is rightward, positive y downward.
        if (Math.abs(vx) > 2 * Math.abs(vy)) {
            return (vx > 0) ? MOVING_RIGHT : MOVING_LEFT;
        } else if (Math.abs(vy) > 2 * Math.abs(vx)) {
            return (vy > 0) ? MOVING_DOWN : MOVING_UP;
        } else {
            return MOVING_DIAGONALLY;
        }
    }

    private static boolean withinBoundsInDirectionOfTravel(Rect bounds, float vx, float vy) {
        // Reports whether the page can still move in the travel direction; e.g. a left fling needs
        // a minimum offset at or below 0.
        switch (directionOfTravel(vx, vy)) {
            case MOVING_DIAGONALLY:
                return bounds.contains(0, 0);
            case MOVING_LEFT:
                return bounds.left <= 0;
            case MOVING_RIGHT:
                return bounds.right >= 0;
            case MOVING_UP:
                return bounds.top <= 0;
            case MOVING_DOWN:
                return bounds.bottom >= 0;
            default:
                return false;
        }
    }
}
