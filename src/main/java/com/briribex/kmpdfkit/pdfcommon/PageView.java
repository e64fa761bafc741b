/*
 * Displays one PDF page as an Android view group. It shows a whole-page bitmap (mEntire) and, when
 * zoomed, a higher-resolution patch of the visible part (mPatch); background tasks from the
 * subclass's abstract factories render both. Above them it stacks an overlay that paints search
 * hits, link boxes, text-selection markup and freehand ink, plus a text-selection view with
 * magnifier and popup menus, annotation editing views, a bookmark badge and a text-to-speech
 * highlight view. Touch points become page coordinates by subtracting getLeft/getTop and dividing
 * by getPageViewScale, and the overlay multiplies by the same scale to draw. setPage creates the
 * child views and sets mSize, realSize, cropPageSize and mSourceScale, so it must run before
 * rendering, selection or drawing; render completions call executeAfterInvalidate to remove
 * transient annotation views.
 */
package com.briribex.kmpdfkit.pdfcommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.briribex.kmpdfkit.R;
import com.briribex.kmpdfkit.annotation.Annotation;
import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.annotation.freeText.bean.FreeTextStruct;
import com.briribex.kmpdfkit.annotation.freeText.view.KMPDFFreeTextEditView;
import com.briribex.kmpdfkit.annotation.link.LinkInfo;
import com.briribex.kmpdfkit.annotation.link.view.KMPDFLinkAnnotMoveableView;
import com.briribex.kmpdfkit.annotation.link.view.KMPDFLinkAnnotationView;
import com.briribex.kmpdfkit.annotation.note.view.KMPDFNoteAnnotView;
import com.briribex.kmpdfkit.annotation.shape.view.KMPDFLineAnnotView;
import com.briribex.kmpdfkit.annotation.signature.KMPDFSignatureAnnotView;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampView;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem.AnnotType;
import com.briribex.kmpdfkit.contextmenu.OptionMenu;
import com.briribex.kmpdfkit.contextmenu.OptionMenuView.OnOptionMenuClickListener;
import com.briribex.kmpdfkit.contextmenu.PopupMenuView;
import com.briribex.kmpdfkit.form.edittext.PDFTextFieldWidget;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.listener.KMPDFContextMenuCallback.ContextMenuType;
import com.briribex.kmpdfkit.pdfcommon.KMPDFReaderView.TextMode;
import com.briribex.kmpdfkit.textselector.bean.ShowChar;
import com.briribex.kmpdfkit.textselector.bean.ShowLine;
import com.briribex.kmpdfkit.textselector.bean.ShowWord;
import com.briribex.kmpdfkit.textselector.listener.TextSelectTouchCallback;
import com.briribex.kmpdfkit.textselector.view.MagnifierView;
import com.briribex.kmpdfkit.textselector.view.SmallAndBlankView;
import com.briribex.kmpdfkit.textselector.view.TextSelectView;
import com.briribex.kmpdfkit.textselector.view.TextSelectView.SelectMode;
import com.briribex.kmpdfkit.utlis.KMBitmapUtil;
import com.briribex.kmpdfkit.utlis.KMLogger;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PageView extends ViewGroup {

    /**
     * ARGB constants with alpha in the high byte: the first two colour the overlay's search hits
     * and link boxes, BOX_COLOR is the copy-text selection paint, and BACKGROUND_COLOR fills the
     * view while a page is loading.
     */
    private static final int HIGHLIGHT_COLOR = 0x80FFFB00;
    private static final int LINK_COLOR = 0x1E0071EE;
    private static final int BOX_COLOR = 0x884444FF;
    private static final int BACKGROUND_COLOR = 0xFFFFFFFF;

    /**
     * Milliseconds the busy indicator stays invisible after a whole-page render starts, so a
     * render that finishes sooner never shows it.
     */
    private static final int PROGRESS_DIALOG_DELAY = 200;

    /**
     * Written only by the selection view's setScreenSize callback.
     */
    private float selectWidth_screen;
    private float selectHeight_screen;

    protected final Context mContext;

    /**
     * Page index given to setPage or blank; reinit resets it to 0, and it keys the bookmark lookup
     * in onLayout and the core's TTS text queries.
     */
    protected int mPageNumber;
    /**
     * Freehand ink strokes in page units (not pixels), one point list per stroke; null when
     * nothing is drawn. startDraw opens a stroke, continueDraw extends the newest one, eraseDraw
     * splits strokes and getDraw exports them.
     */
    public ArrayList<ArrayList<PointF>> mDrawing;
    public MoveableView squareOrCircleView;
    protected KMPDFLinkAnnotationView KMPDFLinkAnnotationView;
    protected KMPDFLinkAnnotMoveableView KMPDFLinkAnnotMoveableView;
    public KMPDFFreeTextEditView freeTextView;
    public KMPDFFreeTextEditView movedFreeText;
    protected KMPDFStampView kmPDFStampView;
    public KMPDFLineAnnotView lineOrArrowView;
    private View viewBookmark;
    public KMPDFNoteAnnotView kmPDFNoteAnnotView;
    protected KMPDFSignatureAnnotView pdfSignView;
    protected KMTTSTextView kmttsTextView;//tts朗讀模式
    /**
     * Transparent overlay created in setPage; its onDraw paints search boxes, link rectangles,
     * selected-text markup and ink, so every change to those fields is followed by invalidating
     * it.
     */
    public View mSearchView;//将画笔view的内容全部修改进入search view中
    /**
     * True from reinit until the next setPage; while set, the overlay skips search and link boxes.
     */
    private boolean mIsBlank;
    private boolean mHighlightLinks;

    // 内容显示部分
    protected OpaqueImageView mEntire; // Image rendered at minimum zoom

    /**
     * Bitmap storage filled by the whole-page render and shown in mEntire; null after
     * releaseBitmaps.
     */
    protected BitmapHolder mEntireBm;
    /**
     * Scale matrix that stretches mEntire's image from mSize to the current layout size; rebuilt
     * in onLayout.
     */
    private Matrix mEntireMat;
    /**
     * Background tasks for page words (selectText) and link rectangles; like the render tasks,
     * each is cancelled and nulled before a replacement starts.
     */
    private AsyncTask<Void, Void, TextWord[][]> mGetText;
    private AsyncTask<Void, Void, LinkInfo[]> mGetLinkInfo;
    private CancellableAsyncTask<Void, Void> mDrawEntire;

    private Point mPatchViewSize; // Size of the patchView; will be null after
    // change screen size
    private Rect mPatchArea;
    /**
     * Image view for the high-resolution patch; mPatchArea and mPatchViewSize record which page
     * area and zoomed size it was rendered for, so updateHq can skip a repeat request.
     */
    private OpaqueImageView mPatch;
    private BitmapHolder mPatchBm;
    private CancellableAsyncTask<Void, Void> mDrawPatch;
    private Rect mPatchLayoutArea; // The area the patch can be layout in

    /**
     * Indeterminate spinner shown while a page renders; created by blank or by the render's
     * onPreExecute and removed in its onPostExecute.
     */
    private ProgressBar mBusyIndicator;

    /**
     * Search hit rectangles in page units, set by setSearchBoxes.
     */
    private RectF[] mSearchBoxes;
    /**
     * Link rectangles in page units, filled by the link task in setPage.
     */
    protected LinkInfo[] mLinks;
    /**
     * Drag rectangle from selectText in page units, with its higher point first.
     */
    private RectF mSelectBox;
    /**
     * Page words returned by getText, used with mSelectBox to find the selected lines.
     */
    private TextWord[][] mText;

    /**
     * Crop box scaled to the parent width; onMeasure falls back to it and every scale calculation
     * divides by its x.
     */
    protected Point mSize;//Size of page at minimum zoom

    /**
     * Static, so every PageView shares one value, and each constructor call replaces it with its
     * own parentSize.
     */
    public static Point mParentSize = new Point();
    /**
     * Uncropped page size scaled by mSourceScale; passed as the render size to the whole-page
     * task.
     */
    protected Point realSize = new Point();
    /**
     * Crop box in the same scaled units; its origin and size are passed as the region of realSize
     * to render.
     */
    protected Rect cropPageSize = new Rect();
    /**
     * Parent width divided by crop-box width, turning page units into pixels at minimum zoom.
     */
    protected float mSourceScale;

    protected PDFTextFieldWidget mPDFTextFieldWidget;
    /**
     * Page-unit rectangle of mPDFTextFieldWidget, turned into pixels in onLayout.
     */
    protected RectF widgetArea;

    /**
     * Created on the constructing thread; posts the delayed reveal of the busy indicator.
     */
    private final Handler mHandler;

    //-------------------------------------begin textselect---------------------------------------------------
    protected TextSelectView mSelectView;
    /**
     * Magnifier added while a selection handle is dragged outside Normal mode, removed by
     * closeMagnifier.
     */
    private MagnifierView mSelectMagnifier;
    /**
     * Last ACTION_MOVE position in this view's coordinates, recorded in dispatchTouchEvent and
     * used to place the magnifier.
     */
    private float pageView_ontouchx = 0f;
    private float pageView_ontouchy = 0f;
    /**
     * Line, word and character layout used for text selection, loaded in the background by
     * setPage; selectViewText does not start a selection until it has arrived.
     */
    private List<ShowLine> mLinseData;
    private AsyncTask<Void, Void, List<ShowLine>> mGetSelectText;
    /**
     * Quad points from getSelectPoints, four per selected line.
     */
    protected ArrayList<PointF> quadPoints_selectText = new ArrayList<PointF>();
    protected StringBuilder select_textString;
    // Markup_Bubble_Menu
    protected Annotation.Type selectMarkupType;
    protected PopupMenuView markupContextMenu;//选择文本froup menu
    /**
     * openBubbleMenu uses selectMarkupType to choose between the ink menu and the markup-delete
     * menu, and maps it to the AnnotType handed to callbacks.
     */
    protected PopupMenuView deleteMarkupContextMenu;
    protected PopupMenuView inkContextMenu;

    /**
     * Menu kinds for openBubbleMenu: EDIT for freshly selected text, DELETE for an existing markup
     * or ink annotation.
     */
    private final int OPEN_SELECT_MENU_TYPE_EDIT = 101;
    private final int OPEN_SELECT_MENU_TYPE_DELETE = 102;
    /**
     * Action codes for getSelectPoints: only SELECT_TEXT_AN_EDIT collects quad points; any other
     * value collects the selected text.
     */
    public final int SELECT_TEXT_AN_EDIT = 201;
    public final int SELECT_TEXT_AN_COPY = 202;
    public final int SELECT_TEXT_AN_DELETE = 203;
    //-------------------------------------end textselect---------------------------------------------------

    protected KMPDFFactory kmpdfFactory;

    //当前长按返回的分组类型，是线条、按钮、文本输入框还是其他。
    public Annotation.Type mCurrentMenuMode = Annotation.Type.UNKNOWN;

    /**
     * 当前选中的Widget类型
     * */
    public int mSelectedWidgetAnnotationIndex = -1;

    /**
     * Read by executeAfterInvalidate after each render completion and reset to false there.
     */
    public boolean removeAnnotView = false;//是否将annotView从pageview中删除

    /**
     * Default free-text size in pixels, converted from dp.
     */
    protected float freeTextSize = KMScreenUtil.dp2px(17.3f);
    /**
     * Free-text edit views created on this page; cancelFreeText detaches them and empties the
     * list.
     */
    protected ArrayList<FreeTextStruct> mFreeTextViews = new ArrayList<FreeTextStruct>();

    protected PopupMenuView signContextMenu;
    protected PopupMenuView freeTextContextMenu;
    protected PopupMenuView noteAnnotMenu;//附注菜单
    //-------------------------------begin with link edit-------------------------------
    protected PopupMenuView linkContextMenu;
    /**
     * Index into mLinks of the link being edited, or -1; the overlay draws no box for that link.
     */
    public int mSelectedLinkIndex = -1;
    //-------------------------------end with link edit---------------------------------
    //-------------------------------begin with shape edit-------------------------------
    protected PopupMenuView shapeAnnotContextMenu;
    //-------------------------------end with shape edit-------------------------------
    //-------------------------------begin with stamp edit-------------------------------
    protected PopupMenuView stampContextMenu;
    //-------------------------------end with stamp edit-------------------------------
    //-------------------------------begin with longpress -------------------------------
    protected PopupMenuView longClickBlankContextMenu;
    /**
     * Small anchor view placed at a long-press point in blank space so the blank-area context menu
     * has something to attach to.
     */
    private SmallAndBlankView mSmallAndBlankView;
    /**
     * True while a patch render started after a whole-page render is pending; the whole-page
     * completion then leaves executeAfterInvalidate to the patch completion.
     */
    private boolean isUpdataHQ = false;
    /**
     * Long-press point in this view's pixel coordinates, for the blank-area menu.
     */
    protected PointF longClickBlankPoinF = new PointF();
    //-------------------------------end with long press -------------------------------

    @SuppressWarnings("deprecation")
    public PageView(Context c, Point parentSize, KMPDFFactory kmpdfFactory) {
        // Stores the shared parent size and creates empty bitmap holders; child views are created
        // later by setPage or blank.
        super(c);
        mHandler = new Handler();
        mContext = c;
        this.kmpdfFactory = kmpdfFactory;
        mParentSize = parentSize;

        setBackgroundColor(BACKGROUND_COLOR);

        mEntireBm = new BitmapHolder();
        mPatchBm = new BitmapHolder();
        mEntireMat = new Matrix();
    }

    public Point getmSize(){
        return this.mSize;
    }

    /**
     * Returns the view to an empty state: cancels every running task, clears both images and the
     * patch geometry, and drops search, link, selection and word data. If mSize is unset it
     * becomes the very Point object held in mParentSize, not a copy, so onMeasure and the scale
     * calculations have a value.
     */
    private void reinit() {
        // Cancel pending render task
        if (mDrawEntire != null) {
            mDrawEntire.cancel();
            mDrawEntire = null;
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancel();
            mDrawPatch = null;
        }

        if (mGetLinkInfo != null) {
            mGetLinkInfo.cancel(true);
            mGetLinkInfo = null;
        }

        if (mGetText != null) {
            mGetText.cancel(true);
            mGetText = null;
        }

        if (mGetSelectText != null) {
            mGetSelectText.cancel(true);
            mGetSelectText = null;
        }

        // mIsBlank hides overlay boxes until setPage clears it.
        mIsBlank = true;
        mPageNumber = 0;

        if (mSize == null)
            mSize = mParentSize;

        if (mEntire != null) {
            mEntire.setImageBitmap(null);
            mEntire.invalidate();
        }

        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatch.invalidate();
        }

        // Nulling the patch geometry makes the next updateHq treat any area as new.
        mPatchViewSize = null;
        mPatchLayoutArea = null;
        mPatchArea = null;

        mSearchBoxes = null;
        mLinks = null;
        mSelectBox = null;
        mText = null;
    }


    /**
     * reinit plus detaching the busy indicator; the bitmap holders are kept for reuse.
     */
    public void releaseResources() {
        reinit();

        if (mBusyIndicator != null) {
            removeView(mBusyIndicator);
            mBusyIndicator = null;
        }
    }

    /**
     * Clears state, then recycles and drops both bitmap holders; the render completions check for
     * null or recycled holders before showing them.
     */
    public void releaseBitmaps() {
        reinit();

        if (mEntireBm != null)
            mEntireBm.recycle();
        mEntireBm = null;

        if (mPatchBm != null)
            mPatchBm.recycle();
        mPatchBm = null;
    }

    /**
     * Shows an empty page slot: clears state, records the page number and shows the busy indicator
     * at once, without setPage's delay.
     */
    public void blank(int page) {
        reinit();
        mPageNumber = page;

        if (mBusyIndicator == null) {
            mBusyIndicator = new ProgressBar(mContext);
            mBusyIndicator.setIndeterminate(true);
            mBusyIndicator.setBackgroundResource(R.drawable.busy);
            addOrRemoveView(true, mBusyIndicator);
        }

        setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     * Binds the view to a page: cancels the previous whole-page render and selection-text load,
     * creates the child views on first use, derives the sizes from the crop box, then starts link
     * loading, the whole-page render and selection-text loading, and resets the TTS caches.
     * Example: a 600×800 crop box in a 1080-wide parent gives scale 1.8 and mSize 1080×1440, and a
     * 612×792 page gives realSize 1101×1425.
     */
    public void setPage(int page, PointF size, RectF cropBox) {
        // Cancel pending render task
        if (mDrawEntire != null) {
            mDrawEntire.cancel();
            mDrawEntire = null;
        }

        mIsBlank = false;
        if (mSearchView != null){
            mSearchView.invalidate();
        }

        if (mSelectView != null){
            mSelectView.invalidate();
        }

        // Cancel pending render task
        if (mGetSelectText != null) {
            mGetSelectText.cancel(true);
            mGetSelectText = null;
        }

        if (viewBookmark == null) {
            viewBookmark = new View(mContext);
            viewBookmark.setBackgroundResource(R.drawable.img_bookmark);
            addOrRemoveView(true, viewBookmark);
        }

        mPageNumber = page;
        if (mEntire == null) {
            mEntire = new OpaqueImageView(mContext);
            mEntire.setScaleType(ImageView.ScaleType.MATRIX);
            addOrRemoveView(true, mEntire);
        }

        if (mPatch == null) {
            mPatch = new OpaqueImageView(mContext);
            mPatch.setScaleType(ImageView.ScaleType.MATRIX);
            addOrRemoveView(true, mPatch);
        }


        // With no crop box, the previous sizes and scale stay in effect.
        if (cropBox != null) {
            // Fits the crop box's width to the parent width; the height follows with the same
            // factor.
            float scale = mParentSize.x / cropBox.width();
            mSourceScale = scale;
            Point newSize = new Point((int) (cropBox.width() * scale), (int) (cropBox.height() * scale));

            realSize.x = (int) (size.x * scale);
            realSize.y = (int) (size.y * scale);
            mSize = newSize;

            // Crop box in scaled units, passed as the region origin and size of the whole-page
            // render.
            cropPageSize = new Rect((int) (cropBox.left * scale), (int) (cropBox.top * scale), (int) (cropBox.right * scale), (int) (cropBox.bottom * scale));
        }


        mEntire.setImageBitmap(null);
        mEntire.invalidate();

        // Get the link info in the background
        mGetLinkInfo = new AsyncTask<Void, Void, LinkInfo[]>() {

            protected LinkInfo[] doInBackground(Void... v) {
                return getLinkInfo();
            }

            protected void onPostExecute(final LinkInfo links[]) {
                mLinks = links;
                if (mSearchView != null){
                    mSearchView.invalidate();
                }
            }
        };
        // Links load off the main thread; onPostExecute stores them and repaints the overlay so
        // their boxes appear.
        mGetLinkInfo.execute();

        //--------------------------------Start the page rendering asynchronous task----------------------------------
        // This renders the page at the requested size
        mDrawEntire = new CancellableAsyncTask<Void, Void>(getDrawPageTask(
                mEntireBm, realSize.x, realSize.y, cropPageSize.left, cropPageSize.top, cropPageSize.width(),
                cropPageSize.height())) {

            public void onPreExecute() {
                setBackgroundColor(BACKGROUND_COLOR);
                mEntire.setImageBitmap(null);

                mEntire.invalidate();

                // Create a mBusyIndicator if there isn't one and start it animating after PROGRESS_DIALOG_DELAY ms
                if (mBusyIndicator == null) {
                    mBusyIndicator = new ProgressBar(mContext);
                    mBusyIndicator.setIndeterminate(true);
                    mBusyIndicator.setBackgroundResource(R.drawable.busy);
                    addOrRemoveView(true, mBusyIndicator);
                    mBusyIndicator.setVisibility(View.INVISIBLE);
                    // The Runnable checks for null because onPostExecute may already have removed
                    // the indicator within the delay.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mBusyIndicator != null)
                                mBusyIndicator.setVisibility(View.VISIBLE);
                        }
                    }, PROGRESS_DIALOG_DELAY);
                }
            }

            public void onPostExecute(Void v) {
                // Removes the spinner, shows the finished bitmap and sets the background to colour
                // 0 (transparent), since the image now fills the view.
                removeView(mBusyIndicator);
                mBusyIndicator = null;
                mEntire.setImageBitmap(mEntireBm.getBitmap());
                mEntire.invalidate();
                setBackgroundColor(0);

            }
        };
        // Renders the cropped page at realSize into mEntireBm; onPreExecute shows the delayed
        // spinner and onPostExecute shows the result.
        mDrawEntire.execute();
        //--------------------------------End the page rendering asynchronous task----------------------------------

        if (mSearchView == null) {
            // Built once; later setPage calls only invalidate it.
            mSearchView = new View(mContext) {
                @SuppressLint("DrawAllocation")
                @Override
                protected void onDraw(final Canvas canvas) {
                    super.onDraw(canvas);
                    canvas.save();
                    canvas.restore();
                    // Page units to pixels; every stored rectangle and point is multiplied by it.
                    final float scale = getPageViewScale();
                    Paint paint = new Paint();
                    /*****Draw search highlights*****/
                    Paint paintBox = new Paint();
                    // Search boxes and links are skipped while the page is blank or
                    // Config.cropMode is on; links also need Config.enableDrawLink.
                    if (!mIsBlank && mSearchBoxes != null && !Config.cropMode) {
                        paintBox.setColor(HIGHLIGHT_COLOR);
                        for (RectF rect : mSearchBoxes)
                            canvas.drawRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, paintBox);
                    }
                    if (!mIsBlank && mLinks != null && Config.enableDrawLink && !Config.cropMode) {
                        paintBox.setColor(LINK_COLOR);
                        for (int i = 0; i < mLinks.length; i++) {
                            // The link at mSelectedLinkIndex gets no box here.
                            if (mSelectedLinkIndex != i)
                                canvas.drawRect(mLinks[i].rect.left * scale, mLinks[i].rect.top * scale, mLinks[i].rect.right * scale, mLinks[i].rect.bottom * scale, paintBox);

                        }
                    }

                    // Needs both a drag box and the page words; TextSelector reports the words
                    // inside mSelectBox line by line, and each line's union is drawn as one
                    // rectangle with the current markup paint.
                    if (mSelectBox != null && mText != null) {
                        final Paint drawPaint = getDrawMarkupPaint();
                        // A null paint (no factory config, or a pen type with no case in
                        // getDrawMarkupPaint) skips drawing the selection.
                        if( drawPaint != null ){
                            processSelectedText(new TextProcessor() {
                                RectF rect;

                                public void onStartLine() {
                                    rect = new RectF();
                                }

                                public void onWord(TextWord word) {
                                    rect.union(word);
                                }

                                public void onEndLine() {
                                    if (!rect.isEmpty()){
                                        canvas.drawRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, drawPaint);
                                    }
                                }
                            });
                        }
                    }
                    /*****End drawing selected text lines*****/

                    /*****Draw the graffiti*****/
                    if (mDrawing != null) {
                        // Every stroke of two or more points goes into one Path, drawn once with
                        // the ink paint.
                        Path path = new Path();
                        for (ArrayList<PointF> arc : mDrawing) {
                            // Curves pass through the midpoints of consecutive points. Example at
                            // scale 1 with points (0,0), (10,0), (20,10): moveTo(0,0),
                            // quadTo(0,0,5,0), quadTo(10,0,15,5), then lineTo(20,10) reaches the
                            // last point.
                            if (arc.size() >= 2) {
                                Iterator<PointF> it = arc.iterator();
                                PointF p = it.next();
                                float mX = p.x * scale;
                                float mY = p.y * scale;
                                path.moveTo(mX, mY);
                                while (it.hasNext()) {
                                    p = it.next();
                                    float x = p.x * scale;
                                    float y = p.y * scale;
                                    path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                                    mX = x;
                                    mY = y;
                                    getSelectViewScreenLocation();
                                }
                                path.lineTo(mX, mY);
                            } else if (arc.size() == 1) {
                                // A one-point stroke (a tap) is drawn as a dot whose diameter is
                                // the ink pen size, in the ink colour and alpha.
                                PointF p = arc.get(0);
                                if (kmpdfFactory != null && kmpdfFactory.annotConfig != null) {
                                    paint.setColor(kmpdfFactory.annotConfig.markerPenColor_ink);
                                    paint.setAlpha(kmpdfFactory.annotConfig.markerPenAlpha_ink);
                                    canvas.drawCircle(p.x * scale, p.y * scale, kmpdfFactory.annotConfig.markerPenSize_ink / 2.0f, paint);
                                }

                            }
                        }

                        // The path is drawn only when the factory supplies an ink paint; otherwise
                        // strokes of two or more points are not shown.
                        if (kmpdfFactory != null && kmpdfFactory.annotConfig != null &&
                                kmpdfFactory.annotConfig.markerPenPaint_ink != null) {
                            canvas.drawPath(path, kmpdfFactory.annotConfig.markerPenPaint_ink);
                        }
                    }
                }

            };
            addOrRemoveView(true, mSearchView);
            // Keeps the overlay above mEntire and mPatch, which were added before it.
            mSearchView.bringToFront();
        }

        // The selection view and magnifier are created together once; the selection view becomes a
        // child only when a selection starts.
        if (mSelectView == null) {
            mSelectMagnifier = new MagnifierView(mContext);
            mSelectView = new TextSelectView(mContext, kmpdfFactory);
            mSelectView.setCallbackTouch(new TextSelectTouchCallback() {
                @Override
                public void selectTouchDown() {
                    // Touching a selection handle closes any bubble menu; in Normal mode the
                    // selection view is removed, otherwise the magnifier is added.
                    closeBubbleMenu();
                    if (TextSelectView.mCurrentMode == SelectMode.Normal) {
                        removeView(mSelectView);
                    } else {
                        addOrRemoveView(true, mSelectMagnifier);
                    }
                }

                @Override
                public void selectTouchMove() {
                    // Crops the area under the finger from the bitmap on screen: at minimum zoom
                    // (one side equal to mSize) that is mEntireBm, otherwise mPatchBm. The crop is
                    // enlarged by getMagnificationTimes and drawn at the last move position.
                    float scale = getPageViewScale();

                    Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                    if( rect.width() == mSize.x || rect.height() == mSize.y ){
                        if( mSelectView != null ){
                            mSelectView.setMinimunSize(true);
                        }

                        // Returns quietly while the source bitmap is missing or recycled, such as
                        // after releaseBitmaps or before the first render.
                        if( mEntireBm == null || mEntireBm.getBitmap() == null || mEntireBm.getBitmap().isRecycled() ){
                            return;
                        }
                        Rect   magnifierArea   = mSelectView.getMagnifierArea(mEntireBm.getBitmap().getWidth(), mEntireBm.getBitmap().getHeight());
                        scalemap = KMBitmapUtil.cropBitmap(mEntireBm.getBitmap(), magnifierArea, false);
                    }else{
                        if( mSelectView != null ){
                            mSelectView.setMinimunSize(false);
                        }

                        if( mPatchBm == null || mPatchBm.getBitmap() == null || mPatchBm.getBitmap().isRecycled() ){
                            return;
                        }
                        Rect   magnifierArea   = mSelectView.getMagnifierArea(mPatchBm.getBitmap().getWidth(), mPatchBm.getBitmap().getHeight());
                        scalemap = KMBitmapUtil.cropBitmap(mPatchBm.getBitmap(), magnifierArea, false);
                    }

                    if(scalemap == null){
                        return;
                    }

                    scalemap = KMBitmapUtil.scaleImage(scalemap, getMagnificationTimes(scale));
                    mSelectMagnifier.overDraw(scalemap, (int) pageView_ontouchx, (int) pageView_ontouchy, scale);
                }

                @Override
                public void selectTouchUp() {
                    // Releasing a handle hides the magnifier and, outside Normal mode, reopens the
                    // edit menu over the selection.
                    closeMagnifier();
                    if (TextSelectView.mCurrentMode != SelectMode.Normal) {
                        openBubbleMenu(OPEN_SELECT_MENU_TYPE_EDIT, mSelectView.getSelectViewRectF());
                    }
                }

                @Override
                public void setScreenSize(float width, float height) {
                    selectWidth_screen = width;
                    selectHeight_screen = height;
                }
            });

        }

        // WRAP_CONTENT params; selectViewText sets its real bounds with setLayout.
        if(mSmallAndBlankView == null){
            mSmallAndBlankView = new SmallAndBlankView(mContext);
            ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSmallAndBlankView.setLayoutParams(layout);
        }

        // mGetSelectText was nulled earlier in this method, so this runs on every setPage and
        // reloads the selection layout for the new page into mLinseData.
        if (mGetSelectText == null) {
            mGetSelectText = new AsyncTask<Void, Void, List<ShowLine>>() {
                protected List<ShowLine> doInBackground(Void... v) {
                    return getSelectText();
                }

                protected void onPostExecute(final List<ShowLine> linseData) {
                    mLinseData = linseData;
                }
            };
            mGetSelectText.execute();

        }

        // Passes this view's window position to the selection view and magnifier.
        getSelectViewScreenLocation();

        // Request a new layout
        requestLayout();

        // Resets the per-page TTS caches and cursors so later queries load text for the new page.
        if( perParagraphContents != null ){
            perParagraphContents.clear();
        }

        if( perSentenceContents != null ){
            perSentenceContents.clear();
        }

        if( perLineContents != null ){
            perLineContents.clear();
        }
        perSentenceRects = null;
        perSentenceIndex = 0;
        perParagraphIndex = 0;
        preLineIndex = 0;
    }

    /**
     * Picks the paint for the pending text markup from the configured pen type: one of the
     * factory's markup paints, or for COPY_TEXT a paint in BOX_COLOR created once. Returns null
     * without a factory config or for a pen type not listed.
     */
    private Paint getDrawMarkupPaint() {
        Paint drawPaint = null;
        if (kmpdfFactory != null && kmpdfFactory.annotConfig != null) {
            switch (kmpdfFactory.annotConfig.markerPenType) {
                case UNDER_LINE:
                    drawPaint = kmpdfFactory.annotConfig.markerPenPaint_underline;
                    break;
                case HIGH_LIGHT:
                    drawPaint = kmpdfFactory.annotConfig.markerPenPaint_highlight;
                    break;
                case STRIK_EOUT:
                    drawPaint = kmpdfFactory.annotConfig.markerPenPaint_strikeout;
                    break;
                case SQUIGGLY:
                    drawPaint = kmpdfFactory.annotConfig.markerPenPaint_squiggly;
                    break;
                case COPY_TEXT:
                    if (copyTextPaint == null) {
                        copyTextPaint = new Paint();
                        copyTextPaint.setColor(BOX_COLOR);
                    }
                    drawPaint = copyTextPaint;
                    break;
            }
        }
        return drawPaint;
    }

    /**
     * Created on first COPY_TEXT use, then reused.
     */
    private Paint copyTextPaint;

    /**
     * Runs from render completions. Only when removeAnnotView is set does it detach and drop each
     * transient annotation view, dismiss menus, discard pending free-text views and cancel the
     * signature view, then clear both flags. Because the callers run it after the new bitmap is
     * set, those views disappear only once fresh content is on screen.
     */
    private void executeAfterInvalidate() {
        if(removeAnnotView){
            isUpdataHQ = false;
            removeAnnotView = false;
            if(squareOrCircleView != null){
                addOrRemoveView(false, squareOrCircleView);
                squareOrCircleView = null;
            }
            if(lineOrArrowView != null){
                addOrRemoveView(false, lineOrArrowView);
                lineOrArrowView = null;
            }
            dismissAllContextMenu();
            if(KMPDFLinkAnnotationView != null){
                addOrRemoveView(false, KMPDFLinkAnnotationView);
                KMPDFLinkAnnotationView = null;
            }
            if(KMPDFLinkAnnotMoveableView != null){
                addOrRemoveView(false, KMPDFLinkAnnotMoveableView);
                KMPDFLinkAnnotMoveableView = null;
            }
            // Also leaves FREETEXT_MODIFY mode if that mode is active.
            if(movedFreeText != null){
                movedFreeText.setFocus(false);
                addOrRemoveView(false, movedFreeText);
                movedFreeText = null;
                if (kmpdfFactory!= null && kmpdfFactory.kmpdfAnnotEditMode != null && kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode() == KMPDFAnnotEditMode.Mode.FREETEXT_MODIFY) {
                    kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
                }
            }
            if(mFreeTextViews != null && mFreeTextViews.size()>0){
                cancelFreeText();
            }
            if(kmPDFStampView!= null){
                addOrRemoveView(false, kmPDFStampView);
                kmPDFStampView = null;
            }
            if(kmPDFNoteAnnotView != null){
                addOrRemoveView(false, kmPDFNoteAnnotView);
                kmPDFNoteAnnotView = null;
            }
            cancelSignView();
        }
    }

    /**
     * Detaches each pending free-text view and drops its focus, then empties the list; returns
     * true in every case.
     */
    public boolean cancelFreeText(){
        for(int i= 0;i<mFreeTextViews.size();i++){
            addOrRemoveView(false,mFreeTextViews.get(i).freeTextEditView);
            mFreeTextViews.get(i).freeTextEditView.clearFocus();
            mFreeTextViews.get(i).freeTextEditView.setFocus(false);
        }
        mFreeTextViews.clear();
        return true;
    }

    /**
     * Hook for an external menu handler: isShow true asks it to show a menu of the given type for
     * view, false to hide; callers skip the built-in PopupMenuView whenever it returns true.
     */
    public abstract boolean useOutsideContextMenu(boolean isShow, ContextMenuType type, View view);

    /**
     * Null views are ignored. A view is added only when add is true and it has no parent; every
     * other call goes to removeView.
     */
    public void addOrRemoveView(boolean add, View view){
        if (view == null)
            return;

        if (add && view.getParent() == null) {
            addView(view);
        } else {
            removeView(view);
        }
    }

    /**
     * Identity scan of the direct children, used to avoid adding and bringing a view to the front
     * when it is already here.
     */
    private boolean containsChildView(View child){
        for(int i = 0; i<getChildCount(); i++){
            if(child == getChildAt(i)){
                return true;
            }
        }
        return false;
    }

    /**
     * Stores page-unit hit rectangles (null clears them) and repaints the overlay.
     */
    public void setSearchBoxes(RectF searchBoxes[]) {
        mSearchBoxes = searchBoxes;
        if (mSearchView != null){
            mSearchView.invalidate();
        }
    }

    public void setLinkHighlighting(boolean f) {
        mHighlightLinks = f;
        if (mSearchView != null){
            mSearchView.invalidate();
        }
    }

    /**
     * Relies on setPage having created mSearchView.
     */
    public void deselectText() {
        mSelectBox = null;
        mSearchView.invalidate();
    }

    /**
     * Turns two screen points into page coordinates and stores them as mSelectBox with the higher
     * point first. Page words load once in the background, and the overlay redraws when they
     * arrive. Example: x0 200, getLeft() -100 and scale 3.6 give a page x of about 83.3.
     */
    public void selectText(float x0, float y0, float x1, float y1) {
        float scale = getPageViewScale();
        float docRelX0 = (x0 - getLeft()) / scale;
        float docRelY0 = (y0 - getTop()) / scale;
        float docRelX1 = (x1 - getLeft()) / scale;
        float docRelY1 = (y1 - getTop()) / scale;
        // The point higher on the page comes first
        if (docRelY0 <= docRelY1) {
            mSelectBox = new RectF(docRelX0, docRelY0, docRelX1, docRelY1);
        } else {
            mSelectBox = new RectF(docRelX1, docRelY1, docRelX0, docRelY0);
        }
        mSearchView.invalidate();

        // Only the first call starts the word load; reinit nulls the task, so a new page loads
        // afresh.
        if (mGetText == null) {
            mGetText = new AsyncTask<Void, Void, TextWord[][]>() {
                protected TextWord[][] doInBackground(Void... v) {
                    return getText();
                }

                protected void onPostExecute(TextWord[][] v) {
                    mText = v;
                    mSearchView.invalidate();
                }
            };
            mGetText.execute();
        }
    }

    /**
     * Starts a new stroke at the touch point, stored in page units so it stays in place when the
     * zoom changes.
     */
    public void startDraw(float x, float y) {
        //The x,y of screen relative to the registration showing the canvas x,y
        float scale = getPageViewScale();
        float docRelX = (x - getLeft()) / scale;
        float docRelY = (y - getTop()) / scale;

        if (mDrawing == null)
            mDrawing = new ArrayList<ArrayList<PointF>>();

        ArrayList<PointF> arc = new ArrayList<PointF>();
        arc.add(new PointF(docRelX, docRelY));
        mDrawing.add(arc);
        mSearchView.invalidate();
    }


    public void erase_start(float x, float y) {
    }

    /**
     * Previous point of the stroke eraseDraw is walking, in page units; -1 means no previous point
     * yet.
     */
    private float lastDrawX = -1;
    private float lastDrawY = -1;
    /**
     * In page units, not pixels, because eraseDraw compares page coordinates.
     */
    private float radius = 60;//Center radius
    /**
     * Tolerance in page units for deciding whether a point lies on a segment.
     */
    private float precision = 0.2f;//Tolerance gap

    /**
     * Cuts the eraser circle out of every stroke. Walking each stroke with its previous point in
     * lastDrawX/Y, points inside the circle are dropped, and strokes are split where their
     * segments cross the circle. The crossing points are added as new end points so the remaining
     * pieces stop at the circle's edge. The rebuilt strokes replace mDrawing only if something was
     * erased.
     */
    public synchronized void eraseDraw(float x, float y) {
        // The x,y of screen relative to the registration showing the canvas x,y
        float scale = getPageViewScale();
        float docRelX = (x - getLeft()) / scale; // page X
        float docRelY = (y - getTop()) / scale;  // page Y

        // Collects the surviving pieces; one stroke can yield none, one or several.
        ArrayList<ArrayList<PointF>> tempDrawData = new ArrayList<ArrayList<PointF>>();

        boolean hasErasered = false;

        //Split every stroke where it passes through the eraser circle
        for (int i = 0; mDrawing != null && i < mDrawing.size(); i++) {
            ArrayList<PointF> tempPageF = new ArrayList<PointF>();

            for (int j = 0; j < mDrawing.get(i).size(); j++) {

                // First point of a stroke: kept as the start of a piece if outside the circle,
                // dropped if inside; in both cases it becomes the previous point.
                if (tempPageF.size() == 0 && (lastDrawX < 0 && lastDrawY < 0)) {
                    if (isInEraserCenterCircle(docRelX, docRelY, mDrawing.get(i).get(j).x, mDrawing.get(i).get(j).y)) {
                        //This point lies inside the eraser and is dropped
                        hasErasered = true;
                    } else {
                        tempPageF.add(mDrawing.get(i).get(j));

                    }
                    lastDrawX = mDrawing.get(i).get(j).x;
                    lastDrawY = mDrawing.get(i).get(j).y;

                } else if (tempPageF.size() == 0 && (lastDrawX > 0 && lastDrawY > 0)) {

                    // The current piece is empty after a dropped point. If the previous point and
                    // this one are both inside the circle, this one is skipped too; if this one is
                    // outside, a piece restarts at the circle edge on the segment between them,
                    // followed by this point.
                    if (isInEraserCenterCircle(docRelX, docRelY, lastDrawX, lastDrawY)) {
                        if (isInEraserCenterCircle(docRelX, docRelY, mDrawing.get(i).get(j).x, mDrawing.get(i).get(j).y)) {
                            lastDrawX = mDrawing.get(i).get(j).x;
                            lastDrawY = mDrawing.get(i).get(j).y;
                        } else {
                            PointF edgePoint = getOnePoint_Line_Circle(docRelX, docRelY, mDrawing.get(i).get(j).x, mDrawing.get(i).get(j).y,
                                    lastDrawX, lastDrawY);

                            tempPageF.add(edgePoint);
                            tempPageF.add(mDrawing.get(i).get(j));

                            lastDrawX = mDrawing.get(i).get(j).x;
                            lastDrawY = mDrawing.get(i).get(j).y;
                        }
                        hasErasered = true;
                    }

                } else {

                    // A piece is open. A point inside the circle closes it at the circle edge and
                    // starts an empty piece; a point outside is checked next, because the segment
                    // to it may pass straight through the circle.
                    if (isInEraserCenterCircle(docRelX, docRelY, mDrawing.get(i).get(j).x, mDrawing.get(i).get(j).y)) {
                        //The center of the eraser, this point will not be added
                        PointF edgePoint = getOnePoint_Line_Circle(docRelX, docRelY, mDrawing.get(i).get(j).x, mDrawing.get(i).get(j).y,
                                lastDrawX, lastDrawY);
                        //edgePoint
                        tempPageF.add(edgePoint);
                        tempDrawData.add(tempPageF);
                        tempPageF = new ArrayList<PointF>();
                        lastDrawX = mDrawing.get(i).get(j).x;
                        lastDrawY = mDrawing.get(i).get(j).y;
                        hasErasered = true;
                    } else {
                        PointF[] criticalpoint = getTwoPoint_Line_Circle(docRelX, docRelY, mDrawing.get(i).get(j).x, mDrawing.get(i).get(j).y,
                                lastDrawX, lastDrawY);
                        // Two crossings: the one nearer the previous point ends the current piece
                        // and the farther one starts the next, followed by this point. Example:
                        // eraser at (100,100), previous (0,100), current (200,100) gives crossings
                        // at x 40 and 160, in that order.
                        if (criticalpoint.length == 2) {

                            tempPageF.add(criticalpoint[0]);
                            tempDrawData.add(tempPageF);
                            tempPageF = new ArrayList<PointF>();
                            tempPageF.add(criticalpoint[1]);

                            tempPageF.add(mDrawing.get(i).get(j));
                            lastDrawX = mDrawing.get(i).get(j).x;
                            lastDrawY = mDrawing.get(i).get(j).y;
                            hasErasered = true;
                        } else if (criticalpoint.length == 0) {
                            // No crossing, so the point simply extends the piece.
                            tempPageF.add(mDrawing.get(i).get(j));
                            lastDrawX = mDrawing.get(i).get(j).x;
                            lastDrawY = mDrawing.get(i).get(j).y;
                        }
                    }
                }
            }

            // Keeps whatever piece is still open when the stroke ends.
            if (tempPageF.size() > 0) {
                tempDrawData.add(tempPageF);
            }
            //After clear, must the value of lastDrawX and lastDrawY reset to -1 to prevent accumulation
            lastDrawX = -1;
            lastDrawY = -1;

        }

        // Strokes are replaced and the overlay redrawn only when a point was dropped or a segment
        // was cut.
        if (hasErasered) {
            mDrawing = tempDrawData;
            mSearchView.invalidate();
        }

    }

    /**
     * Strict inside test on squared distances. Example: centre (100,100) and point (130,140) give
     * 900 + 1600 = 2500 < 3600, so the point is inside.
     */
    private boolean isInEraserCenterCircle(float x, float y, float p_x, float p_y) {

        if (((x - p_x) * (x - p_x) + (y - p_y) * (y - p_y)) < radius * radius) {
            return true;
        }
        return false;
    }

    /**
     * Finds where the circle around (x, y) meets the segment from (p_x, p_y) to (l_x, l_y), where
     * eraseDraw calls it with one end inside the circle. It intersects the whole line with the
     * circle and returns the root that lies on the segment within precision, otherwise the other
     * root.
     */
    private PointF getOnePoint_Line_Circle(float x, float y, float p_x, float p_y, float l_x, float l_y) {
        // Example for a vertical segment: centre (100,100), p (100,130), l (100,200) give y0 40
        // and y1 160; for y0 the test is 90 + 160 - 70 = 180, not below precision, so (100,160) is
        // returned.
        if (p_x == l_x) {
            //Perpendicular to the X axis
            //Handling (p_x, p_y), (p_x, y_y)
            double y0 = y - Math.sqrt(radius * radius - (p_x - x) * (p_x - x));
            double y1 = y + Math.sqrt(radius * radius - (p_x - x) * (p_x - x));

            //Pick the intersection that lies on the segment
            double st = Math.abs(y0 - p_y) + Math.abs(y0 - l_y) - Math.abs(p_y - l_y);
            if (st < precision) {
                PointF tempP = new PointF(p_x, (float) y0);
                return tempP;
            } else {
                PointF tempP = new PointF(p_x, (float) y1);
                return tempP;
            }


        } else {
            // Slope and intercept of the line through both points; the vertical case was handled
            // above, so l_x - p_x is not zero here.
            double line_k = (l_y - p_y) / (l_x - p_x);
            double line_b = (l_x * p_y - p_x * l_y) / (l_x - p_x);//y = line_k*x+line_b;

            //substitute y into the circle around (x, y):
            //(k*k+1)*X^2 + (2*k*(b-y) - 2*x)*X + x^2 + (b-y)^2 - r^2 = 0;
            double line_x1, line_x2, line_y1, line_y2;
            double tempEraser_a, tempEraser_b, tempEraser_c;
            tempEraser_a = line_k * line_k + 1;
            tempEraser_b = 2 * line_k * (line_b - y) - 2 * x;
            tempEraser_c = (x * x + (line_b - y) * (line_b - y)) - (radius * radius);

            // Both roots of the quadratic; they are real because one end of the segment lies
            // inside the circle.
            line_x1 = ((-tempEraser_b) + Math.sqrt((tempEraser_b * tempEraser_b) - 4 * (tempEraser_a) * tempEraser_c)) / (2 * tempEraser_a);
            line_x2 = (-tempEraser_b - Math.sqrt((tempEraser_b * tempEraser_b) - 4 * (tempEraser_a) * tempEraser_c)) / (2 * tempEraser_a);

            line_y1 = line_k * line_x1 + line_b;
            line_y2 = line_k * line_x2 + line_b;

            double st;
            // Distance-sum test: the distances from a point to both ends add up to the segment
            // length only when the point lies between them.
            st = twoPointLength(line_x1, line_y1, p_x, p_y) + twoPointLength(line_x1, line_y1, l_x, l_y) - twoPointLength(p_x, p_y, l_x, l_y);

            if (Math.abs(st) < precision) {
                PointF tempP = new PointF((float) line_x1, (float) line_y1);
                return tempP;
            } else {
                PointF tempP = new PointF((float) line_x2, (float) line_y2);
                return tempP;
            }

        }

    }

    private double twoPointLength(double x, double y, double p_x, double p_y) {

        return Math.sqrt((x - p_x) * (x - p_x) + (y - p_y) * (y - p_y));
    }

    /**
     * Used when both ends of the segment are outside the circle. It rejects lines farther than
     * radius from the centre, returns a one-element array with no entry set for a line within
     * precision of tangent, then solves for both crossings and keeps them only if both lie on the
     * segment.
     */
    private PointF[] getTwoPoint_Line_Circle(float x, float y, float p_x, float p_y, float l_x, float l_y) {

        PointF[] critical_point;
        //Returns both intersections of the eraser circle with the segment (p_x, p_y) - (l_x, l_y),
        //the one nearer to (l_x, l_y) first; an empty array if the segment is not cut twice

        double line_a, line_b, line_c;
        // The line through both points written as a·X + b·Y + c = 0, so the centre's distance to
        // it is |a·x + b·y + c| / sqrt(a² + b²).
        line_a = l_y - p_y;
        line_b = p_x - l_x;
        line_c = (l_x - p_x) * p_y - (l_y - p_y) * p_x;
        //Distance from the center to the line
        if ((Math.abs(line_a * x + line_b * y + line_c) / Math.sqrt(line_a * line_a + line_b * line_b)) > radius) {

            //The line misses the circle
            critical_point = new PointF[0];
            return critical_point;
        }

        double tempLvan = Math.abs(line_a * x + line_b * y + line_c) / Math.sqrt(line_a * line_a + line_b * line_b);
        // A distance within precision of the radius counts as touching, not cutting.
        if (Math.abs(tempLvan - radius) < precision) {
            critical_point = new PointF[1];
            return critical_point;
        }

        if (p_x == l_x) {
            //Perpendicular to the X axis

            //Handling (p_x, p_y), (p_x, y_y)
            double y0 = y - Math.sqrt(radius * radius - (p_x - x) * (p_x - x));
            double y1 = y + Math.sqrt(radius * radius - (p_x - x) * (p_x - x));

            if (pointIsInLine(p_x, y0, p_x, p_y, l_x, l_y) && pointIsInLine(p_x, y1, p_x, p_y, l_x, l_y)) //Both intersections lie on the segment

            {

                // order by the distance to (l_x, l_y)
                if (Math.abs(y0 - l_y) < Math.abs(y1 - l_y)) {

                    PointF[] tempPoint = {new PointF(p_x, (float) y0), new PointF(p_x, (float) y1)};
                    return tempPoint;
                } else {
                    PointF[] tempPoint = {new PointF(p_x, (float) y1), new PointF(p_x, (float) y0)};
                    return tempPoint;
                }

            } else {
                critical_point = new PointF[0];
                return critical_point;
            }

        } else {

            // Same quadratic as in getOnePoint_Line_Circle, with d the discriminant; d is not
            // negative here because the distance test above passed.
            double a, b, c, k, d, intercept, y_1, y_2;
            k = (l_y - p_y) / (l_x - p_x);
            intercept = (l_x * p_y - p_x * l_y) / (l_x - p_x);//y = k*x+intercept;

            //first to solve the a,b,c
            a = k * k + 1;
            b = 2 * k * (intercept - y) - 2 * x;
            c = (intercept - y) * (intercept - y) + x * x - radius * radius;

            //Find d
            d = b * b - 4 * a * c;

            double x_1 = (-b + Math.sqrt(d)) / (2 * a);
            double x_2 = (-b - Math.sqrt(d)) / (2 * a);

            y_1 = k * x_1 + intercept;
            y_2 = k * x_2 + intercept;

            // Both crossings must lie on the segment; otherwise an empty array is returned and
            // nothing is split.
            if(pointIsInLine(x_1, y_1, p_x, p_y, l_x, l_y)&&pointIsInLine(x_2, y_2, p_x, p_y, l_x, l_y))
            {
                 double len1=twoPointLength(x_1, y_1, l_x, l_y);
                 double len2=twoPointLength(x_2, y_2, l_x, l_y);
                 if(len1<len2)
                 {
                     PointF[] tempPoint = {new PointF((float) x_1, (float) y_1), new PointF((float) x_2, (float) y_2)};
                     return tempPoint;
                 }
                else
                 {
                     PointF[] tempPoint = { new PointF((float) x_2, (float) y_2), new PointF((float) x_1, (float) y_1)};
                     return tempPoint;
                 }


            }else
            {
                critical_point = new PointF[0];
                return critical_point;
            }
        }

    }

    /**
     * True when (x, y) lies on the segment within precision, by the same distance-sum test.
     */
    private boolean pointIsInLine(double x, double y, double p_x, double p_y, double l_x, double l_y) {
        double st;
        st = twoPointLength(x, y, p_x, p_y) + twoPointLength(x, y, l_x, l_y) - twoPointLength(p_x, p_y, l_x, l_y);
        if (Math.abs(st) < precision) {
            return true;
        }
        return false;
    }

    /**
     * Appends a page-unit point to the newest stroke; ignored if no stroke has been started.
     */
    public void continueDraw(float x, float y) {//Called when continue to draw a stroke, which change the x, y coordinates
        float scale = getPageViewScale();
        float docRelX = (x - getLeft()) / scale;
        float docRelY = (y - getTop()) / scale;

        if (mDrawing != null && mDrawing.size() > 0) {
            mDrawing.get(mDrawing.size() - 1).add(new PointF(docRelX, docRelY));
            mSearchView.invalidate();
        }
    }

    /**
     * Discards every stroke, not only the last one.
     */
    public void cancelDraw() {
        mDrawing = null;
        mSearchView.invalidate();
    }

    protected abstract void addMarkup(PointF[] quadPoints, Annotation.Type type);

    public abstract boolean saveDraw();

    public abstract boolean cancelSignView();

    /**
     * Snapshot of the strokes as arrays in drawing order, or null when nothing is drawn; the
     * PointF objects are the same ones held in mDrawing.
     */
    protected PointF[][] getDraw() {
        if (mDrawing == null)
            return null;

        PointF[][] path = new PointF[mDrawing.size()][];
        for (int i = 0; i < mDrawing.size(); i++) {
            ArrayList<PointF> arc = mDrawing.get(i);
            path[i] = arc.toArray(new PointF[arc.size()]);
        }
        return path;
    }

    /**
     * Walks mText for the words inside mSelectBox; both must be set, which the overlay checks
     * before calling.
     */
    protected void processSelectedText(TextProcessor tp) {
        (new TextSelector(mText, mSelectBox)).select(tp);
    }

    /**
     * Uses the size the parent asks for, or mSize for a dimension that is UNSPECIFIED. The busy
     * indicator is capped at half the parent's smaller side, for example 540 px for a 1080×1920
     * parent, and the free-text and anchor views are measured with this view's own specs.
     */
    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        int w = View.MeasureSpec.getMode(wMeasureSpec) != View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec
                .getSize(wMeasureSpec) : mSize.x;
        int h = View.MeasureSpec.getMode(hMeasureSpec) != View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec
                .getSize(hMeasureSpec) : mSize.y;
        setMeasuredDimension(w, h);

        // Ensure the mBusyIndicator is never bigger than us
        if (mBusyIndicator != null) {
            int limit = Math.min(mParentSize.x, mParentSize.y) / 2;
            // OR-ing AT_MOST with the size builds the measure spec by hand; it works because the
            // mode bits and size bits do not overlap.
            mBusyIndicator.measure(View.MeasureSpec.AT_MOST | limit, View.MeasureSpec.AT_MOST | limit);
        }
        if(movedFreeText != null){
            movedFreeText.measure(wMeasureSpec,hMeasureSpec);
        }
        if(freeTextView != null){
            freeTextView.measure(wMeasureSpec,hMeasureSpec);
        }
        if(mSmallAndBlankView != null){
            mSmallAndBlankView.measure(wMeasureSpec,hMeasureSpec);
        }

    }

    /**
     * Lays out the children on each pass: the whole-page image and the overlays fill the view, the
     * patch goes to mPatchLayoutArea, the spinner is centred, the annotation editing views receive
     * this view's own l, t, r, b, and the form widget and bookmark badge scale with the width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int w = r - l;
        int h = b - t;
        if (mEntire != null) {
            // The matrix is recomputed only when the image view's size is about to change.
            // Example: mSize 1080 wide laid out at 2160 gives a 2× scale.
            if (mEntire.getWidth() != w || mEntire.getHeight() != h) {
                mEntireMat.setScale(w / (float) mSize.x, h / (float) mSize.y);
                mEntire.setImageMatrix(mEntireMat);
                mEntire.invalidate();
            }

            mEntire.layout(0, 0, w, h);
        }

        if (mSearchView != null) {
            mSearchView.layout(0, 0, w, h);
        }

        if (mSelectView != null) {
            mSelectView.layout(0, 0, w, h);
        }
        if (mSelectMagnifier != null) {
            mSelectMagnifier.layout(0, 0, w, h);
        }

        if(pdfSignView != null){
            pdfSignView.layout(l, t, r, b);
        }
        if(mSmallAndBlankView != null){
            mSmallAndBlankView.layout(0,0,w,h);
        }

        // Dropping mPatchArea and mPatchViewSize also makes the next updateHq render a fresh
        // patch.
        if (kmpdfFactory != null && kmpdfFactory.getReaderView() != null && kmpdfFactory.getReaderView().mScaling) {
            //While the reader view is scaling, drop the patch data
            mPatchViewSize = null;
            mPatchArea = null;
            mPatchLayoutArea = null;
            if (mPatch != null) {
                mPatch.setImageBitmap(null);
                mPatch.invalidate();
            }
        } else {
            if (mPatch != null && mPatchLayoutArea != null) {
                mPatch.layout(mPatchLayoutArea.left, mPatchLayoutArea.top, mPatchLayoutArea.right, mPatchLayoutArea.bottom);
            }
        }

        if (mBusyIndicator != null) {
            int bw = mBusyIndicator.getMeasuredWidth();
            int bh = mBusyIndicator.getMeasuredHeight();

            // Centres the spinner on its measured size.
            mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
        }

        if(squareOrCircleView != null){
            squareOrCircleView.layout(l,t,r,b);
        }

        if(lineOrArrowView != null){
            lineOrArrowView.layout(l,t,r,b);
        }

        if(KMPDFLinkAnnotationView != null){
            KMPDFLinkAnnotationView.layout(l,t,r,b);
        }

        if(KMPDFLinkAnnotMoveableView != null){
            KMPDFLinkAnnotMoveableView.layout(l,t,r,b);
        }

        if(freeTextView != null){
            freeTextView.layout(l,t,r,b);
        }
        if(movedFreeText != null){
            movedFreeText.layout(l,t,r,b);
        }
        if(kmPDFStampView != null){
            kmPDFStampView.layout(l,t,r,b);
        }
        if(kmPDFNoteAnnotView != null){
            kmPDFNoteAnnotView.layout(l,t,r,b);
        }

        if(kmttsTextView != null){
            kmttsTextView.layout(0, 0, w, h);
        }

        if (mPDFTextFieldWidget != null && widgetArea != null) {
            // Same factor as getPageViewScale, from page units to pixels.
            float factor = mSourceScale * this.getWidth() / mSize.x;
            mPDFTextFieldWidget.layout((int) (widgetArea.left * factor), (int) (widgetArea.top * factor)
                    , (int) (widgetArea.right * factor), (int) (widgetArea.bottom * factor));
        }

        if (viewBookmark != null) {
            // The badge's position is proportional to the width: for w 1080 it spans x 975 to 1040
            // and y 0 to 75.
            viewBookmark.layout(w - (w * 78 / 800), 0, w - (w * 30 / 800), w * 56 / 800);

            // Shown only when the document marks this page as bookmarked, and then brought above
            // the other children.
            if (kmpdfFactory != null && kmpdfFactory.documentInfo != null && kmpdfFactory.documentInfo.isBookmark(mPageNumber)) {
                viewBookmark.setVisibility(View.VISIBLE);
                viewBookmark.bringToFront();
            } else {
                viewBookmark.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Renders the on-screen part of a zoomed page into mPatchBm. At minimum zoom it clears the
     * patch instead. Otherwise it maps the visible rectangle into the zoomed page and skips the
     * work if that area and size were already rendered and update is false. Then it starts a draw
     * task, or an update task for the same area, whose completion shows the patch and runs
     * executeAfterInvalidate.
     */
    public void updateHq(boolean update) {
        // Try and render at higher res
        Rect hqam = new Rect(getLeft(), getTop(), getRight(), getBottom());

        // This view's bounds are in its parent's coordinates; a width or height equal to mSize
        // counts as minimum zoom, where no patch is kept.
        if(hqam.width() == mSize.x || hqam.height() == mSize.y) {

            if (mPatch != null) {
                mPatch.setImageBitmap(null);
                mPatch.invalidate();
            }

            return;
        }

        // Zoom relative to minimum: 2160 wide in a 1080 parent gives 2.
        final float HqScale = hqam.width() / (float) mParentSize.x;

        // Uncropped page size at this zoom: realSize 1101×1425 at zoom 2 gives 2202×2850.
        final Point patchViewSize = new Point((int)(realSize.x * HqScale), (int)(realSize.y * HqScale));

        // Work out the rectangle of the patch within the mEntire bitmap
        final Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);
        // Intersect and test that there is an intersection
        if (!patchArea.intersect(hqam)) {
            // No overlap means the page is wholly off screen, so nothing is rendered.
            return;
        }

        // Offset relative to the mEntire bitmap
        patchArea.offset((int)(cropPageSize.left * HqScale) - hqam.left, (int)(cropPageSize.top * HqScale) - hqam.top);

        // Layout rect in screen space
        mPatchLayoutArea = new Rect(-hqam.left < 0 ? 0 : -hqam.left, -hqam.top < 0 ? 0 : -hqam.top, -hqam.left + mParentSize.x, -hqam.top + mParentSize.y);

        // If being asked for the same area as last time and not because of an update then nothing to do
        final boolean              sameArea    = patchArea.equals(mPatchArea) && patchViewSize.equals(mPatchViewSize);
        // patchArea is now in the zoomed uncropped page's coordinates and mPatchLayoutArea in this
        // view's: with hqam.left -500 and crop left 0, parent x 0..1080 becomes page x 500..1580
        // and the patch is laid out from x 500 to 1580; with hqam.left 100 the layout runs from 0
        // to 980.
        final boolean              samePatch   = sameArea && !update;

        if (samePatch){
            return;
        }

        // Set before the task starts, so a whole-page render finishing meanwhile leaves
        // executeAfterInvalidate to this patch.
        isUpdataHQ = true;
        //Same area requested because of an update: refresh it instead of drawing it anew
        final boolean              wasNull     = sameArea && update;

        // Always cancel the previous task as it's already out of date when updating
        if (mDrawPatch != null) {
            mDrawPatch.cancel();
            mDrawPatch = null;
        }

        final CancellableTaskDefinition<Void, Void> task = (wasNull ?
                getUpdatePageTask(mPatchBm, patchViewSize.x, patchViewSize.y, patchArea.left, patchArea.top, patchArea.width(), patchArea.height()) :
                getDrawPageTask(mPatchBm, patchViewSize.x, patchViewSize.y, patchArea.left, patchArea.top, patchArea.width(), patchArea.height()));

        mDrawPatch = new CancellableAsyncTask<Void, Void>(task) {

            // Recorded on completion; until then a repeated request for the same area is not
            // treated as already rendered.
            public void onPostExecute(Void v) {
                mPatchViewSize 		= patchViewSize;
                mPatchArea  		= patchArea;

                // The patch view or its bitmap may have been released while the task ran.
                if (mPatch != null && mPatchBm != null && mPatchBm.isNotRecycled()) {
                    mPatch.setImageBitmap(mPatchBm.getBitmap());
                    mPatch.invalidate();
                    if (mPatchLayoutArea != null) {
                        mPatch.layout(mPatchLayoutArea.left, mPatchLayoutArea.top, mPatchLayoutArea.right, mPatchLayoutArea.bottom);
                    }

                }
                executeAfterInvalidate();
            }
        };

        mDrawPatch.execute();
    }

    /**
     * Re-renders the current page: restarts the whole page with the update task and then the patch
     * through updateHq(true). isUpdataHQ is cleared first; if updateHq starts a patch it sets the
     * flag again before the whole-page task can finish, so executeAfterInvalidate runs from the
     * patch completion.
     */
    public void update() {
        // Cancel pending render task
        if (mDrawEntire != null) {
            mDrawEntire.cancel();
            mDrawEntire = null;
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancel();
            mDrawPatch = null;
        }

        // The selection-text load is cancelled and not restarted here; mLinseData keeps its
        // earlier value.
        if (mGetSelectText != null) {
            mGetSelectText.cancel(true);
            mGetSelectText = null;
        }

        mDrawEntire = new CancellableAsyncTask<Void, Void>(getUpdatePageTask(mEntireBm, realSize.x, realSize.y, cropPageSize.left, cropPageSize.top, cropPageSize.width(), cropPageSize.height())) {

            public void onPostExecute(Void v) {
                if (mEntire != null
                        && mEntireBm != null && mEntireBm.isNotRecycled()) {
                    mEntire.setImageBitmap(mEntireBm.getBitmap());
                    mEntire.invalidate();
                }

                if(!isUpdataHQ){
                    executeAfterInvalidate();
                }
            }
        };

        isUpdataHQ = false;
        mDrawEntire.execute();
        updateHq(true);
    }

    /**
     * Cancels any patch render and forgets the patch, so the next updateHq renders from scratch.
     */
    public void removeHq() {
        // Stop the drawing of the patch if running
        if (mDrawPatch != null) {
            mDrawPatch.cancel();
            mDrawPatch = null;
        }
        // And get rid of it
        mPatchViewSize = null;
        mPatchLayoutArea = null;
        mPatchArea = null;

        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatch.invalidate();
        }
    }

    public int getPage() {
        return mPageNumber;
    }

    /**
     * Callers pass the page size at the current zoom as sizeX×sizeY and the region within it as
     * patchX, patchY, patchWidth, patchHeight; updateHq and update use the update variant to
     * refresh a region already rendered.
     */
    protected abstract CancellableTaskDefinition<Void, Void> getDrawPageTask(BitmapHolder bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight);

    protected abstract CancellableTaskDefinition<Void, Void> getUpdatePageTask(BitmapHolder bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight);

    /**
     * These three run inside AsyncTask.doInBackground, started by setPage and selectText, so
     * implementations must not touch views.
     */
    protected abstract LinkInfo[] getLinkInfo();

    protected abstract TextWord[][] getText();

    protected abstract List<ShowLine> getSelectText();

    /**
     * Detaches the magnifier and recycles the last magnified bitmap; the field keeps the recycled
     * reference until the next move replaces it.
     */
    public void closeMagnifier() {
        if (mSelectMagnifier != null) {
            removeView(mSelectMagnifier);
        }
        if(scalemap != null){
            scalemap.recycle();
        }

    }

    /**
     * Shows the popup for a text selection (EDIT) or for an existing markup or ink annotation
     * (DELETE), anchored on mSelectView. The external handler is asked first; otherwise the menu
     * is built once from the configured menu resource, and a click at position runs the callback
     * at that index in menuCallbacks, returning false when there is none.
     */
    private void openBubbleMenu(int openType, RectF rect) {
        if(kmpdfFactory == null || kmpdfFactory.annotConfig == null){
            return;
        }
        if (openType == OPEN_SELECT_MENU_TYPE_EDIT) {

            if(useOutsideContextMenu(true, ContextMenuType.SelectText, mSelectView)){
                return ;
            }

            // EDIT checks the configured menu item on every call, even when the menu already
            // exists.
            if(kmpdfFactory.annotConfig.markupKMPDFMenuItem == null || kmpdfFactory.annotConfig.markupKMPDFMenuItem.menu_resId <= 0){
                return;
            }

            if (markupContextMenu == null) {
                markupContextMenu = new PopupMenuView(mContext, kmpdfFactory.annotConfig.markupKMPDFMenuItem.menu_resId, new MenuBuilder(mContext));
                markupContextMenu.setOnMenuClickListener(new OnOptionMenuClickListener() {
                    @Override
                    public boolean onOptionMenuClick(int position, OptionMenu menu) {
                        if(kmpdfFactory.annotConfig.markupKMPDFMenuItem.menuCallbacks.size() <= position){
                            return false;
                        }

                        // Selection menus pass AnnotType.NULL and no annotation.
                        return kmpdfFactory.annotConfig.markupKMPDFMenuItem.menuCallbacks.get(position).excute(null, KMPDFMenuItem.AnnotType.NULL);
                    }
                });
                markupContextMenu.setOrientation(LinearLayout.HORIZONTAL);
            }

            if(mSelectView != null){
                markupContextMenu.show(mSelectView);
            }

        } else if (openType == OPEN_SELECT_MENU_TYPE_DELETE) {

            if (selectMarkupType == Annotation.Type.INK) {
                if(useOutsideContextMenu(true, ContextMenuType.INK, mSelectView)){
                    return ;
                }

                if (inkContextMenu == null) {
                    // Here the config check happens only while the menu is still unbuilt.
                    if(kmpdfFactory.annotConfig.inkKMPDFMenuItem == null || kmpdfFactory.annotConfig.inkKMPDFMenuItem.menu_resId <= 0){
                        return;
                    }
                    inkContextMenu = new PopupMenuView(mContext, kmpdfFactory.annotConfig.inkKMPDFMenuItem.menu_resId, new MenuBuilder(mContext));
                    inkContextMenu.setOnMenuClickListener(new OnOptionMenuClickListener() {
                        @Override
                        public boolean onOptionMenuClick(int position, OptionMenu menu) {
                            if(kmpdfFactory.annotConfig.inkKMPDFMenuItem.menuCallbacks.size() <= position){
                                return false;
                            }

                            return kmpdfFactory.annotConfig.inkKMPDFMenuItem.menuCallbacks.get(position).excute(null, KMPDFMenuItem.AnnotType.INK);
                        }
                    });
                    inkContextMenu.setOrientation(LinearLayout.HORIZONTAL);
                }

                if(mSelectView != null){
                    inkContextMenu.show(mSelectView);
                }

            } else {
                if(useOutsideContextMenu(true, ContextMenuType.Markup, mSelectView)){
                    return ;
                }
                if (deleteMarkupContextMenu == null) {

                    if(kmpdfFactory.annotConfig.deleteMarkupKMPDFMenuItem == null || kmpdfFactory.annotConfig.deleteMarkupKMPDFMenuItem.menu_resId <= 0){
                        return;
                    }

                    deleteMarkupContextMenu = new PopupMenuView(mContext, kmpdfFactory.annotConfig.deleteMarkupKMPDFMenuItem.menu_resId, new MenuBuilder(mContext));
                    deleteMarkupContextMenu.setOnMenuClickListener(new OnOptionMenuClickListener() {
                        @Override
                        public boolean onOptionMenuClick(int position, OptionMenu menu) {
                            if(kmpdfFactory.annotConfig.deleteMarkupKMPDFMenuItem.menuCallbacks.size() <= position){
                                return false;
                            }

                            // Maps the markup type to the callback's AnnotType; types other than
                            // highlight, underline and strikeout stay NULL.
                            AnnotType annotType = AnnotType.NULL;

                            switch (selectMarkupType) {
                                case HIGHLIGHT:
                                    annotType = AnnotType.HIGH_LIGHT;
                                    break;
                                case UNDERLINE:
                                    annotType = AnnotType.UNDER_LINE;
                                    break;
                                case STRIKEOUT:
                                    annotType = AnnotType.STRIKE_OUT;
                                    break;
                            }
                            return kmpdfFactory.annotConfig.deleteMarkupKMPDFMenuItem.menuCallbacks.get(position).excute(null, annotType);
                        }
                    });

                    deleteMarkupContextMenu.setOrientation(LinearLayout.HORIZONTAL);
                }

                if(mSelectView != null){
                    deleteMarkupContextMenu.show(mSelectView);
                }

            }
        }

    }

    /**
     * Hides each built-in popup unless the external handler accepts the hide request for all menu
     * types.
     */
    public void dismissAllContextMenu() {
        if (useOutsideContextMenu(false, ContextMenuType.All, null)) {
            return;
        }
        if (stampContextMenu != null) {
            stampContextMenu.dismiss();
        }
        if (shapeAnnotContextMenu != null) {
            shapeAnnotContextMenu.dismiss();
        }
        if (linkContextMenu != null) {
            linkContextMenu.dismiss();
        }
        if (freeTextContextMenu != null) {
            freeTextContextMenu.dismiss();
        }
        if (signContextMenu != null) {
            signContextMenu.dismiss();
        }
        if (markupContextMenu != null) {
            markupContextMenu.dismiss();
        }
        if (deleteMarkupContextMenu != null) {
            deleteMarkupContextMenu.dismiss();
        }
        if (inkContextMenu != null) {
            inkContextMenu.dismiss();
        }
        if (noteAnnotMenu != null) {
            noteAnnotMenu.dismiss();
        }
    }

    /**
     * For SELECT_TEXT_AN_EDIT builds four quad points per selected line: bottom-left of the first
     * character, bottom-right and top-right of the last, top-left of the first. Any other type
     * captures the selected text instead. setSelectTextAnnotations(type) then runs, and the base
     * version clears both results, so an override must read them before calling it.
     */
    public void getSelectPoints(int type) {
        if (type == SELECT_TEXT_AN_EDIT) {
            for (ShowLine lineData : mSelectView.mSelectLines) {
                // Lines without words, or whose first word has no characters, add no points.
                if (lineData.characterArr != null && lineData.characterArr.size() > 0 && lineData.characterArr.get(0) != null && lineData.characterArr.get(0).WordData.size() > 0) {
                    ShowWord firstWord = lineData.characterArr.get(0);
                    ShowWord lastWord = lineData.characterArr.get(lineData.characterArr.size() - 1);
                    ShowChar firstchar = firstWord.WordData.get(0);
                    ShowChar endchar = lastWord.WordData.get(lastWord.WordData.size() - 1);
                    quadPoints_selectText.add(new PointF(firstchar.BottomLeftPosition.x, firstchar.BottomLeftPosition.y));
                    quadPoints_selectText.add(new PointF(endchar.BottomRightPosition.x, endchar.BottomRightPosition.y));
                    quadPoints_selectText.add(new PointF(endchar.TopRightPosition.x, endchar.TopRightPosition.y));
                    quadPoints_selectText.add(new PointF(firstchar.TopLeftPosition.x, firstchar.TopLeftPosition.y));
                }
            }
        } else {
            select_textString = new StringBuilder();
            select_textString.append(getSelectedText());
        }

        setSelectTextAnnotations(type);
    }

    /**
     * Ends each selected line with a newline. A line of several words lists each non-empty word
     * followed by a space, and a one-word line uses its line text; for example, words Hello and
     * world give Hello world plus a trailing space and a newline.
     */
    public String getSelectedText() {
        StringBuilder selectedText = new StringBuilder();
        for (ShowLine lineData : mSelectView.mSelectLines) {
            StringBuilder builder = new StringBuilder();
            if (lineData.characterArr == null || lineData.characterArr.size() <= 0) {
                continue;
            }
            if (lineData.characterArr.size() > 1) {
                for (ShowWord word : lineData.characterArr) {
                    if (word.WordData.size() > 0) {
                        builder.append(word.getWordData()).append(' ');
                    }
                }

            } else {
                builder.append(lineData.getLineData());
            }
            selectedText.append(builder).append('\n');
        }
        return selectedText.toString();
    }

    /**
     * Ends text selection: clears and removes the selection view, resets the selection mode and
     * the reader's text mode, drops the collected points and text, and closes the menus and
     * magnifier.
     */
    protected void setSelectTextAnnotations(int type) {
        if (mSelectView != null) {
            mSelectView.invalidate();
            mSelectView.mSelectLines.clear();
            removeView(mSelectView);
            TextSelectView.mCurrentMode = SelectMode.Normal;
        }
        if (quadPoints_selectText != null) {
            quadPoints_selectText.clear();
        }
        if (select_textString != null) {
            select_textString = null;
        }
        KMPDFReaderView.mTextMode = TextMode.TextViewing;
        closeBubbleMenu();
        closeMagnifier();
    }

    /**
     * If the external handler accepts the Markup hide request, the SelectText request is not sent
     * (short-circuit ||), and in either accepted case the built-in menus stay as they are; the
     * long-press blank menu and anchor are closed in every case.
     */
    public void closeBubbleMenu() {
        if (useOutsideContextMenu(false, ContextMenuType.Markup, mSelectView) || useOutsideContextMenu(false, ContextMenuType.SelectText, mSelectView)){
            //Use a callback without doing any action
        }else{
            if (markupContextMenu != null) {
                markupContextMenu.dismiss();
            }
            if (deleteMarkupContextMenu != null) {
                deleteMarkupContextMenu.dismiss();
            }
            if (inkContextMenu != null) {
                inkContextMenu.dismiss();
            }
        }

        closeLongClickBlank();
    }

    /**
     * Dismisses the blank-area menu and detaches its anchor view.
     */
    public void closeLongClickBlank() {
        if (longClickBlankContextMenu != null) {
            longClickBlankContextMenu.dismiss();
        }
        if(mSmallAndBlankView != null){
            removeView(mSmallAndBlankView);
        }
    }

    /**
     * A non-null rect is given to the selection view, which is added if needed and drawn at the
     * current scale, and the delete menu is opened. Null hides the view and leaves MARKUP_MODIFY
     * mode. Opening the menu is posted to the view's queue, so it runs after the view has been
     * added and invalidated.
     */
    public void setSelectBox(final RectF rect) {
        if (mSelectView != null) {
            if (rect != null) {
                if( !containsChildView(mSelectView) ){
                    addOrRemoveView(true, mSelectView);
                    mSelectView.bringToFront();
                }

                mSelectView.pageView_scale = getPageViewScale();
                mSelectView.mSelectTextBox = rect;
                mSelectView.invalidate();


            } else {
                mSelectView.mSelectTextBox = null;
                removeView(mSelectView);
                if(kmpdfFactory!= null && kmpdfFactory.kmpdfAnnotEditMode != null && kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode() == KMPDFAnnotEditMode.Mode.MARKUP_MODIFY){
                    kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
                }
            }
        }

        if (rect != null && mSelectView!=null) {
            mSelectView.post(new Runnable() {
                @Override
                public void run() {
                    openBubbleMenu(OPEN_SELECT_MENU_TYPE_DELETE, rect);
                }
            });
        }
    }

    /**
     * Handles a long press at parent coordinates x, y. With the selection layout loaded and
     * selection allowed, it tries to start a selection there. If nothing was selected and
     * long-press menus are allowed, it reports a blank-area press, centres the anchor on the point
     * and opens the blank-area menu; otherwise, when selection is allowed, it reports a content
     * press, enters TextSelecting mode and posts the edit menu.
     */
    public void selectViewText(float x, float y) {
        boolean isSelected = false;
        float scale = getPageViewScale();
        if (mLinseData != null && Config.isAllowLongPressToShowSelectText) {
            if (mSelectView != null) {
                mSelectView.pageView_scale = scale;
                mSelectView.mLinseData = mLinseData;
                mSelectView.pageView_paddingTop = getTop();
                mSelectView.pageView_paddingLeft = getLeft();
                KMLogger.d("TextSelectView", "pageview left= " + getLeft() + ", top = " + getTop() + ", scale = " + scale);
                TextSelectView.mCurrentMode = SelectMode.Normal;

                if(!containsChildView(mSelectView)){
                    addOrRemoveView(true, mSelectView);
                    mSelectView.bringToFront();
                }

                isSelected = mSelectView.beginSelectText(x, y);
            }
        }
        if( !isSelected && Config.isAllowLongPressToShowContextMenu && mSmallAndBlankView!= null){
            if(kmpdfFactory!= null && kmpdfFactory.kmpdfLongPressDocCallback != null){
                kmpdfFactory.kmpdfLongPressDocCallback.onKMLongPressDocBlankArea();
            }

            // Page-local point; for example x 300 with getLeft() 100 gives _x 200 and an anchor
            // from 195 to 205.
            int _x = (int)(x - getLeft());
            int _y =  (int)(y- getTop());
            mSmallAndBlankView.setLayout(_x-5,_y-5,_x+5,_y+5);

            if (!containsChildView(mSmallAndBlankView)) {
                addOrRemoveView(true, mSmallAndBlankView);
            }

            mSmallAndBlankView.requestLayout();
            longClickBlankPoinF.x =  _x;
            longClickBlankPoinF.y =  _y;

            openLongClickBlankContextMenu(mSmallAndBlankView);
            KMPDFReaderView.mTextMode = TextMode.TextViewing;
        }else  if(Config.isAllowLongPressToShowSelectText && mSelectView != null){
            if(kmpdfFactory!= null && kmpdfFactory.kmpdfLongPressDocCallback != null){
                kmpdfFactory.kmpdfLongPressDocCallback.onKMLongPressDocContentArea();
            }
            KMPDFReaderView.mTextMode = TextMode.TextSelecting;
            mSelectView.post(new Runnable() {
                @Override
                public void run() {
                    openBubbleMenu(OPEN_SELECT_MENU_TYPE_EDIT, mSelectView.getSelectViewRectF());
                }
            });

        }
    }

    /**
     * Leaves selection without clearing the selected lines or the reader's text mode, unlike
     * setSelectTextAnnotations.
     */
    public void removeViewText() {
        TextSelectView.mCurrentMode = SelectMode.Normal;
        closeBubbleMenu();
        closeMagnifier();
        if (mSelectView != null) {
            mSelectView.invalidate();
            removeView(mSelectView);
        }
    }

    /**
     * Records move positions for the magnifier, then dispatches normally; this override consumes
     * no events itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                pageView_ontouchx = ev.getX();
                pageView_ontouchy = ev.getY();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Updates the selection views' window offset on every draw, since scrolling or zooming moves
     * this view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        getSelectViewScreenLocation();
        super.onDraw(canvas);
    }

    /**
     * Reads this view's position in the window and gives it to the selection view and magnifier;
     * the magnifier also gets the current width.
     */
    private void getSelectViewScreenLocation() {
        final int[] location = new int[2];
        this.getLocationInWindow(location);
        if (mSelectView != null) {
            mSelectView.setParentLeft(location[0]);
            mSelectView.setParentTop(location[1]);
        }
        if (mSelectMagnifier != null) {
            mSelectMagnifier.setParentLeft(location[0]);
            mSelectMagnifier.setParentTop(location[1]);
            mSelectMagnifier.setParentWidth(this.getWidth());
        }
    }

    /**
     * Page units to current pixels: mSourceScale times the zoom (view width over minimum width).
     * Example: 1.8 × 2160 / 1080 = 3.6.
     */
    private float getPageViewScale() {
        float scale = mSourceScale * this.getWidth() / mSize.x;
        return scale;
    }

    /**
     * Copies the pending free-text entries into an array whose entries are the same objects as in
     * the list.
     */
    protected FreeTextStruct[] getFreeText() {
        if (mFreeTextViews == null) {
            return null;
        }

        FreeTextStruct[] freeTextViews = new FreeTextStruct[mFreeTextViews.size()];
        for (int i = 0; i < mFreeTextViews.size(); i++) {
            freeTextViews[i] = mFreeTextViews.get(i);
        }

        return freeTextViews;
    }

    /**
     * Tells the framework this view covers its whole bounds, so views behind it need not be drawn.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    /**
     * Like update, but redraws the whole page with the draw task instead of the update task,
     * recomputes the patch through updateHq_for_entire, and leaves the selection-text load alone.
     */
    public void update_for_entire() {

        // Cancel pending render task
        if (mDrawEntire != null) {
            mDrawEntire.cancel();
            mDrawEntire = null;
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancel();
            mDrawPatch = null;
        }

        mDrawEntire = new CancellableAsyncTask<Void, Void>(getDrawPageTask(mEntireBm, realSize.x, realSize.y, cropPageSize.left, cropPageSize.top, cropPageSize.width(), cropPageSize.height())) {

            public void onPostExecute(Void v) {
                if (mEntire != null
                        && mEntireBm != null && mEntireBm.isNotRecycled()) {
                    mEntire.setImageBitmap(mEntireBm.getBitmap());
                    mEntire.invalidate();
                }
                if(!isUpdataHQ){
                    executeAfterInvalidate();
                }
            }
        };


        isUpdataHQ = false;
        mDrawEntire.execute();
        updateHq_for_entire();

    }

    /**
     * Variant of updateHq that renders the patch at the view's own size, with offsets relative to
     * the view and no crop offset, realSize or same-area check. It renders only when both width
     * and height differ from mSize, whereas updateHq stops when either matches.
     */
    public void updateHq_for_entire() {

        Rect hqam = new Rect(getLeft(), getTop(), getRight(), getBottom());
        // Without a page size there is nothing to compare against.
        if (mSize == null) {
            return;
        }
        if(hqam.width() != mSize.x && hqam.height() != mSize.y) {

            final Point patchViewSize = new Point(hqam.width(), hqam.height());

            // Work out the rectangle of the patch within the mEntire bitmap
            final Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);
            // Intersect and test that there is an intersection
            if (!patchArea.intersect(hqam)) {
                return;
            }

            // Set before the task starts, as in updateHq. The offset below turns parent
            // coordinates into view coordinates: with hqam.left -500, parent x 0..1080 becomes
            // 500..1580.
            isUpdataHQ = true;
            // Offset relative to the mEntire bitmap
            patchArea.offset(-hqam.left, -hqam.top);

            // Always cancel the previous task as it's already out of date when updating
            if (mDrawPatch != null) {
                mDrawPatch.cancel();
                mDrawPatch = null;
            }

            final CancellableTaskDefinition<Void, Void> task = getDrawPageTask(mPatchBm, patchViewSize.x, patchViewSize.y, patchArea.left, patchArea.top, patchArea.width(), patchArea.height());

            mDrawPatch = new CancellableAsyncTask<Void, Void>(task) {

                public void onPostExecute(Void v) {
                    mPatchViewSize = patchViewSize;
                    mPatchArea = patchArea;

                    if (mPatch != null && mPatchBm != null && mPatchBm.isNotRecycled()) {
                        mPatch.setImageBitmap(mPatchBm.getBitmap());
                        mPatch.invalidate();
                        // mPatchLayoutArea is not recomputed here; the value left by the last
                        // updateHq is used, or none after reinit or removeHq.
                        if (mPatchLayoutArea != null) {
                            mPatch.layout(mPatchLayoutArea.left, mPatchLayoutArea.top, mPatchLayoutArea.right, mPatchLayoutArea.bottom);
                        }
                    }
                    executeAfterInvalidate();
                }
            };

            mDrawPatch.execute();
        } else {

            if (mPatch != null) {
                mPatch.setImageBitmap(null);
                mPatch.invalidate();
            }
        }
    }

    /**
     * Empty hook for subclasses; selectViewText calls it with the anchor view.
     */
    protected void openLongClickBlankContextMenu(View v) {

    }

    /**
     * Page text from the core, cached by the getters below and cleared by setPage; an empty cache
     * counts as not loaded and is fetched again.
     */
    protected ArrayList<String> perLineContents; //perLine
    protected ArrayList<ArrayList<String>> perParagraphContents; //perParagraph
    protected ArrayList<String> perSentenceContents;
    /**
     * Cursors for the next sentence and paragraph to return; setPage resets them to 0.
     */
    public int perSentenceIndex = 0;//perSentence index
    protected int perParagraphIndex = 0;//perParagraph index
    protected int preLineIndex = 0;


    /**
     * Loads the page's lines from the core on first use or when the cache is empty; returns null
     * without a core or when the core returns nothing.
     */
    public ArrayList<String> getPerLineContent() {
        if( kmpdfFactory != null && kmpdfFactory.core != null ){
            if( perLineContents == null || perLineContents.size() == 0 ){
                perLineContents = kmpdfFactory.core.getPerLineContent(mPageNumber);
                if( perLineContents == null || perLineContents.size() == 0 ){
                    return null;
                }
            }
            return perLineContents;
        }

        return null;
    }

    /**
     * Same caching as getPerLineContent, for paragraphs.
     */
    public ArrayList<ArrayList<String>> getPerParagraphContent() {
        if( kmpdfFactory != null && kmpdfFactory.core != null ){
            if( perParagraphContents == null || perParagraphContents.size() == 0 ){
                perParagraphContents = kmpdfFactory.core.getPerParagraphContent(mPageNumber);
                if( perParagraphContents == null || perParagraphContents.size() == 0 ){
                    return null;
                }
            }
            return perParagraphContents;
        }

        return null;
    }

    /**
     * Returns paragraphs in turn, wrapping to the first after the last. Example: with 3 paragraphs
     * and perParagraphIndex 3 it returns paragraph 0 and leaves the index at 1. After each call
     * the index is one past the paragraph returned, which highlightTTSText_PerParagraph relies on.
     */
    public ArrayList<String> getNextParagraphContent(){
        if( perParagraphContents == null || perParagraphContents.size() == 0 ){
            getPerParagraphContent();
            if( perParagraphContents == null || perParagraphContents.size() == 0 ){
                return null;
            }
        }
        ArrayList<String> perParagraphContent = null;
        if( perParagraphIndex < perParagraphContents.size() ){
            perParagraphContent = perParagraphContents.get(perParagraphIndex);
            perParagraphIndex++;
        }else{
            perParagraphIndex = 0;
            perParagraphContent = perParagraphContents.get(perParagraphIndex);
            perParagraphIndex ++;
        }
        return perParagraphContent;
    }

    /**
     * Same caching as getPerLineContent, for sentences.
     */
    public ArrayList<String> getPerSentenceContent() {
        if( kmpdfFactory != null && kmpdfFactory.core != null ){
            if( perSentenceContents == null || perSentenceContents.size() == 0 ){
                perSentenceContents = kmpdfFactory.core.getPerSentence(mPageNumber);
                if( perSentenceContents == null || perSentenceContents.size() == 0 ){
                    return null;
                }
            }
            return perSentenceContents;
        }

        return null;
    }

    /**
     * Returns sentences in turn and wraps to the first after the last, like
     * getNextParagraphContent.
     */
    public String getNextSentenceContent() {
        if( perSentenceContents == null || perSentenceContents.size() == 0 ){
            getPerSentenceContent();
            if( perSentenceContents == null || perSentenceContents.size() == 0 ){
                return null;
            }
        }
        String perSentenceContent = null;
        if( perSentenceIndex < perSentenceContents.size() ){
            perSentenceContent = perSentenceContents.get(perSentenceIndex);
            perSentenceIndex ++;
        }else{
            perSentenceIndex = 0;
            perSentenceContent = perSentenceContents.get(perSentenceIndex);
            perSentenceIndex ++;
        }
        return perSentenceContent;
    }

    /**
     * Turns an entry index within the paragraph last returned into an index over the whole page
     * and highlights it. Example: paragraph sizes 2, 3, 4 with perParagraphIndex 3 and index 1
     * give 2 + 3 + 1 = 6.
     */
    public boolean highlightTTSText_PerParagraph(int index){
        if( perParagraphContents == null ){
            getPerParagraphContent();
            if( perParagraphContents == null ){
                return false;
            }
        }

        int findStringNum = 0;
        // Counts the entries of every paragraph before the one last returned by
        // getNextParagraphContent.
        for( int j=0;j<perParagraphIndex - 1;j++ ){
            findStringNum += perParagraphContents.get(j).size();
        }
        findStringNum += index;
        highlightTTSText(findStringNum);
        return true;
    }

    /**
     * Character boxes per sentence in page units, loaded by highlightTTSText and cleared by
     * setPage.
     */
    protected ArrayList<ArrayList<TextChar>> perSentenceRects;
    /**
     * Highlights sentence index: converts its character boxes to pixels with the page scale,
     * creates the TTS overlay on first use, makes it visible and gives it the rectangles. Returns
     * false when no sentence boxes exist; index must be within perSentenceRects.
     */
    public boolean highlightTTSText(int index) {
        if ((perSentenceRects == null || perSentenceRects.size()<=0) && kmpdfFactory!= null && kmpdfFactory.core != null){
            perSentenceRects = kmpdfFactory.core.getPerSentenceRect(mPageNumber);
        }
        if(perSentenceRects == null || perSentenceRects.size() <=0){
            return false;
        }
        float factor = mSourceScale * this.getWidth() / mSize.x;
        ArrayList<TextChar> textArr = perSentenceRects.get(index);
        ArrayList<RectF> lineRects = new ArrayList<RectF>();
        for(TextChar textChar : textArr){
            lineRects.add(new RectF(textChar.left * factor, textChar.top * factor, textChar.right * factor, textChar.bottom * factor));
        }

        if( kmttsTextView == null ){
            kmttsTextView = new KMTTSTextView(mContext);
            // onLayout gives the overlay the full view bounds, whatever these params say.
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(kmttsTextView,layout);
        }

        setTTSTextViewVisibility(View.VISIBLE);
        kmttsTextView.setRects(lineRects);
        kmttsTextView.invalidate();

        return true;
    }

    /**
     * Does nothing until highlightTTSText has created the overlay.
     */
    public void setTTSTextViewVisibility(int visibility) {
        if (kmttsTextView != null) {
            kmttsTextView.setVisibility(visibility);
        }
    }

    /**
     * Magnifier enlargement, smaller when the page is already zoomed: above 2.5 gives 1, above 1.5
     * gives 2, from 1 to 1.5 gives 3, below 1 gives 4. Example: scale 2.0 gives 2.
     */
    private int getMagnificationTimes(float pageViewScale) {
        int times = 0;
        if (pageViewScale > 2.5) {
            times = 1;
        } else if (pageViewScale > 1.5) {
            times = 2;
        } else if (pageViewScale < 1) {
            times = 4;
        } else {
            times = 3;
        }
        return times;
    }

    /**
     * Latest magnified bitmap; replaced on each handle move and recycled by closeMagnifier.
     */
    private Bitmap scalemap;
}
