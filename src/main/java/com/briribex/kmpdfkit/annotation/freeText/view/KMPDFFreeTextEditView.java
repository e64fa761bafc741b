/*
 * Shows one free-text box as a ViewGroup. In SHOW mode it draws a dashed frame, four corner
 * handles and the wrapped text itself; in EDIT mode it shows a child EditText over the same text
 * area and opens the soft keyboard. In SHOW mode it intercepts touches: a drag stores a
 * translation and requests layout, and onLayout then moves the whole box or the edges of the
 * grabbed corner and repositions the view with layout(). The box edges currentL/T/R/B are in
 * parent space and the handle rectangles are in local space; changeBounds and setBounds keep the
 * two in step. The text area is the box inset by TOUCHBOUNDS + GAP on each side. The first measure
 * after construction or setText sizes the box from initX/initY, so set the position before that
 * pass.
 */
package com.briribex.kmpdfkit.annotation.freeText.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.pdfcommon.KMPDFStaticLayout;
import com.briribex.kmpdfkit.utlis.KMLogger;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

public class KMPDFFreeTextEditView extends ViewGroup implements GestureDetector.OnGestureListener {

    /**
     * The EditText gets the same spacing values as every StaticLayout here, so text lines sit at
     * the same heights in EDIT and SHOW mode.
     */
    private static final float SPACING_ADD = 0f;// 追加的行间距
    private static final float SPACING_MULT = 1f; // 行间距扩大到原来的1.0f;
    private OnLongPressListener longPressListener;

    // 是否已经初始化
    private boolean isInited = false;
    private static final String TAG = "KMPDFFreeTextEditView";
    /**
     * Which corner handle the current drag started on; TAP_NULL means the drag moves the whole
     * box.
     */
    private static final int TAP_NULL = 0;
    private static final int LEFT_TOP = 1;
    private static final int RIGHT_TOP = 2;
    private static final int LEFT_BOTTOM = 3;
    private static final int RIGHT_BOTTOM = 4;

    // 长按事件切换成EDIT模式
    // 编辑模式下,1. 设置editText的位置,给他属性,显示出来,弹出键盘;

    /** 模式,分SHOW模式 和 EDIT模式 */
    public enum Mode {
        SHOW, // 显示模式,可以移动位置,改变大小
        EDIT // 编辑模式
    };

    /** 保存状态,分未保存、保存中和已保存 */
    public enum Status {
        UNSAVE, SAVING, SAVED
    };

    /**
     * The text is stored here while showing. In EDIT mode each change in the EditText overwrites
     * it, and drawContent strips its newlines during a resize.
     */
    private String content = "";
    private String fontName = "Helvetica";
    private float fontSize = KMScreenUtil.dp2px(13.3f);
    private int textColor = Color.RED;
    private int textAlpha = 255;
    private Typeface typeface;
    private int frameColor = Config.annotViewFrameLineColor;

    public EditText mEditText;
    private LayoutParams mEditTextLayoutParam;

    private OnModifyLinsenr modifyLinsenr;
    /**
     * Side length of each square corner handle, and the margin it takes on every side of the box.
     */
    public static final float TOUCHBOUNDS = KMScreenUtil.dp2px(11.6f);
    /**
     * Extra space between the handle margin and the text area, so the text starts TOUCHBOUNDS +
     * GAP in from each edge.
     */
    public static final float GAP = KMScreenUtil.dp2px(3.3f);
    /**
     * Radius of the filled circle drawn at the centre of each handle.
     */
    private float RADIO = KMScreenUtil.dp2px(3.3f);
    private float mMinWidth = 0;// 宽度的最小值
    private float mMinHeight = 0;// 高度的最小值

    /**
     * Sum of fontSize plus line descent over all wrapped lines, recomputed after each edit and on
     * each SHOW draw.
     */
    private float contentHeight;
    private float contentWidth;
    /**
     * Pending drag delta in screen pixels, used once by the next onLayout pass that applies
     * changes, which then clears it to zero.
     */
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * Raw screen position of the previous touch event. Raw coordinates are used because the view
     * itself moves during a drag, which would shift local coordinates.
     */
    private float oldX;
    private float oldY;

    private GestureDetector mGestureDetector;

    /**
     * Handle hit areas in view-local pixels. Left/top handles stay at the origin, and right/bottom
     * ones follow the box's width and height.
     */
    private RectF leftTopRectF;
    private RectF rightTopRectF;
    private RectF leftBottomRectF;
    private RectF rightBottomRectF;

    private Paint linePaint;
    private Paint nodePaint;
    private TextPaint contentPaint;

    private int tapNodeIndex = TAP_NULL;

    /**
     * Box edges in the parent's coordinates, passed to layout(); width and height include the
     * handle margins.
     */
    private float currentL;
    private float currentT;
    private float currentR;
    private float currentB;

    /**
     * Top-left of the frame (not of the text) in parent coordinates, read when the box is first
     * sized.
     */
    private float initX = 0f;
    private float initY = 0f;
    private float initWidth = 0f;
    private float initHeight = 0f;
    private int parentWidth, parentHeight;

    /**
     * Width the text wraps at while drawing, equal to the current text-area width and never below
     * zero.
     */
    private int staticLayoutMinWidth = 0;
    private KMPDFStaticLayout myStaticLayout;
    /**
     * Set from the EditText while editing and from the drawn layout while showing.
     */
    private String lineFeedContent;

    private Mode mode;
    private int contentMinWidth;
    private int contentMinHeight;
    /**
     * Alternates between onLayout calls, so one pass applies the drag and repositions the view and
     * the next lays out the EditText.
     */
    private boolean changeToLayout = true;
    private InputMethodManager imm;
    /**
     * Smallest text width given to a box, three times the starting font size; it is computed once,
     * so later font changes leave it unchanged.
     */
    private float EDITMODE_INITWIDTH = fontSize * 3;
    /**
     * Stored for callers; -1 until one is set.
     */
    private int modifyIndex = -1;
    private Status status = Status.UNSAVE;

    public KMPDFFreeTextEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public void setModifyIndex(int modifyIndex) {
        this.modifyIndex = modifyIndex;
    }

    public int getModifyIndex() {
        return modifyIndex;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getLineFeedContent() {
        return lineFeedContent;
    }

    public float getContentHeight() {

        return contentHeight;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Only stores the mode. If it is EDIT, the next measure pass shows the EditText, focuses it
     * and opens the keyboard through measureChildrens.
     */
    public void setMode(Mode mode) {
        this.mode = mode;

    }

    public KMPDFFreeTextEditView(Context context) {
        this(context, null);
    }

    public KMPDFFreeTextEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;

    }

    /**
     * A null typeface is ignored. Otherwise the EditText and the drawing paint both change, so the
     * edit and show fonts match.
     */
    public void setTypeface(Typeface typeface) {
        if (null == typeface) {
            return;
        }
        this.typeface = typeface;
        mEditText.setTypeface(typeface);
        contentPaint.setTypeface(typeface);
    }

    public float getFontSize() {
        return fontSize;
    }

    /**
     * Updates both text renderers but not the box size; changeFontSize also adjusts the height.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        contentPaint.setTextSize(this.fontSize);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize);

    }

    public void changeFontSize(float fontSize) {
        this.fontSize = fontSize;
        contentPaint.setTextSize(this.fontSize);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize);
        // Re-wraps the current content at the present text-area width to learn its height at the
        // new size.
        StaticLayout newStaticLayout = new StaticLayout(content, contentPaint, (int) (currentR - currentL - TOUCHBOUNDS * 2 - GAP * 2), Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, SPACING_ADD, true);
        float contentHeightTemp = newStaticLayout.getHeight();
        // Difference between the needed and the present text height. For example, a present height
        // of 100 and a needed 130 gives +30, and a needed 80 gives -20.
        translateY = contentHeightTemp - (currentB - currentT - TOUCHBOUNDS * 2 - GAP * 2);

        // Makes the next applying onLayout treat the delta as a bottom-right drag, so only the
        // bottom edge moves by translateY. This method requests no layout itself.
        tapNodeIndex = RIGHT_BOTTOM;
    }

    public int getTextColor() {
        return textColor;
    }


    /**
     * Keeps the colour's bits but masks the alpha byte with textAlpha. With textAlpha 128 the mask
     * is 0x80FFFFFF, so 0xFFFF0000 becomes 0x80FF0000.
     */
    public void setTextColor(int color) {
        // 需要先和alpha处理再传入
        textColor = color & ((textAlpha << 24) + 0x00ffffff);

        mEditText.setTextColor(textColor);
        contentPaint.setColor(textColor);
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
        // Replaces the alpha byte outright. Alpha 64 turns 0xFFFF0000 into 0x40FF0000, and values
        // above 255 wrap in the shift, so 256 gives alpha 0.
        textColor = (textColor & 0x00ffffff) + (textAlpha << 24);
        mEditText.setTextColor(textColor);
        contentPaint.setColor(textColor);
    }

    public int getAlphaValue() {
        return textAlpha;
    }

    /**
     * 手动输入程序的要显示的文字内容
     */
    public void setText(String content) {

        this.content = content;

        // Clearing the flag makes the next onMeasure size the box again from initX/initY for the
        // new text.
        isInited = false;
    }

    public String getText() {
        return content;
    }

    public void setFrameColor(int color) {
        frameColor = color;
    }

    /**
     * Only the drawn text uses this paint; the EditText keeps its own size, colour and typeface.
     */
    public void setContentPaint(TextPaint contentPaint) {
        this.contentPaint = contentPaint;
    }

    /**
     * 返回内容的左下角的坐标
     */
    public PointF getCurrentXY() {
        // EDIT mode uses the box's bottom edge inset by the margins. SHOW mode adds the last drawn
        // layout height to the text top, so it returns null before the first SHOW draw.
        if (mode == Mode.EDIT) {
            return new PointF(currentL + TOUCHBOUNDS + GAP, currentB - TOUCHBOUNDS - GAP);
        } else {
            if (null == myStaticLayout) {
                return null;
            }
            return new PointF(currentL + TOUCHBOUNDS + GAP, currentT + TOUCHBOUNDS + GAP + myStaticLayout.getHeight());
        }

    }

    /**
     * Losing focus also closes the keyboard here, and the focus listener closes it too when the
     * EditText loses focus.
     */
    public void setFocus(boolean hasFocus) {
        if (hasFocus) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
        } else {
            mEditText.setFocusable(false);
            mEditText.clearFocus();
            showOrHintSoftKeyboard(false);// true为显示 false为关闭
        }

    }

    /**
     * Full box width, handle margins included; the text area is 2 * (TOUCHBOUNDS + GAP) narrower.
     */
    public float getCurrentWidth() {
        return currentR - currentL;
    }

    public float getCurrentHeight() {
        return currentB - currentT;
    }

    /**
     * Marks the box as sized, so onMeasure keeps these edges instead of computing them from the
     * text. The handle rectangles are not moved here.
     */
    public void setInitRectF(float l, float t, float r, float b) {
        isInited = true;
        currentL = l;
        currentT = t;
        currentR = r;
        currentB = b;
    }

    /**
     * Paints come first because initTouchArea's rectangles and the EditText settings read the size
     * and colour fields.
     */
    private void initView() {
        setWillNotDraw(false);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(frameColor);
        // Dashed frame: 6 px drawn, 4 px skipped.
        linePaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));

        nodePaint = new Paint();
        nodePaint.setAntiAlias(true);
        nodePaint.setStyle(Paint.Style.STROKE);
        nodePaint.setColor(frameColor);
        // The later style call wins, so the handle circles are filled.
        nodePaint.setStyle(Paint.Style.FILL);

        contentPaint = new TextPaint();
        contentPaint.setAntiAlias(true);
        contentPaint.setColor(textColor);
        contentPaint.setStyle(Paint.Style.FILL);
        contentPaint.setTextSize(fontSize);

        initTouchArea();

        initEditText();

        initListener();

    }

    private void initListener() {

        // The detector is driven from onTouchEvent and calls back here only for long presses; all
        // the other callbacks do nothing.
        mGestureDetector = new GestureDetector(this);

        mode = Mode.SHOW;// 默认的模式是显示模式
    }

    /**
     * Rebuilding removes any previous EditText child first, so the view never holds two.
     */
    private void initEditText() {
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != mEditText) {
            removeView(mEditText);
        }
        mEditText = new EditText(getContext());
        mEditText.setTextColor(textColor);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mEditText.setPadding(0, 0, 0, 0);
        // Transparent background and zero padding put the typed text exactly where the
        // StaticLayout draws it in SHOW mode.
        mEditText.setBackgroundColor(Color.parseColor("#00ffffff"));
        mEditText.setLineSpacing(SPACING_ADD, SPACING_MULT);

        mEditTextLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(mEditTextLayoutParam);

        // Hidden until EDIT mode; measureChildrens and changeToEditMode make it visible.
        mEditText.setVisibility(View.GONE);

        // editText 处理焦点事件
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Closes the keyboard when focus moves elsewhere, whether by setFocus(false) or by
                // another view taking focus.
                if (!hasFocus) {
                    showOrHintSoftKeyboard(false);
                }

            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The raw edit text, line breaks included, becomes both the stored content and
                // lineFeedContent.
                content = lineFeedContent = mEditText.getText().toString();
                // Wrap width is the room from the box's left edge to the parent's right edge minus
                // the margins. For example, a parent of 1000, currentL 200 and margins totalling
                // 80 gives 720; a negative result is clamped to 0 below.
                final int staticLayoutTemp = (int) (parentWidth - currentL - TOUCHBOUNDS * 2 - GAP * 2);

                // Posting defers the resize until after this text callback. The runnable reads
                // content when it runs, so it uses the latest text.
                mEditText.post(new Runnable() {

                    @Override
                    public void run() {
                        StaticLayout layout = new StaticLayout(content, contentPaint, staticLayoutTemp > 0 ? staticLayoutTemp : 0, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, SPACING_ADD, true);

                        int lineCount = layout.getLineCount();
                        // Height is summed per line as fontSize plus that line's descent; for
                        // example 3 lines at 40 with descent 10 each give 150.
                        contentHeight = 0;
                        for (int index = 0; index < lineCount; index++) {
                            contentHeight += fontSize + layout.getLineDescent(index);

                        }
                        KMLogger.e(TAG, "afterTextChanged -- myStaticLayout.getLineCount() : " + layout.getLineCount());
                        // The widest line plus 5 px wins, with EDITMODE_INITWIDTH as the floor.
                        // Lines of 100 and 150 with a floor of 120 give 155.
                        float widthTmp = EDITMODE_INITWIDTH;

                        for (int i = 0; i < layout.getLineCount(); i++) {
                            // 比之前的宽，用之前的
                            // 比之前的短，用这回的
                            widthTmp = widthTmp > layout.getLineWidth(i) ? widthTmp : layout.getLineWidth(i) + 5;
                        }
                        // Only the right and bottom edges follow the text; the left and top edges
                        // stay where they are.
                        currentR = currentL + widthTmp + TOUCHBOUNDS * 2 + GAP * 2;
                        currentB = currentT + layout.getHeight() + TOUCHBOUNDS * 2 + GAP * 2;

                        // Moves the right and bottom handles to the new edges before layout, so
                        // the next drag hits them in the right place.
                        setBounds();

                        requestLayout();
                    }
                });

            }
        });

        addView(mEditText);
    }

    private void initTouchArea() {
        // edittext 是从0开始的哟,这里的也不能用负数了
        leftTopRectF = new RectF(0, 0, TOUCHBOUNDS, TOUCHBOUNDS);
        // Laid out for an empty text area: the right and bottom handles start 2 * GAP past the
        // left and top ones, and changeBounds later shifts them by the text size.
        rightTopRectF = new RectF(TOUCHBOUNDS + GAP * 2, 0, TOUCHBOUNDS * 2 + GAP * 2, TOUCHBOUNDS);
        leftBottomRectF = new RectF(0, TOUCHBOUNDS + GAP * 2, TOUCHBOUNDS, TOUCHBOUNDS * 2 + GAP * 2);
        rightBottomRectF = new RectF(TOUCHBOUNDS + GAP * 2, TOUCHBOUNDS + GAP * 2, TOUCHBOUNDS * 2 + GAP * 2, TOUCHBOUNDS * 2 + GAP * 2);
    }

    /**
     * Shifts the right-side handles by w and the bottom handles by h. The top-left handle stays at
     * the local origin, which moves with the view.
     */
    private void changeBounds(float w, float h) {
        rightTopRectF.left += w;
        rightTopRectF.right += w;
        leftBottomRectF.top += h;
        leftBottomRectF.bottom += h;
        rightBottomRectF.left += w;
        rightBottomRectF.right += w;
        rightBottomRectF.top += h;
        rightBottomRectF.bottom += h;
    }

    /**
     * Sets the right and bottom handles from the current box size. With a width of 200 and
     * TOUCHBOUNDS of 30, the right handles span x 170 to 200.
     */
    private void setBounds() {
        rightTopRectF.left = (currentR - currentL) - TOUCHBOUNDS;
        rightTopRectF.right = (currentR - currentL);
        leftBottomRectF.top = (currentB - currentT) - TOUCHBOUNDS;
        leftBottomRectF.bottom = (currentB - currentT);
        rightBottomRectF.left = (currentR - currentL) - TOUCHBOUNDS;
        rightBottomRectF.right = (currentR - currentL);
        rightBottomRectF.top = (currentB - currentT) - TOUCHBOUNDS;
        rightBottomRectF.bottom = (currentB - currentT);
    }

    /**
     * Sets the frame's top-left directly, in parent coordinates.
     */
    public void setInitPosition(float x, float y) {
        initX = x ;
        initY = y ;
    }

    public void setInitContentPosition(float x, float y) {

        // Converts a text-area corner into the frame corner by stepping back over the handle
        // margin and the gap.
        initX = x - TOUCHBOUNDS - GAP;
        initY = y - TOUCHBOUNDS - GAP;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // SHOW mode takes every touch, so the hidden or unfocused EditText never sees it. EDIT
        // mode lets touches reach the EditText.
        if (mode == Mode.EDIT) {
            return false;
        } else if (mode == Mode.SHOW) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets every event in both modes so a long press can be recognised; in EDIT
        // mode that is the only handling.
        mGestureDetector.onTouchEvent(event);
        if (mode == Mode.SHOW) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tapOnNode(event.getX(), event.getY());
                    // Hit-test uses local coordinates, because the handle rectangles are local.
                    oldX = event.getRawX();
                    oldY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Delta since the previous move event, not since the down event, because each
                    // layout pass uses up the delta it receives.
                    translateX = event.getRawX() - oldX;
                    translateY = event.getRawY() - oldY;
                    oldX = event.getRawX();
                    oldY = event.getRawY();

                    requestLayout();
                    // Redraws while resizing so the text is wrapped again at the new width.
                    if (tapNodeIndex != TAP_NULL) {
                        invalidate();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cleared so a later layout pass from any other cause does not replay the last
                    // move, and later draws keep the content's line breaks.
                    translateX = 0f;
                    translateY = 0f;
                    tapNodeIndex = TAP_NULL;
                    break;
            }
        }
        // Returning true keeps move and up events coming after the down event.
        return true;
    }

    /**
     * Checked in a fixed order, so if handle areas overlapped, the earlier corner would win.
     */
    private void tapOnNode(float x, float y) {
        if (leftTopRectF.contains(x, y)) {
            tapNodeIndex = LEFT_TOP;
        } else if (rightTopRectF.contains(x, y)) {
            tapNodeIndex = RIGHT_TOP;
        } else if (leftBottomRectF.contains(x, y)) {
            tapNodeIndex = LEFT_BOTTOM;
        } else if (rightBottomRectF.contains(x, y)) {
            tapNodeIndex = RIGHT_BOTTOM;
        } else {
            tapNodeIndex = TAP_NULL;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs on the first measure and again after setText. Once the parent reports a non-zero
        // size the flag is set, so later passes keep the edges that dragging and editing produce.
        if (!isInited) {

            Rect r = new Rect();

            if (!"".equals(content)) {
                // Only the first character is measured, for a minimum content size; empty content
                // leaves the bounds at 0 by 0.
                contentPaint.getTextBounds(content, 0, 1, r);
            }
            contentMinWidth = r.width();
            contentMinHeight = r.height();

            mMinWidth = contentMinWidth + GAP * 2 + TOUCHBOUNDS * 2;
            mMinHeight = contentMinHeight + GAP * 2 + TOUCHBOUNDS * 2;

            // The measure spec sizes become the parent's extent, and the wrap width is measured
            // against them.
            parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            // A zero spec size gives no usable wrap width, so sizing waits for a later pass with
            // real sizes.
            if (parentWidth != 0 && parentHeight != 0) {

                // Wrap width is the room to the parent's right edge from initX, minus both
                // margins.
                int staticLayoutTemp = (int) (parentWidth - initX - TOUCHBOUNDS * 2 - GAP * 2);

                StaticLayout layout = new StaticLayout(content, contentPaint, staticLayoutTemp > 0 ? staticLayoutTemp : 0, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, SPACING_ADD, true);

                float widthTmp = EDITMODE_INITWIDTH;

                for (int i = 0; i < layout.getLineCount(); i++) {
                    // 比之前的宽，用之前的
                    // 比之前的短，用这回的
                    widthTmp = widthTmp > layout.getLineWidth(i) ? widthTmp : layout.getLineWidth(i) + 5;
                }

                // Same widest-line-plus-5 rule as the edit path, with EDITMODE_INITWIDTH as the
                // floor.
                initWidth = widthTmp;
                initHeight = layout.getHeight();

                // Reset to the empty layout and then shift by the text size, so
                // rightTopRectF.right becomes the full box width.
                initTouchArea();
                changeBounds(initWidth, initHeight);
                isInited = true;
            }

            currentL = initX;
            currentT = initY;
            // Right and bottom come from the handle rectangles, which already include both
            // margins.
            currentR = initX + rightTopRectF.right;
            currentB = initY + rightBottomRectF.bottom;
        }

        // The EditText is measured only in EDIT mode; in SHOW mode it stays hidden.
        if (mode == Mode.EDIT) {
            measureChildrens(widthMeasureSpec, heightMeasureSpec);
        }

    }

    private void measureChildrens(int widthMeasureSpec, int heightMeasureSpec) {

        // The EditText is measured exactly to the text area: the box minus TOUCHBOUNDS + GAP on
        // each side.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((currentR - currentL - TOUCHBOUNDS * 2 - GAP * 2)), MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (currentB - currentT - TOUCHBOUNDS * 2 - GAP * 2), MeasureSpec.EXACTLY);
        mEditText.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        // Covers entering EDIT through setMode: the first EDIT measure pass shows, fills and
        // focuses the EditText and opens the keyboard, as changeToEditMode does.
        if (mEditText.getVisibility() == View.GONE) {
            mEditText.setVisibility(View.VISIBLE);
            mEditText.setText(content);
            requestLayout();
            mEditText.bringToFront();// 让被点中的edittext 出现最上层
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            showOrHintSoftKeyboard(true);// true为显示 false为关闭
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The applying pass moves the edges, then calls layout() on this view with the new edges.
        if (changeToLayout) {
            changeToLayout = false;
            switch (tapNodeIndex) {

                // Drag inside the box: all four edges move by the same delta, so the size stays
                // the same.
                case TAP_NULL:
                    currentL += translateX;
                    currentT += translateY;
                    currentR += translateX;
                    currentB += translateY;
                    break;
                case LEFT_TOP:
                    // Each edge moves only if the box stays wider or taller than both margins.
                    // With margins totalling 78 and a width of 100, a +30 drag on the left edge
                    // would leave 70, so that edge stays.
                    boolean isXBeyond = (currentR - currentL - (translateX)) > (TOUCHBOUNDS * 2 + GAP * 2);
                    if (isXBeyond) {
                        currentL += (translateX);
                        // Moving the left edge right shrinks the width, so the right handles move
                        // left by the same amount in local space.
                        changeBounds(-((translateX)), 0);
                    }

                    // The top edge follows the same rule as the left edge, and the bottom handles
                    // move opposite to it.
                    boolean isYBeyond = (currentB - currentT - (translateY)) > (TOUCHBOUNDS * 2 + GAP * 2);
                    if (isYBeyond) {
                        currentT += (translateY);
                        changeBounds(0, -((translateY)));
                    }
                    break;
                case RIGHT_TOP:
                    // Top-right handle: the top edge moves as for the top-left handle, and the
                    // right edge moves with the drag.
                    if ((currentB - currentT - (translateY)) > (TOUCHBOUNDS * 2 + GAP * 2)) {
                        currentT += (translateY);
                        changeBounds(0, -((translateY)));
                    }
                    if ((currentR - currentL + (translateX)) > (TOUCHBOUNDS * 2 + GAP * 2)) {
                        currentR += (translateX);
                        changeBounds((translateX), 0);
                    }
                    break;
                case LEFT_BOTTOM:
                    // Bottom-left handle: the left edge moves as for the top-left handle, and the
                    // bottom edge grows with a downward drag.
                    if ((currentR - currentL) - (translateX) > (TOUCHBOUNDS * 2 + GAP * 2)) {
                        currentL += (translateX);
                        changeBounds(-(translateX), 0);
                    }
                    if ((currentB - currentT + (translateY)) > (TOUCHBOUNDS * 2 + GAP * 2)) {
                        currentB += (translateY);
                        changeBounds(0, (translateY));
                    }
                    break;
                case RIGHT_BOTTOM:
                    // Bottom-right handle, also used by changeFontSize: the right and bottom edges
                    // grow with positive deltas.
                    if ((currentR - currentL + (translateX)) > (TOUCHBOUNDS * 2 + GAP * 2)) {

                        currentR += (translateX);
                        changeBounds((translateX), 0);
                    }
                    if ((currentB - currentT + (translateY)) > (TOUCHBOUNDS * 2 + GAP * 2)) {
                        currentB += (translateY);
                        changeBounds(0, (translateY));
                    }
                    break;
            }

            // The delta is used once; clearing it keeps a later layout pass from applying it
            // again.
            translateX = 0f;
            translateY = 0f;
            // Float edges are truncated to whole pixels here, while the fields keep their
            // fractions.
            this.layout((int) (currentL), (int) (currentT), (int) (currentR), (int) (currentB));
        } else {
            // The other pass only rearms the flag and, in EDIT mode, places the EditText.
            changeToLayout = true;
            if (mode == Mode.EDIT) {
                layoutChildren(changed, l, t, r, b);
            }
        }
    }

    private void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // Local coordinates: the EditText fills the text area inside the handle margin and gap,
        // matching the size measureChildrens gave it.
        mEditText.layout((int) (TOUCHBOUNDS + GAP), (int) (TOUCHBOUNDS + GAP), (int) (currentR - currentL - TOUCHBOUNDS - GAP), (int) (currentB - currentT - TOUCHBOUNDS - GAP));
    }

    public void setOnModifyListener(OnModifyLinsenr onChangeLinsenr) {
        this.modifyLinsenr = onChangeLinsenr;
    }

    interface OnModifyLinsenr {
        void beforeModify();

        void afterModify();
    }

    /**
     * The base draw paints the children first; in SHOW mode the frame, handles and text are then
     * drawn over them.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mode == Mode.SHOW) {
            drawLine(canvas);
            drawNode(canvas);
            drawContent(canvas);
        }
        // 编辑模式的时候编辑框不用画 circle 和外边框

    }

    private void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(TOUCHBOUNDS + GAP, TOUCHBOUNDS + GAP);
        // rightTopRectF.left equals the box width minus TOUCHBOUNDS, so this is the width minus 2
        // * TOUCHBOUNDS + 2 * GAP, which is the text-area width.
        staticLayoutMinWidth = (int) (rightTopRectF.left - TOUCHBOUNDS - GAP * 2);
        staticLayoutMinWidth = staticLayoutMinWidth > 0 ? staticLayoutMinWidth : 0;

        // During a resize the stored content loses its newlines, so it re-wraps to the new width;
        // the change to content is kept after the resize.
        if (tapNodeIndex != TAP_NULL) {
            // 如果大小发生变化
            content = content.replace("\n", "");
        }

        // The layout is rebuilt on every draw, so myStaticLayout always matches the last drawn
        // size.
        myStaticLayout = new KMPDFStaticLayout(content, contentPaint, staticLayoutMinWidth, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, SPACING_ADD, true);

        // Text that does not fit the current box is cut at the text-area edges.
        canvas.clipRect(0, 0, currentR - currentL - TOUCHBOUNDS * 2 - GAP * 2, currentB - currentT - TOUCHBOUNDS * 2 - GAP * 2, Region.Op.INTERSECT);
        myStaticLayout.draw(canvas);
        lineFeedContent = myStaticLayout.getLineFeedContent();

        int lineCount = myStaticLayout.getLineCount();
        // A single line reports its real measured width; wrapped text reports the full wrap width.
        if (lineCount == 1) {
            contentWidth = contentPaint.measureText(content);
        } else {
            contentWidth = staticLayoutMinWidth;
        }
        // Same per-line fontSize-plus-descent height as the edit path.
        contentHeight = 0;
        for (int index = 0; index < lineCount; index++) {
            contentHeight += fontSize + myStaticLayout.getLineDescent(index);
        }
        canvas.translate(-TOUCHBOUNDS - GAP, -TOUCHBOUNDS - GAP);
        canvas.restore();
    }

    private void drawLine(Canvas canvas) {
        canvas.save();
        // The rectangle runs through the handle centres, so the dashes pass through the corner
        // circles.
        canvas.drawRect(TOUCHBOUNDS / 2, TOUCHBOUNDS / 2, rightTopRectF.left + TOUCHBOUNDS / 2, leftBottomRectF.top + TOUCHBOUNDS / 2, linePaint);
        canvas.restore();
    }

    private void drawNode(Canvas canvas) {
        canvas.save();
        // Each circle is centred in its handle's square.
        canvas.drawCircle(leftTopRectF.left + (TOUCHBOUNDS) / 2, leftTopRectF.top + (TOUCHBOUNDS) / 2, RADIO, nodePaint);

        canvas.drawCircle(rightTopRectF.left + (TOUCHBOUNDS) / 2, rightTopRectF.top + (TOUCHBOUNDS) / 2, RADIO, nodePaint);

        canvas.drawCircle(leftBottomRectF.left + (TOUCHBOUNDS) / 2, leftBottomRectF.top + (TOUCHBOUNDS) / 2, RADIO, nodePaint);

        canvas.drawCircle(rightBottomRectF.left + (TOUCHBOUNDS) / 2, rightBottomRectF.top + (TOUCHBOUNDS) / 2, RADIO, nodePaint);

        canvas.restore();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Called by the detector when a press is held without moving past the touch slop. The switch
     * happens before the listener is told.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        changeToEditMode();
        if (null != longPressListener) {
            longPressListener.longPress();
        }

    }

    /**
     * 切换成编辑输出模式
     */
    public void changeToEditMode() {
        // requestLayout makes the next measure size the now-visible EditText, which also skips the
        // reveal branch in measureChildrens.
        mode = Mode.EDIT;

        mEditText.setVisibility(View.VISIBLE);
        mEditText.setText(content);
        requestLayout();
        mEditText.bringToFront();// 让被点中的edittext 出现最上层
        mEditText.setFocusable(true);
        mEditText.requestFocus();
        showOrHintSoftKeyboard(true);// true为显示 false为关闭
    }

    /**
     * 开关键盘
     */
    public void showOrHintSoftKeyboard(boolean flag) {
        if (flag) {
            // A toggle rather than a plain show, so a call with true while the keyboard is already
            // open can close it; false hides it using this view's window token.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Notified after the view has already switched to EDIT mode on a long press.
     */
    public interface OnLongPressListener {
        public void longPress();
    }

    public void setOnLoogPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    /**
     * Adds nothing to the base class; the move handling in onTouchEvent reaches the base class
     * through it.
     */
    @Override
    public void invalidate() {

        super.invalidate();

    }

}
