/*
 * Draws and edits a text selection over one PDF page. A long press passed to beginSelectText maps
 * the screen point into unscaled page coordinates, finds the word or character under it in
 * mLinseData, and stores clones of the first and last characters scaled by pageView_scale. Later
 * touches arrive through onTouchEvent: a press on either handle switches to SelectMoveForward or
 * SelectMoveBack, and each move re-detects the character under the finger, replaces that end of
 * the selection, then requests layout and a redraw. layout stretches the view vertically around
 * the selected characters and records textViewTop, which draw and the hit tests subtract or add to
 * move between view-local and scaled page coordinates. The mode lives in a static field shared
 * with other code, and mLinseData, pageView_scale and the padding fields must be set before
 * beginSelectText is called.
 */
package com.briribex.kmpdfkit.textselector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFReaderView;
import com.briribex.kmpdfkit.textselector.bean.ShowChar;
import com.briribex.kmpdfkit.textselector.bean.ShowLine;
import com.briribex.kmpdfkit.textselector.bean.ShowWord;
import com.briribex.kmpdfkit.textselector.listener.TextSelectTouchCallback;
import com.briribex.kmpdfkit.utlis.KMLogger;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Three coordinate spaces meet here: view-local touch and canvas coordinates, scaled page
 * coordinates (page units times pageView_scale) held by the two handle characters, and unscaled
 * page coordinates used by mLinseData and mSelectLines.
 */
public class TextSelectView extends View {

    /**
     * Normal means no selection, PressSelectText follows the first long press, and the two move
     * modes say which handle is being dragged: Forward for the start character, Back for the end
     * character.
     */
    public enum SelectMode{
        Normal,
        PressSelectText, //长按第一次选词
        SelectMoveForward,
        SelectMoveBack,
    }
    private final String TAG = "TextSelectView";
    /**
     * Static, so every instance and any other class reading it see the same mode; changing it in
     * one view changes it for all.
     */
    public static SelectMode mCurrentMode = SelectMode.Normal;
    private KMPDFFactory kmpdfFactory;
    //pdf文档放大倍数
    public float pageView_scale = 1.0f;
    //ReaderView查看的滑动偏移量
    public float pageView_paddingTop = 0;
    /**
     * Subtracted from the raw x in beginSelectText before dividing by the scale, the same way
     * pageView_paddingTop is used for y.
     */
    public float pageView_paddingLeft = 0;
    //pdf文档整个页面信息
    public List<ShowLine> mLinseData = null;
    //选择文本按下的功能
    public float Down_X = -1,Down_Y = -1;
    private int textSelectColor = Color.parseColor("#666495ED");
    private Paint mTextSelectPaint = null;
    //选择文本的边上的圆点
    private int borderPointColor = Color.BLUE;
    private Paint mBorderPointPaint = null;
    /**
     * Set in beginSelectText from a base of 13 and the zoom. It is also the vertical margin in
     * layout and the minimum character width in the handle hit test.
     */
    private float borderPointradius;
    //选择区域边框
    private Paint mSelectPaint = null;
    private int BOX_COLOR = Color.RED;
    private int LINE_EWIDTH = (int)KMScreenUtil.dp2px(0.6f);
    /**
     * Rebuilt on every layout call and handed out by getSelectViewRectF.
     */
    private RectF mSelectViewRectF;
    //选择的内容
    private Path mSelectTextPath = new Path();
    public List<ShowLine> mSelectLines = new ArrayList<ShowLine>();
    /**
     * Both are clones whose four corners have already been multiplied by pageView_scale;
     * getSelectData matches them against mLinseData only by Index, so their scaled positions never
     * leak back into the page data.
     */
    private ShowChar firstSelectShowChar=null, lastSelectShowChar= null;
    /**
     * Updated as a side effect of the detection passes and reused for the layout margins, the
     * handle stems and the same-row tolerance of a third of a line height.
     */
    private float textHeight = 0;
    /**
     * textViewTop is the view's top in scaled page coordinates: canvas drawing subtracts it and
     * touch y gets it added back for hit tests.
     */
    public int textViewTop = 0, textViewBottom = 0;  //定义的View的高度
    /**
     * Public and only read here. When non-null, layout positions the view over it and draw strokes
     * a border inside it.
     */
    public RectF mSelectTextBox; //真实的选中的区域
    private Rect mMagnifierBox; //放大镜区域
    private int parentTop,parentLeft; //父容器在屏幕的位置
    private boolean isMinimumSize = true; // 代表是否是ReaderView缩小最小值
    private TextSelectTouchCallback callbackTouch;
    /**
     * Keeps the factory and prepares the paints; the attribute-based constructors leave
     * kmpdfFactory null.
     */
    public TextSelectView(Context context, KMPDFFactory factory) {
        super(context);
        this.kmpdfFactory = factory;
        initPaint();
    }

    public TextSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setCallbackTouch(TextSelectTouchCallback callback){
        this.callbackTouch = callback;
    }

    public RectF getSelectViewRectF(){
        return mSelectViewRectF;
    }

    private void initPaint() {

        // Clears the will-not-draw flag so the framework calls draw() and the highlight and
        // handles are painted.
        setWillNotDraw(false);

        mTextSelectPaint = new Paint();
        mTextSelectPaint.setStyle( Paint.Style.FILL);
        mTextSelectPaint.setAntiAlias(true);
        mTextSelectPaint.setColor(textSelectColor);

        mBorderPointPaint = new Paint();
        mBorderPointPaint.setAntiAlias(true);
        mBorderPointPaint.setColor(borderPointColor);
        mBorderPointPaint.setStrokeWidth(KMScreenUtil.dp2px(0.6f));

        mSelectPaint = new Paint();
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle( Paint.Style.STROKE);
        mSelectPaint.setColor(BOX_COLOR);
        mSelectPaint.setStrokeWidth(LINE_EWIDTH);
    }

    /**
     * Converts to unscaled page space, e.g. x = 300, paddingLeft = 100, scale = 2 gives Down_X =
     * 100. The handle radius grows with zoom: scale 0.8 gives 13 * 1.4 = 18.2, scale 1.2 gives
     * 15.6, and scale 3 is capped at 13 * 1.5 = 19.5. Only Normal mode with both coordinates
     * positive starts a selection.
     */
    public boolean beginSelectText(float x, float y) {
        borderPointradius = 13f;
        Down_X =(x-pageView_paddingLeft)/pageView_scale;
        Down_Y =(y-pageView_paddingTop)/pageView_scale;
        if(mCurrentMode == SelectMode.Normal) {
            KMLogger.d(TAG, "beginSelectText onTouch x = " +Down_X+", y = "+Down_Y);
            if (Down_X > 0 && Down_Y > 0) {
                if(pageView_scale < 1.0) {
                    borderPointradius *= 1.4;
                }else if(pageView_scale >= 1.0 && pageView_scale < 1.5) {
                    borderPointradius *= pageView_scale;
                }else {
                    borderPointradius *= 1.5;
                }
                // The mode changes before the search runs, so it stays PressSelectText even when
                // findSelectPointer finds nothing and false is returned.
                mCurrentMode = SelectMode.PressSelectText;
                boolean result = findSelectPointer();
                invalidate();
                return result;
            }
        }
        return false;
    }
    /**
     * Consumes every event by returning true. callbackTouch is dereferenced on down, move and up,
     * so setCallbackTouch has to be called before the view gets touches.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDownEvent(x, y);
                callbackTouch.selectTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMoveEvent(x, y);
                callbackTouch.selectTouchMove();
                break;
            case MotionEvent.ACTION_UP:
                release();
                callbackTouch.selectTouchUp();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        if(mSelectTextBox!=null){
            // Horizontal bounds follow the box scaled to the current zoom, and the vertical bounds
            // extend by the handle radius so the circles drawn above and below stay inside the
            // view.
            super.layout((int) (mSelectTextBox.left*pageView_scale), textViewTop =(int) (mSelectTextBox.top*pageView_scale-borderPointradius), (int) (mSelectTextBox.right*pageView_scale),  textViewBottom=(int)(mSelectTextBox.bottom*pageView_scale+borderPointradius));
        }
        // While a selection is active this second call overrides the first. Example: first char
        // top 200, last char bottom 260 and textHeight 20 give top 140 and bottom 320, leaving
        // room for the handles drawn a textHeight beyond the text.
        if(firstSelectShowChar!=null && lastSelectShowChar!=null && mCurrentMode != SelectMode.Normal) {
            super.layout(l, textViewTop = (int) (firstSelectShowChar.TopLeftPosition.y - 3*textHeight), r, textViewBottom = (int) (lastSelectShowChar.BottomLeftPosition.y+3*textHeight));
        }
        KMLogger.d(TAG, "layout view left = "+l+", right = "+r+"， top = "+textViewTop+", bottom = "+textViewBottom);
        // Built from the passed l and r and the last recorded top and bottom. If neither branch
        // ran, the old textViewTop and textViewBottom are reused.
        mSelectViewRectF = new RectF(l,textViewTop,r,textViewBottom);
    }


    /**
     * With an active selection, a down on a handle arms dragging; any other down cancels the
     * selection and returns the reader to TextViewing. In Normal mode it only drops the handle
     * characters and the magnifier box. Returns true in every case.
     */
    public boolean onActionDownEvent(float x, float y) {

        //选择文本的时候，其他的不能操作
        KMLogger.d(TAG,"ActionDown down point: "+x+", "+y);
        if (mCurrentMode != SelectMode.Normal) {
            //点击后再次按下
            Boolean checkMode = checkIfTrySelectMove(x,y);
            if (!checkMode) {
                mCurrentMode = SelectMode.Normal;
                KMPDFReaderView.mTextMode = KMPDFReaderView.TextMode.TextViewing;
                invalidate();
            }
        } else {
            firstSelectShowChar = null;
            lastSelectShowChar = null;
            releaseMagnifierArea();
            KMPDFReaderView.mTextMode = KMPDFReaderView.TextMode.TextViewing;
        }
        return true;
    }
    /**
     * 点击屏幕两个滑块，判断用户开始滑动的位置是否可以操作
     * @param x
     * @param y
     * @return
     */
    private Boolean checkIfTrySelectMove(float x, float y) {
        // Only y is shifted, turning the view-local touch into scaled page space so it can be
        // compared with the handle characters' corners.
        y = y+textViewTop;
        if (null != firstSelectShowChar && null != lastSelectShowChar) {
            float hPadding;
            float curCharWidth = firstSelectShowChar.charWidth;
            // The character width is raised to at least the handle radius so narrow glyphs still
            // give a usable target. Example: width 8, radius 15.6 and scale 1.2 give hPadding 2 *
            // 15.6 = 31.2.
            curCharWidth = (curCharWidth < borderPointradius) ? borderPointradius : curCharWidth;
            if (pageView_scale < 1.0f) {
                hPadding = 3*curCharWidth;
            } else {
                hPadding = 2*curCharWidth;
            }
            KMLogger.d(TAG, "checkIfTrySelectMove touch x=" + x + ", y=" + y + ", hPadding:" + hPadding);
            //处理包含字词的区域
            float fx = firstSelectShowChar.TopLeftPosition.x - hPadding;
            float fbx = firstSelectShowChar.TopLeftPosition.x + hPadding;
            float fy = firstSelectShowChar.TopLeftPosition.y - 2*hPadding;
            float fby = firstSelectShowChar.BottomLeftPosition.y;
            KMLogger.d(TAG, "first word moving area, left =" + fx + ", right=" + fbx + ", top=" + fy + ", fby=" + fby);
            float bx = lastSelectShowChar.BottomRightPosition.x - hPadding;
            float bbx = lastSelectShowChar.BottomRightPosition.x + hPadding;
            float by = lastSelectShowChar.TopRightPosition.y;
            float bby = lastSelectShowChar.BottomRightPosition.y+2*hPadding;
            KMLogger.d(TAG, "last word moving area, left =" + bx + ", right=" + bbx + ", top=" + by + ", fby=" + bby);
            //判断第一个字词是否允许操作移动
            if (x >= fx && x <= fbx && y >= fy && y <= fby) {
                mCurrentMode = SelectMode.SelectMoveForward;
                return true;
            } else if (x >= bx && x <= bbx && y >= by && y <= bby) {
                mCurrentMode = SelectMode.SelectMoveBack;
                return true;
            } else {
                KMLogger.d(TAG, "don't moving");
                return false;
            }
        }
        return false;
    }

    /**
     * Only the two move modes react. The region check keeps one handle from crossing the other,
     * then the character under the finger is looked up in unscaled page space ((y + textViewTop) /
     * scale), scaled, and made the new end of the selection.
     */
    public void onActionMoveEvent(float x, float y) {
        KMLogger.d(TAG,"ActionMove touch move:"+x+", "+y+", pageView_scale:"+pageView_scale);
        //前一个选择节点移动开始
        if (mCurrentMode == SelectMode.SelectMoveForward) {
            if(canMoveForeword( x,  y)){
                KMLogger.d(TAG,"canMoveForeword");
                ShowChar c = detectPressShowChar(x / pageView_scale, (y + textViewTop) / pageView_scale, true);
                scaleDetectPoint(c);
                if(c!=null) {
                    // setMagnifierArea takes top, left, bottom, right in that order, all in scaled
                    // page coordinates.
                    setMagnifierArea((int) c.TopLeftPosition.y, (int) c.TopLeftPosition.x, (int) c.BottomRightPosition.y, (int) c.BottomRightPosition.x, (int)c.charWidth);
                    firstSelectShowChar = c;
                    KMLogger.d(TAG, "**** SelectMoveForward ***** firstSelectShowChar (" + firstSelectShowChar.TopLeftPosition.x + "," + firstSelectShowChar.TopLeftPosition.y + ")");
                    KMLogger.d(TAG, "new firstSelectShowChar x =" + firstSelectShowChar.TopLeftPosition.x + " y = " + firstSelectShowChar.BottomRightPosition.y);
                    // requestLayout is needed because the view's vertical span follows the handle
                    // characters; invalidate makes drawMoveSelectText rebuild the selected lines.
                    requestLayout();
                    invalidate();
                }else {
                    KMLogger.e(TAG,"firstselectchar is null");
                }
            }else{
                KMLogger.e(TAG,"not canMoveForeword");
            }
        }else if (mCurrentMode == SelectMode.SelectMoveBack) {

            if(canMoveBack( x,  y)){
                KMLogger.d(TAG,"canMoveBack");
                ShowChar c = detectPressShowChar(x / pageView_scale, (y + textViewTop) / pageView_scale, true);
                scaleDetectPoint(c);
                if(c!=null) {
                    setMagnifierArea((int) c.TopLeftPosition.y, (int) c.TopLeftPosition.x, (int) c.BottomRightPosition.y, (int) c.BottomRightPosition.x,(int) c.charWidth);
                    lastSelectShowChar = c;
                    KMLogger.d(TAG, "**** SelectMoveForward ***** lastSelectShowChar (" + lastSelectShowChar.BottomRightPosition.x + "," + lastSelectShowChar.BottomRightPosition.y + ")");
                    requestLayout();
                    invalidate();
                }else {
                    KMLogger.e(TAG,"lastselectchar is null");
                }
            }else{
                KMLogger.e(TAG,"not canMoveBack");
            }
        }
    }

    /**
     * Allowed area for the end handle: the rest of the start character's row to its right, plus
     * everything below the start character's bottom down to the view's bottom in page space
     * (height + textViewTop). The path runs from the start char's top-left to the right edge,
     * down, left to x = 0, up to its bottom edge, and back.
     */
    private boolean canMoveBack(float x, float y) {
        KMLogger.d(TAG, "move back first word left = " + firstSelectShowChar.TopLeftPosition.x + ", bottom= " + firstSelectShowChar.BottomRightPosition.y + ", height = " + getHeight() + ", width = " + getWidth());
        Path path = new Path();
        path.moveTo(firstSelectShowChar.TopLeftPosition.x,firstSelectShowChar.TopLeftPosition.y);
        path.lineTo(getWidth(),firstSelectShowChar.TopLeftPosition.y);
        path.lineTo(getWidth(),getHeight()+textViewTop);
        path.lineTo(0,getHeight()+textViewTop);
        path.lineTo(0,firstSelectShowChar.BottomLeftPosition.y);
        path.lineTo(firstSelectShowChar.BottomLeftPosition.x,firstSelectShowChar.BottomLeftPosition.y);
        path.lineTo(firstSelectShowChar.TopLeftPosition.x,firstSelectShowChar.TopLeftPosition.y);

        Region r = computeRegion(path);
        return r.contains((int)x,(int)y+textViewTop);
    }

    /**
     * Mirror of canMoveBack for the start handle: the part of the end character's row to its left
     * plus everything above its bottom, starting from page y = 0, so the start cannot pass the
     * end.
     */
    private boolean canMoveForeword(float x, float y) {
        Path path = new Path();
        path.moveTo(lastSelectShowChar.TopRightPosition.x,lastSelectShowChar.TopRightPosition.y);
        path.lineTo(getWidth(),lastSelectShowChar.TopRightPosition.y);
        path.lineTo(getWidth(),0);
        path.lineTo(0,0);
        path.lineTo(0,lastSelectShowChar.BottomRightPosition.y);
        path.lineTo(lastSelectShowChar.BottomRightPosition.x,lastSelectShowChar.BottomRightPosition.y);
        path.lineTo(lastSelectShowChar.TopRightPosition.x,lastSelectShowChar.TopRightPosition.y);
        Region r = computeRegion(path);
        return r.contains((int)x,(int)y+textViewTop);
    }

    /**
     * Region.setPath needs a clip region, so the path's bounds are used, truncated to ints; a
     * touch that lands within the fractional right or bottom edge of the bounds falls outside the
     * clip.
     */
    private Region computeRegion(Path path) {
        Region r = new Region();
        RectF rect = new RectF();
        path.computeBounds(rect,true);
        r.setPath(path,new Region((int)rect.left,(int)rect.top,(int)rect.right,(int)rect.bottom));
        return r;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //选择文本
        if (mCurrentMode!= SelectMode.Normal) {
            drawSelectText(canvas);
        }
        if(mSelectTextBox!=null) {
            // Inset by the stroke width on each side. Because layout set textViewTop to box.top *
            // scale - radius, the top works out to about LINE_EWIDTH and the bottom to about the
            // view height minus the radius and stroke width.
            canvas.drawRect(LINE_EWIDTH, mSelectTextBox.top * pageView_scale - textViewTop - borderPointradius+LINE_EWIDTH, (mSelectTextBox.right * pageView_scale - mSelectTextBox.left * pageView_scale) -LINE_EWIDTH*2, mSelectTextBox.bottom * pageView_scale - textViewTop-LINE_EWIDTH, mSelectPaint);
        }
        // The view's current position on screen goes to the callback on every draw, so the
        // callback always has the latest position after scrolling or relayout.
        int[] location = new int[2];
        getLocationOnScreen(location);
        callbackTouch.setScreenSize(location[0], location[1]);
    }


    private void drawSelectText(Canvas canvas) {
        // The press mode draws one quad for a single word or character; both drag modes share the
        // multi-line drawing.
        if (TextSelectView.mCurrentMode == TextSelectView.SelectMode.PressSelectText) {
            drawPressSelectText(canvas);
        } else if (TextSelectView.mCurrentMode == TextSelectView.SelectMode.SelectMoveForward) {
            drawMoveSelectText(canvas);
        }else if (TextSelectView.mCurrentMode == TextSelectView.SelectMode.SelectMoveBack) {
            drawMoveSelectText(canvas);
        }
    }
    /**
     * 寻找点击的位置所在的文字
     *
     */
    private boolean findSelectPointer() {
        // A whole word is tried first; detectPressShowWord skips words that report isChinese(), so
        // for those the single character under the finger is used instead.
        ShowWord selectShowWord = detectPressShowWord(Down_X,Down_Y);
        // Cleared first so a press that finds nothing leaves no stale lines behind.
        mSelectLines.clear();
        if(selectShowWord!=null) {
            // The handle characters are clones so scaling them in place leaves the word's
            // characters in mLinseData unchanged; the word itself goes into mSelectLines with its
            // original unscaled coordinates.
            ShowChar startShowChar = selectShowWord.WordData.get(0).clone();
            scaleDetectPoint(startShowChar);
            ShowChar endShowChar = selectShowWord.WordData.get(selectShowWord.WordData.size() - 1).clone();
            scaleDetectPoint(endShowChar);
            firstSelectShowChar = startShowChar;
            lastSelectShowChar = endShowChar;
            ShowLine l = new ShowLine();
            l.characterArr = new ArrayList<ShowWord>();
            l.characterArr.add(selectShowWord);
            mSelectLines.add(l);
        }else {
            ShowChar selectShowChar = detectPressShowChar(Down_X,Down_Y,false);
            if(selectShowChar !=null) {
                scaleDetectPoint(selectShowChar);
                lastSelectShowChar = selectShowChar;
                firstSelectShowChar = selectShowChar;
                // One scaled clone serves as both handles, and a second clone is divided back to
                // unscaled coordinates so mSelectLines stays in the same space as mLinseData.
                ShowChar temp = selectShowChar.clone();
                miniDetectPoint(temp);
                ShowLine l = new ShowLine();
                l.characterArr = new ArrayList<ShowWord>();
                ShowWord w = new ShowWord();
                w.WordData = new ArrayList<ShowChar>();
                w.WordData.add(temp);
                l.characterArr.add(w);
                mSelectLines.add(l);
            }else {
                lastSelectShowChar =null;
                firstSelectShowChar =null;
                return false;
            }
        }
        return true;
    }

    /**
     * The quad uses the scaled handle corners with textViewTop subtracted to move into canvas
     * coordinates; in press mode both handles lie on one word or character, so a single quad
     * covers it.
     */
    private void drawPressSelectText(Canvas canvas) {
        if (firstSelectShowChar != null && lastSelectShowChar != null) {
            mSelectTextPath.reset();
            mSelectTextPath.moveTo(firstSelectShowChar.TopLeftPosition.x, firstSelectShowChar.TopLeftPosition.y - textViewTop);
            mSelectTextPath.lineTo(lastSelectShowChar.TopRightPosition.x, lastSelectShowChar.TopRightPosition.y - textViewTop);
            mSelectTextPath.lineTo(lastSelectShowChar.BottomRightPosition.x, lastSelectShowChar.BottomRightPosition.y - textViewTop);
            mSelectTextPath.lineTo(firstSelectShowChar.BottomLeftPosition.x, firstSelectShowChar.BottomLeftPosition.y - textViewTop);
            KMLogger.d(TAG, "drawing point x = " + firstSelectShowChar.TopLeftPosition.x + ", y =" + firstSelectShowChar.BottomLeftPosition.y);
            canvas.drawPath(mSelectTextPath, mTextSelectPaint);
            drawBorderPoint(canvas);
        }
    }

    /**
     * The selected lines are recomputed on every draw, so the highlight always follows the current
     * handle characters.
     */
    private void drawMoveSelectText(Canvas canvas) {
        if(firstSelectShowChar!=null && lastSelectShowChar!=null) {
            getSelectData();
            drawOaleSeletLinesBg(canvas);
            drawBorderPoint(canvas);
        }
    }
    /**
     *获得当前选择的区域的文本内容
     */
    private void getSelectData() {
        // Walks mLinseData in document order. Characters are skipped until one's Index equals the
        // start handle's, then collected until the end handle's Index is reached, inclusive. The
        // result holds new line and word containers around the original, unscaled characters. If
        // the start Index never appears the list stays empty; if the end Index never appears
        // collection runs to the last line.
        Boolean find = false, findLastChar = false;
        mSelectLines.clear();
        for(ShowLine line : mLinseData) {
            ShowLine l = new ShowLine();
            l.characterArr = new ArrayList<ShowWord>();
            for (ShowWord showWord : line.characterArr) {
                ShowWord w = new ShowWord();
                w.WordData = new ArrayList<ShowChar>();
                for (ShowChar showChar : showWord.WordData) {
                    //判断是否到firstChar
                    if (find == false) {
                        if (showChar.Index == firstSelectShowChar.Index) {
                            find = true;
                            w.WordData.add(showChar);
                            KMLogger.d(TAG, "select first char:" + showChar.character);
                            // A start equal to the end is a one-character selection, so the
                            // character loop stops at once.
                            if (showChar.Index == lastSelectShowChar.Index) {
                                findLastChar = true;
                                break;
                            }
                        }
                        continue;
                    } else {
                        if (showChar.Index != lastSelectShowChar.Index) {
                            w.WordData.add(showChar);
                            continue;
                        } else {
                            findLastChar = true;
                            if (w.WordData.contains(showChar) == false) {
                                w.WordData.add(showChar);
                                KMLogger.d(TAG, "select last char:" + showChar.character);
                            }
                            // Leaves the character loop; the checks after the word and line loops
                            // see findLastChar and stop those loops too.
                            break;
                        }
                    }
                }
                //判断firstchar所在line结束了
                if (find == true) {
                    // Words made only of characters before the start are empty and are not added.
                    if (w.WordData != null && w.WordData.size() > 0) {
                        l.characterArr.add(w);
                        KMLogger.d(TAG, "every line: " + l);
                    }
                    if (findLastChar == true) {
                        break;
                    }
                }

            }
            // Lines with nothing selected are not added, so each entry in mSelectLines has at
            // least one word.
            if (l.characterArr != null && l.characterArr.size() > 0) {
                mSelectLines.add(l);
            }
            if (findLastChar == true) {
                break;
            }
        }
    }
    /**
     * 多行文本高亮背景
     * @param canvas
     */
    private void drawOaleSeletLinesBg(Canvas canvas) {
        // Paints one rectangle per selected line, from its first character's top-left to its last
        // character's right edge and bottom. Unlike the handles these characters are unscaled, so
        // they are multiplied here. Example: top 200, scale 2 and textViewTop 360 put the top edge
        // at canvas y 40.
        for(ShowLine sl : mSelectLines){
            KMLogger.e(TAG,""+sl.getLineData());
            // Only the first word's emptiness is checked before it and the last word are read.
            if(sl.characterArr != null && sl.characterArr.size()>0 && sl.characterArr.get(0) != null && sl.characterArr.get(0).WordData.size()>0) {
                ShowWord firstWord = sl.characterArr.get(0);
                ShowWord lastWord = sl.characterArr.get(sl.characterArr.size()-1);
                ShowChar firstchar = firstWord.WordData.get(0);
                ShowChar lastchar = lastWord.WordData.get(lastWord.WordData.size()-1);
                KMLogger.d(TAG, "draw firstword = "+firstchar.character +"("+firstchar.TopLeftPosition.x+","+firstchar.TopLeftPosition.y+") lastchar="+lastchar.character+"("+lastchar.BottomRightPosition.x+","+lastchar.BottomRightPosition.y+")");
                canvas.drawRect(firstchar.TopLeftPosition.x*pageView_scale, firstchar.TopLeftPosition.y*pageView_scale - textViewTop , lastchar.TopRightPosition.x*pageView_scale, lastchar.BottomRightPosition.y*pageView_scale - textViewTop, mTextSelectPaint);
            }
        }
    }

    /**
     *  这里的所有的功能都是基于pdf文档的比例1:1的条件下进行计算的
     *  这个方法是放大的时候 用于对手指按下的位置进行比例放大，这样能保证选择文字的坐标在pdf文档对应实际
     */
    private void scaleDetectPoint(ShowChar detectedSelector) {
        // Changes the character in place, so callers pass clones; scaling the same object twice
        // would multiply by the scale twice. Example: (10, 20) at scale 1.5 becomes (15, 30).
        // charWidth is left unscaled.
        if(detectedSelector != null) {
            detectedSelector.TopLeftPosition.x = (detectedSelector.TopLeftPosition.x * pageView_scale);
            detectedSelector.TopLeftPosition.y = (detectedSelector.TopLeftPosition.y * pageView_scale);
            detectedSelector.TopRightPosition.x = (detectedSelector.TopRightPosition.x * pageView_scale);
            detectedSelector.TopRightPosition.y = (detectedSelector.TopRightPosition.y * pageView_scale);
            detectedSelector.BottomRightPosition.x = (detectedSelector.BottomRightPosition.x * pageView_scale);
            detectedSelector.BottomRightPosition.y = (detectedSelector.BottomRightPosition.y * pageView_scale );
            detectedSelector.BottomLeftPosition.x = (detectedSelector.BottomLeftPosition.x * pageView_scale);
            detectedSelector.BottomLeftPosition.y = (detectedSelector.BottomLeftPosition.y * pageView_scale );
        }
    }
    /**
     *  这个方法是放大的时候 用于对手指按下的位置进行比例缩小，这样是为了在保证选择文字的坐标在pdf文档原始状态下的对应关系
     */
    private void miniDetectPoint(ShowChar detectedSelector) {
        // Inverse of scaleDetectPoint and also in place. pageView_scale must not be zero; float
        // division by zero would give infinite or NaN coordinates.
        if(detectedSelector != null) {
            detectedSelector.TopLeftPosition.x = (detectedSelector.TopLeftPosition.x /pageView_scale);
            detectedSelector.TopLeftPosition.y = (detectedSelector.TopLeftPosition.y/pageView_scale);
            detectedSelector.TopRightPosition.x = (detectedSelector.TopRightPosition.x /pageView_scale);
            detectedSelector.TopRightPosition.y = (detectedSelector.TopRightPosition.y /pageView_scale);
            detectedSelector.BottomRightPosition.x = (detectedSelector.BottomRightPosition.x /pageView_scale);
            detectedSelector.BottomRightPosition.y = (detectedSelector.BottomRightPosition.y /pageView_scale);
            detectedSelector.BottomLeftPosition.x = (detectedSelector.BottomLeftPosition.x /pageView_scale);
            detectedSelector.BottomLeftPosition.y = (detectedSelector.BottomLeftPosition.y /pageView_scale);
        }
    }

    /**
     * Takes unscaled page coordinates and returns a clone or null. Lines whose bottom lies above
     * the point are skipped, and the last of them is remembered. The first row below the point is
     * scanned, together with any following line whose bottom is within textHeight/3 of the
     * previous one, for a character whose x range holds the point or the character after a gap
     * containing it. With move set, misses fall back to the end of that row or to a character of
     * the line above.
     */
    private  ShowChar detectPressShowChar(float point_x, float point_y,boolean move) {
        ShowLine lastDetectShowLine = new ShowLine();
        ShowLine detectShowLine = null;
        ShowChar lastShowChar = null;
        KMLogger.d(TAG,"move down_X2:" + point_x + ",down_Y2:" + point_y);
        int line_count = 0;
        for (ShowLine tempLine : mLinseData) {
            // textHeight changes only when a line's height differs from it by at least a third of
            // that height. Example: starting from 0, a 12-high line sets 12; a 13-high line keeps
            // 12 (1 < 4.33); a 20-high line sets 20 (8 >= 6.67).
            if (Math.abs(textHeight - (tempLine.LineBottom - tempLine.LineTop)) >= ((tempLine.LineBottom - tempLine.LineTop)/3)) {
                textHeight = (tempLine.LineBottom - tempLine.LineTop);
            }
            if (point_y > tempLine.LineBottom) {
                line_count ++;
                KMLogger.d(TAG, "search line [ " + (line_count - 1) + " ] bottom :" + tempLine.LineBottom+", l.data="+tempLine.getLineData());
                detectShowLine = tempLine;
                continue;
            }
            // The first scanned line is compared against a fresh ShowLine, so this test sends it
            // to the else branch; later lines are compared with the previous scanned line.
            if(lastDetectShowLine !=null && lastDetectShowLine.LineBottom !=0) {
                KMLogger.d(TAG, "lastDetectShowLine bottom:" + lastDetectShowLine.LineBottom + ", ");
                // Bottoms close enough count as one visual row. With textHeight 12 the tolerance
                // is 4, so bottoms 100 and 103 are one row and 100 and 115 are not.
                if ((int) Math.abs(lastDetectShowLine.LineBottom - tempLine.LineBottom) <= textHeight / 3) {
                    line_count++;
                    KMLogger.d(TAG, "countinue search line [ " + (line_count - 1) + " ] bottom :" + tempLine.LineBottom);
                } else {
                    ShowWord lastWord = lastDetectShowLine.characterArr.get(lastDetectShowLine.characterArr.size() - 1);
                    ShowChar lastchar = lastWord.WordData.get(lastWord.WordData.size() - 1);
                    // When dragging past the end of the last scanned row, that row's last
                    // character is returned so the handle snaps to the line end.
                    if(point_x>=lastchar.BottomRightPosition.x && move) {
                        ShowChar temSc = lastchar.clone();
                        KMLogger.d(TAG, "This line 's last char is:" + lastchar.character);
                        return temSc;
                    }
                    break;
                }
            }else{
                line_count ++;
                KMLogger.d(TAG, "countinue search line [ " + (line_count - 1) + " ] bottom :" + tempLine.LineBottom);
            }


            for (ShowWord tempWord : tempLine.characterArr) {
                // Reset for each word, so the gap test only matches between two characters of the
                // same word; a fresh ShowChar is skipped when its BottomRightPosition is null.
                ShowChar lastDetectShowChar = new ShowChar();
                for (ShowChar tempChar : tempWord.WordData) {
                    if(point_x >= tempChar.BottomLeftPosition.x && point_x <= tempChar.BottomRightPosition.x && tempChar.BottomRightPosition.y > point_y){
                        KMLogger.e(TAG,"detect char "+tempChar);
                        lastShowChar = tempChar.clone();
                        return lastShowChar;
                    }else if(lastDetectShowChar != null && lastDetectShowChar.BottomRightPosition!=null && point_x >= lastDetectShowChar.BottomRightPosition.x && point_x <= tempChar.BottomLeftPosition.x && lastDetectShowChar.BottomRightPosition.y >= point_y && tempChar.BottomRightPosition.y >= point_y){
                        KMLogger.d(TAG,"half text height = "+textHeight/2);
                        KMLogger.e(TAG,"the char between :"+ lastDetectShowChar.character +" and "+tempChar.character+" ,lastShowChar.y = "+lastDetectShowChar.BottomRightPosition.y);
                        lastShowChar = tempChar.clone();
                        return lastShowChar;
                    }else{
                        KMLogger.d(TAG,"not match char "+tempChar);
                    }
                    lastDetectShowChar = tempChar;
                }
            }
            lastDetectShowLine = tempLine;
        }
        // Dragging below the page's last line, or into space under a line with no row below it,
        // picks the last character of the nearest line above whose left edge is left of the
        // finger. It returns null if that line's first character already lies to the right.
        if(detectShowLine!=null && move==true){
            for (ShowWord tempWord : detectShowLine.characterArr) {
                for (ShowChar tempChar : tempWord.WordData) {
                    if(tempChar.BottomLeftPosition.x<point_x){
                        lastShowChar = tempChar.clone();
                        continue;
                    }
                    return lastShowChar;
                }
            }
        }
        return lastShowChar;
    }

    /**
     * Same row search as detectPressShowChar, but textHeight is set to each line's own height and
     * no y test is made inside the row. A word matches when the x falls inside it or in the gap
     * after the previous word, and the original word from mLinseData is returned, not a copy.
     */
    private ShowWord detectPressShowWord(float point_x, float point_y) {
        ShowLine lastDetectShowLine = new ShowLine();
        int line_count = 0;
        for (ShowLine tempLine : mLinseData) {
            ShowWord lastDetectShowWord = new ShowWord();
            textHeight = (tempLine.LineBottom - tempLine.LineTop);
            if (point_y > tempLine.LineBottom) {
                KMLogger.d(TAG, "Select Word search line [ " + line_count + " ] bottom :" + tempLine.LineBottom);
                line_count ++;

                continue;
            }
            if(lastDetectShowLine !=null && lastDetectShowLine.LineBottom !=0) {
                KMLogger.d(TAG, "Select Word lastDetectShowLine bottom:" + lastDetectShowLine.LineBottom + ", ");
                if ((int) Math.abs(lastDetectShowLine.LineBottom - tempLine.LineBottom) > textHeight / 3) {
                    break;
                }
            }

            for (ShowWord tempWord : tempLine.characterArr) {
                // Words reporting isChinese() are never returned; they still become
                // lastDetectShowWord, so a gap after one can select the next word.
                if(tempWord.isChinese()){
                    KMLogger.d(TAG,"this word is not English ,first char ="+tempWord.WordData);
                }else {
                    if (point_x >= tempWord.wordLeft && point_x <= tempWord.wordRight) {
                        KMLogger.e(TAG, "Select Word detect w " + tempWord + ", wordTop=" + tempWord.wordTop + ", wordLeft=" + tempWord.wordLeft + "， wordRight=" + tempWord.wordRight + ", wordBottom=" + tempWord.wordBottom);
                        return tempWord;
                    } else if (lastDetectShowWord != null && lastDetectShowWord.WordData != null && lastDetectShowWord.WordData.size() != 0 && point_x >= lastDetectShowWord.wordRight && point_x <= tempWord.wordLeft) {
                        KMLogger.e(TAG, "the word between :" + lastDetectShowWord.WordData + " and " + tempWord.WordData);
                        return tempWord;

                    }
                }
                lastDetectShowWord = tempWord;
            }
            lastDetectShowLine = tempLine;
        }
        return null;
    }


    /**
     * Only clears the press coordinates; the mode and the handle characters stay, so the selection
     * survives lifting the finger.
     */
    public  void release() {
        // 手势
        Down_X =-1;
        Down_Y = -1;
    }

    private void drawBorderPoint(Canvas canvas) {
        if(firstSelectShowChar!=null && lastSelectShowChar!=null){
            drawPoint(canvas);
        }
    }

    /**
     * The start circle sits textHeight above the first character's top, with a stem down to its
     * bottom-left; the end circle sits textHeight below the last character's bottom, with a stem
     * up to its top-right. These positions match the upward and downward hit areas in
     * checkIfTrySelectMove. Example: top 400, textHeight 12 and textViewTop 364 put the start
     * circle at canvas y 24.
     */
    private  void drawPoint(Canvas canvas) {
        //左上
        float tempTextHeight = textHeight;
        canvas.drawCircle(firstSelectShowChar.TopLeftPosition.x, firstSelectShowChar.TopLeftPosition.y - tempTextHeight- textViewTop, borderPointradius, mBorderPointPaint);
        //右下
        canvas.drawCircle(lastSelectShowChar.BottomRightPosition.x,  lastSelectShowChar.BottomRightPosition.y + tempTextHeight - textViewTop, borderPointradius, mBorderPointPaint);
        //左上连接线
        canvas.drawLine(firstSelectShowChar.TopLeftPosition.x,  (firstSelectShowChar.TopLeftPosition.y - tempTextHeight)- textViewTop,firstSelectShowChar.BottomLeftPosition.x,  (firstSelectShowChar.BottomLeftPosition.y) - textViewTop, mBorderPointPaint);
        //右下连接线
        canvas.drawLine(lastSelectShowChar.BottomRightPosition.x,  (lastSelectShowChar.BottomRightPosition.y + tempTextHeight) - textViewTop,lastSelectShowChar.TopRightPosition.x,  lastSelectShowChar.TopRightPosition.y - textViewTop, mBorderPointPaint);
    }

    /**
     * 设置放大镜区域
     * @param top
     * @param left
     * @param bottom
     * @param right
     * @param charWidth
     */
    private void setMagnifierArea(int top,int left,int bottom, int right, int charWidth ){
        // Positive parent offsets are dropped, and parentTop is also dropped at minimum zoom, so
        // only negative offsets shift the box. Each side is padded by 3 * charWidth * scale.
        // Example: left 100, right 110, charWidth 8, scale 2, parentLeft -20 give left 32 and
        // right 138.
        if (parentTop > 0|| isMinimumSize) parentTop = 0;
        if (parentLeft > 0) parentLeft = 0;
        float base = 3 * charWidth;
        mMagnifierBox = new Rect((int) (left + parentLeft - base*pageView_scale), top + parentTop, (int) (right + parentLeft + base*pageView_scale), bottom + parentTop);
    }

    /**
     * 获得放大镜区域
     * @param width
     * @param height
     * @return
     */
    public Rect getMagnifierArea(int width,int height) {
        // Clamps to 0..width and 0..height by changing the stored box itself, so later calls start
        // from the already clamped values. Returns null until a drag has set the box, and again
        // after a Normal-mode press clears it.
        if(mMagnifierBox!=null) {
            mMagnifierBox.left = mMagnifierBox.left < 0 ? 0 : mMagnifierBox.left;
            mMagnifierBox.top = mMagnifierBox.top >= 0 ? mMagnifierBox.top : 0;

            mMagnifierBox.right = mMagnifierBox.right < width ? mMagnifierBox.right : width;
            mMagnifierBox.bottom = mMagnifierBox.bottom < height ? mMagnifierBox.bottom : height;
        }
        return mMagnifierBox;
    }

    /**
     * 释放放大镜区域
     */
    private void releaseMagnifierArea(){
        // Called from the Normal-mode down handler, so a fresh gesture starts without a magnifier
        // box.
        mMagnifierBox= null;
    }

    public void setParentLeft(int left){
        // Read only by setMagnifierArea, so it affects the box computed on the next drag step.
        parentLeft = left;
    }

    public void setParentTop(int top){
        // Like parentLeft, consumed by setMagnifierArea; it is ignored while the minimum-size flag
        // is set.
        parentTop = top;
    }

    public void setMinimunSize(boolean isMiniSize){
        // When true, setMagnifierArea ignores parentTop and keeps the box at the character's own
        // vertical position.
        this.isMinimumSize = isMiniSize;
    }
}
