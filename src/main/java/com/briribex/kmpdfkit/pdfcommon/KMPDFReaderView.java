/*
 * Turns the gestures that ReaderView passes on into calls on the displayed page view. Three states
 * choose what each gesture does: the per-instance Mode, the static TextMode shared by every
 * instance, and the annotation edit mode read from kmpdfFactory. Drawing mode skips ReaderView's
 * touch handling and feeds raw down, move and up events to the page's stroke. A pinch sets
 * tapDisabled until the next first finger-down, so the end of a pinch is not taken as a tap. Child
 * callbacks keep search boxes on the page of the current SearchTaskResult and swap the sharp
 * zoomed patch in and out as pages settle.
 */
package com.briribex.kmpdfkit.pdfcommon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briribex.kmpdfkit.annotation.Annotation;
import com.briribex.kmpdfkit.annotation.link.LinkInfo;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;

/**
 * The kit's reader view: pages as ReaderView does, plus the document gestures. A tap follows a
 * link, starts free text in free-text mode or else goes to the page view's annotations; a long
 * press starts text selection; in Drawing mode a finger draws ink, in Selecting mode it marks
 * text.
 */
public class KMPDFReaderView extends ReaderView {

    public enum Mode {Viewing, Selecting, Drawing}

    public enum TextMode {TextViewing, TextSelecting}

    /**
     * Whether a long-press text selection is open; shared by every reader view.
     */
    public static TextMode mTextMode = TextMode.TextViewing;

    /**
     * Caps the paging margin at a fifth of the view width, so on a 1080-pixel-wide view neither
     * edge zone is wider than 216 pixels.
     */
    private static final int TAP_PAGE_MARGIN_DIVISOR = 5;

    private Mode mMode = Mode.Viewing;
    private boolean tapDisabled = false;
    private int tapPageMargin;
    /**
     * Last point handed to the stroke; a move is drawn only once it is TOUCH_TOLERANCE away from
     * this point on some axis.
     */
    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 2;

    public KMPDFReaderView(Context context) {
        super(context);
        setup();
    }

    public KMPDFReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public KMPDFReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // Starts the edge zone at the screen's horizontal dpi, about one inch, with 100 pixels as
        // the floor; onSizeChanged then caps it.
        tapPageMargin = (int) (getResources().getDisplayMetrics().xdpi);
        if (tapPageMargin < 100) {
            tapPageMargin = 100;
        }
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Leaving Drawing or Selecting mode keeps what was drawn or selected until it is saved or
     * cancelled.
     */
    public void setMode(Mode m) {
        mMode = m;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: xdpi 320 on a 1080-wide view gives min(320, 216) = 216; on a 400-wide view the
        // cap gives 80, below the floor set in setup.
        tapPageMargin = Math.min(tapPageMargin, w / TAP_PAGE_MARGIN_DIVISOR);
    }

    private KMPDFAnnotEditMode.Mode editMode() {
        // With no factory or no edit-mode holder, the reader acts as if no annotation tool is
        // active, so links and long-press selection still work.
        if (kmpdfFactory == null || kmpdfFactory.kmpdfAnnotEditMode == null) {
            return KMPDFAnnotEditMode.Mode.NULL;
        }
        return kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // In Drawing or Selecting mode, or on a tap that ends a pinch, the tap is left unhandled.
        if (mMode != Mode.Viewing || tapDisabled) {
            return false;
        }
        View v = getDisplayedView();
        if (!(v instanceof KMPDFPageView)) {
            return false;
        }
        KMPDFPageView pageView = (KMPDFPageView) v;

        if (mTextMode == TextMode.TextSelecting) {
            // a tap ends a long-press selection
            pageView.removeViewText();
            mTextMode = TextMode.TextViewing;
            return true;
        }

        // The checks run in a fixed order: free-text creation, then the page's own annotations,
        // then links, then edge paging, so an annotation hit stops a link under it from being
        // followed.
        KMPDFAnnotEditMode.Mode mode = editMode();
        if (mode == KMPDFAnnotEditMode.Mode.FREETEXT_CREATE) {
            // createFreeText takes page-view coordinates, hence the offsets; passClickEvent and
            // hitLink take reader coordinates.
            pageView.createFreeText(e.getX() - pageView.getLeft(), e.getY() - pageView.getTop());
            return true;
        }

        if (pageView.passClickEvent(e.getX(), e.getY())) {
            return true;
        }

        // Links are followed only when no annotation tool is active.
        LinkInfo link = mode == KMPDFAnnotEditMode.Mode.NULL ? pageView.hitLink(e.getX(), e.getY()) : null;
        if (link != null) {
            followLink(link);
            return true;
        }

        // Edge taps turn pages only in horizontal single-page mode; in other modes every remaining
        // tap goes to onTapMainDocArea.
        if (e.getX() < tapPageMargin && getPDFViewMode() == Config.PDFViewMode.HORIZONTAL_SINGLE_PAGE) {
            moveToPrevious();
        } else if (e.getX() > getWidth() - tapPageMargin && getPDFViewMode() == Config.PDFViewMode.HORIZONTAL_SINGLE_PAGE) {
            moveToNext();
        } else {
            onTapMainDocArea();
        }
        return true;
    }

    private void followLink(LinkInfo link) {
        switch (link.type) {
            case INTERNAL:
                // The link's page number is used directly as the displayed view index.
                setDisplayedViewIndex(link.pageNumber);
                break;
            case EXTERNAL:
                // A null or empty URL is ignored.
                if (link.url != null && link.url.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
                    // Starting an activity from a context that is not an Activity requires a new
                    // task, and getContext() need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // nothing can open it
                    }
                }
                break;
            case REMOTE:
                // another file: not opened from here
                break;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Long press selects text only in Viewing mode with no annotation tool active.
        if (mMode != Mode.Viewing || editMode() != KMPDFAnnotEditMode.Mode.NULL) {
            return;
        }
        View v = getDisplayedView();
        if (v instanceof KMPDFPageView) {
            ((KMPDFPageView) v).selectViewText(e.getX(), e.getY());
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (mMode) {
            case Viewing:
                if (!tapDisabled) {
                    // onDocMotion is skipped while a pinch is under way.
                    onDocMotion();
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            case Selecting:
                View v = getDisplayedView();
                // Selects from the drag's first touch to the current point, so each scroll
                // reshapes one selection rather than adding another.
                if (v instanceof KMPDFView && e1 != null) {
                    ((KMPDFView) v).selectText(e1.getX(), e1.getY(), e2.getX(), e2.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // In Drawing or Selecting mode the fling is consumed so the page does not move.
        if (mMode == Mode.Viewing) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
        // no taps until every finger is up again
        tapDisabled = true;
        return super.onScaleBegin(d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ReaderView never sees these events, so no scroll, fling, pinch or tap happens while
        // drawing.
        if (mMode == Mode.Drawing) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStart(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    break;
            }
            return true;
        }

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // A new first finger re-enables the taps that onScaleBegin turned off.
            tapDisabled = false;
        }
        boolean result = super.onTouchEvent(event);
        // Markup runs after super so the last scroll has updated the selection before it becomes
        // an annotation.
        if (mMode == Mode.Selecting && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            markupDraggedSelection();
        }
        return result;
    }

    /**
     * In Selecting mode each drag marks the text it passed over with the current marker pen.
     */
    private void markupDraggedSelection() {
        View v = getDisplayedView();
        if (!(v instanceof KMPDFPageView) || kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return;
        }
        Annotation.Type type;
        // Marker pen types with no text-markup counterpart end here, and nothing is marked.
        switch (kmpdfFactory.annotConfig.markerPenType) {
            case HIGH_LIGHT:
                type = Annotation.Type.HIGHLIGHT;
                break;
            case UNDER_LINE:
                type = Annotation.Type.UNDERLINE;
                break;
            case STRIK_EOUT:
                type = Annotation.Type.STRIKEOUT;
                break;
            case SQUIGGLY:
                type = Annotation.Type.SQUIGGLY;
                break;
            default:
                return;
        }
        ((KMPDFPageView) v).markupSelection(type);
    }

    private void touchStart(float x, float y) {
        View v = getDisplayedView();
        if (v instanceof KMPDFView) {
            ((KMPDFView) v).startDraw(x, y);
        }
        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Example: from (10, 10), a move to (11, 11) is dropped and mX, mY stay put; a later move
        // to (12, 10.5) has dx = 2 and is drawn, so small moves add up instead of being lost.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            View v = getDisplayedView();
            if (v instanceof KMPDFView) {
                ((KMPDFView) v).continueDraw(x, y);
            }
            mX = x;
            mY = y;
        }
    }

    private void touchUp() {
        // the stroke stays until saveDraw or cancelDraw
    }

    @Override
    protected void onChildSetup(int i, View v) {
        SearchTaskResult result = SearchTaskResult.get();
        // Only the page holding the current search result shows its boxes; every other page gets
        // null, which clears boxes left from an earlier search.
        if (result != null && result.pageNumber == i) {
            ((KMPDFView) v).setSearchBoxes(result.searchBoxes);
        } else {
            ((KMPDFView) v).setSearchBoxes(null);
        }
        ((KMPDFView) v).setLinkHighlighting(Config.enableDrawLink);
    }

    @Override
    protected void onMoveToChild(int i) {
        SearchTaskResult result = SearchTaskResult.get();
        // Moving to another page drops the search result; once it is cleared, onChildSetup gives
        // each page null boxes when the children are set up again.
        if (result != null && result.pageNumber != i) {
            SearchTaskResult.set(null);
            resetupChildren();
        }
    }

    @Override
    protected void onMoveOffChild(int i) {
        View v = getView(i);
        // A text selection is cleared when its page moves off screen.
        if (v instanceof KMPDFView) {
            ((KMPDFView) v).deselectText();
        }
    }

    @Override
    protected void onSettle(View v) {
        // once the page is still it is drawn sharp at the current zoom
        ((KMPDFView) v).updateHq(false);
    }

    @Override
    protected void onUnsettle(View v) {
        // the zoomed patch would be stale while moving
        ((KMPDFView) v).removeHq();
    }

    @Override
    protected void onNotInUse(View v) {
        ((KMPDFView) v).releaseResources();
    }
}
