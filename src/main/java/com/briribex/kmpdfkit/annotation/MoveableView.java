/*
 * Draws a dashed frame that can be dragged and resized from its corners, as an Android view that
 * places itself. A touch down picks which corner square, if any, was hit. Each move stores the raw
 * screen delta and requests layout, and the layout override applies that delta to the float
 * bounds, either shifting the whole view or moving the grabbed edges. The corner squares are kept
 * in view-local coordinates and shift with the edges, and drawing uses them to place the frame and
 * the round handles. Fill color, fill alpha, content, modify index and status are only stored for
 * callers.
 */
package com.briribex.kmpdfkit.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

public class MoveableView extends View implements AnnotationView{
    private static final String TAG = "MoveableView";
    private static final int TAP_NULL = 0;
    private static final int LEFT_TOP = 1;
    private static final int RIGHT_TOP = 2;
    private static final int LEFT_BOTTOM = 3;
    private static final int RIGHT_BOTTOM = 4;
    private float oldX;
    private float oldY;
    private int lineColor = Config.annotViewFrameLineColor;
    /**
     * Side of each square corner touch area; the frame is inset by half of it, so the view is two
     * of these wider and taller than the frame interior.
     */
    public static final float TOUCHBOUNDS = KMScreenUtil.dp2px(20);

    /**
     * Radius of the drawn corner handles.
     */
    private float RADIO = KMScreenUtil.dp2px(3.3f);

    /**
     * View bounds in parent coordinates, kept as floats so small drag deltas add up before layout
     * truncates them to ints.
     */
    protected float currentL, currentR, currentT, currentB;
    /**
     * Smallest frame interior a corner drag may leave; layout refuses any edge move that would go
     * below this plus two touch areas.
     */
    private float mMinWidth = KMScreenUtil.dp2px(1.6f), mMinHeight = KMScreenUtil.dp2px(1.6f);
    /**
     * Raw-pixel delta of the last move event, consumed by layout and cleared on up or cancel.
     */
    private float translateX = 0, translateY = 0;
    /**
     * Corner grabbed on the last touch down, or TAP_NULL for a whole-view move.
     */
    private int tapNodeIndex = TAP_NULL;
    /**
     * Corner hit areas in view-local coordinates; the left and top ones stay at the origin, and
     * the right and bottom ones are shifted by the frame interior size.
     */
    private RectF leftTopRectF, rightTopRectF, leftBottomRectF, rightBottomRectF;
    protected float initX = 0f;
    protected float initY = 0f;
    private Paint linePaint;
    /**
     * 设置适合的边框
     */
    protected float defaultWidth = KMScreenUtil.dp2px(33.3f);
    protected float defaultHeight = KMScreenUtil.dp2px(33.3f);
    private Paint nodePaint;
    private String content = "";

    protected int fillColor = 0xff888888;
    protected int fillAlpha = 255;
    /**
     * Stays -1 until a caller sets an index.
     */
    private int modifyIndex = -1;
    private AnnotationView.Status status = AnnotationView.Status.UNSAVE;
    /**
     * When false, every touch moves the whole view and no corner resize happens.
     */
    protected boolean isScaleable = true;

    public MoveableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MoveableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveableView(Context context) {
        this(context,null);
    }

    /*
    * 设置边框线颜色
    */
    @Override
    public void  setLineColor(int lineColor){
        this.lineColor=lineColor;
    }
    /*
    * 设置Alpha
    */
    @Override
    public void setLineAlpha(int alpha) {
    }
    /*
    * 获取Alpha
    */
    @Override
    public int getLineAlpha() {
        return 0;
    }

    /*
     * 设置图形透明度
     */
    @Override
    public void setFillAlpha(int alpha){
        this.fillAlpha=alpha;
    }

    @Override
    public void setContent(String text) {
        this.content=text;
    }

    @Override
    public void setModifyIndex(int index) {
        this.modifyIndex=index;
    }

    @Override
    public void setFillColor(int color){
        this.fillColor=color;
    }

    @Override
    public int getFillColor(){
        return fillColor;
    }

    @Override
    public int getFillAlpha(){
        return fillAlpha;
    }

    @Override
    public int getModifyIndex(){
        return modifyIndex;
    }

    @Override
    public String getContent(){
        return content;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void setStatus(Status status) {
        this.status = status;
    }
    /*
     * 获取图形透明度
     */
    public int getContentAlpha(){
        return 0;
    }
    /*
    * 获取边框线颜色
    */
    @Override
    public int getLineColor() {
        return 0;
    }

    /*
    * 获取当前矩形区域宽
    */
    @Override
    public float getCurrentWidth() {
        return  currentR-currentL;
    }

    /*
    * 获取当前矩形区域高
    */
    @Override
    public float getCurrentHeight() {
        return currentB-currentT;
    }
    /*
    * 获取当前矩形区域
    */
    public RectF getCurrentArea() {
        return null;
    }

    private void initView() {
        //初始化画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        // Dashes of 6 px with 4 px gaps for the frame outline.
        linePaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
        //绘制节点的画笔
        nodePaint = new Paint();
        nodePaint.setAntiAlias(true);
        nodePaint.setStyle(Paint.Style.STROKE);
        nodePaint.setColor(lineColor);
        // This later style replaces STROKE, so the handles draw as filled dots.
        nodePaint.setStyle(Paint.Style.FILL);

        //初始化四个不同的触摸区域
        initTouchArea();
    }

    protected void initPaint() {

    }

    protected void initTouchArea() {
        //初始化四个不同的触摸区域
        leftTopRectF = new RectF(0, 0, TOUCHBOUNDS, TOUCHBOUNDS);
        rightTopRectF = new RectF(TOUCHBOUNDS, 0, TOUCHBOUNDS * 2, TOUCHBOUNDS);
        leftBottomRectF = new RectF(0, TOUCHBOUNDS, TOUCHBOUNDS, TOUCHBOUNDS * 2);
        rightBottomRectF = new RectF(TOUCHBOUNDS, TOUCHBOUNDS, TOUCHBOUNDS * 2, TOUCHBOUNDS * 2);
    }

    /*
	 * 设置触摸点的范围同时也设置离边框的距离
	 */
    private void setBounds(float w, float h) {
        // Offsets are added, not assigned, so w and h are relative. With TOUCHBOUNDS 60 and w 100,
        // rightTopRectF goes from 60..120 to 160..220 horizontally.
        rightTopRectF.left += w;
        rightTopRectF.right += w;

        leftBottomRectF.top += h;
        leftBottomRectF.bottom += h;

        rightBottomRectF.left += w;
        rightBottomRectF.right += w;
        rightBottomRectF.top += h;
        rightBottomRectF.bottom += h;
    }

    /*
	 * 当前绘制笔迹大小的位置
	 */
    public float[] getCurrentDrawArea() {
        return null;
    }

    /*
	 * 设置默认绘制的区域大小
	 */
    @Override
    public void setDefaultDrawArea(float width, float height) {
        // Setting a size restarts the frame at initX/initY and drops its current position.
        defaultWidth = width;
        defaultHeight = height;

        currentL = initX;
        // With TOUCHBOUNDS 60 and a width of 100, currentR = initX + 220: one touch area on each
        // side plus the interior.
        currentR = currentL + TOUCHBOUNDS * 2 + defaultWidth;
        currentT = initY;
        currentB = currentT + TOUCHBOUNDS * 2 + defaultHeight;
        // The reset must come before setBounds, because setBounds adds to the current offsets and
        // repeated calls would stack.
        initTouchArea();
        setBounds(defaultWidth, defaultHeight);
    }

    @Override
    public void setInitPosition(float x, float y) {
        // Also rebuilds the bounds from the default size, dropping any resize done by dragging.
        initX = x;
        initY = y;
        currentL = initX;
        currentR = currentL + TOUCHBOUNDS * 2 + defaultWidth;
        currentT = initY;
        currentB = currentT + TOUCHBOUNDS * 2 + defaultHeight;
        initTouchArea();
        setBounds(defaultWidth, defaultHeight);
    }

    @Override
    public float getLineSize() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner hit test uses view-local coordinates, the same space as the hit
                // rectangles.
                tapOnNode(event.getX(), event.getY());
                // Raw screen coordinates are tracked because the view moves under the finger,
                // which would shift local coordinates between events.
                oldX = event.getRawX();
                oldY = event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the delta keeps later layout passes from applying the last move again.
                translateX = 0;
                translateY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                translateX = event.getRawX() - oldX;
                translateY = event.getRawY() - oldY;
                oldX = event.getRawX();
                oldY = event.getRawY();
                // The new bounds are applied in layout, not here.
                requestLayout();
                break;
        }
        // Consumes every event so the view keeps getting the move and up events.
        return true;
    }

    private void tapOnNode(float x, float y) {
        if (isScaleable) {
            // The first matching square wins; a point outside all four means a whole-view move.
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
        } else {
            tapNodeIndex = TAP_NULL;
        }
    }

    /*
     * 布局
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        // The parent's l, t, r, b are ignored; the bounds come from currentL..currentB plus the
        // pending delta.
        switch (tapNodeIndex) {
            case TAP_NULL:
                // A move keeps the size, so the corner squares need no change.
                currentL += translateX;
                currentT += translateY;
                currentR += translateX;
                currentB += translateY;
                break;
            case LEFT_TOP:
                // An edge moves only if the new size stays above two touch areas plus the minimum;
                // otherwise that axis ignores the delta. Dragging LEFT_TOP right by 10 adds 10 to
                // currentL, and setBounds(-10, 0) pulls the right squares 10 px left locally,
                // keeping them at the right edge.
                if ((currentR - currentL - translateX) > TOUCHBOUNDS * 2 + mMinWidth) {
                    currentL += translateX;
                    setBounds(-translateX, 0);
                }
                if ((currentB - currentT - translateY) > TOUCHBOUNDS * 2 + mMinHeight) {
                    currentT += translateY;
                    setBounds(0, -translateY);
                }
                break;
            case RIGHT_TOP:
                if ((currentB - currentT - translateY) > TOUCHBOUNDS * 2 + mMinWidth) {
                    currentT += translateY;
                    setBounds(0, -translateY);
                }
                if ((currentR - currentL + translateX) > TOUCHBOUNDS * 2 + mMinHeight) {
                    // Moving the right edge leaves the local origin in place, so the right squares
                    // shift by the same delta.
                    currentR += translateX;
                    setBounds(translateX, 0);
                }
                break;
            case LEFT_BOTTOM:
                if ((currentR - currentL - translateX) > TOUCHBOUNDS * 2 + mMinWidth) {
                    currentL += translateX;
                    setBounds(-translateX, 0);
                }
                if ((currentB - currentT + translateY) > TOUCHBOUNDS * 2 + mMinHeight) {
                    currentB += translateY;
                    setBounds(0, translateY);
                }
                break;
            case RIGHT_BOTTOM:
                if ((currentR - currentL + translateX) > TOUCHBOUNDS * 2 + mMinWidth) {
                    currentR += translateX;
                    setBounds(translateX, 0);
                }
                if ((currentB - currentT + translateY) > TOUCHBOUNDS * 2 + mMinHeight) {
                    currentB += translateY;
                    setBounds(0, translateY);
                }
                break;
            default:
                break;
        }
        // Float bounds are truncated to ints only here; the fields keep the fractions.
        super.layout((int) currentL, (int) currentT, (int) currentR, (int) currentB);
    }

    @Override
    public void draw(Canvas canvas) {
        // The frame and handles are painted after the view's own content, so they sit on top.
        super.draw(canvas);
        drawFrame(canvas);
        drawNode(canvas);
    }

    @Override
    public void setLineWidth(float width) {

    }

    /*
	 * 绘制矩形边框
	 */
    private void drawFrame(Canvas canvas) {
        canvas.save();
        // The frame runs through the centers of the corner squares, so each handle sits on a frame
        // corner.
        final float left = TOUCHBOUNDS / 2;
        final float right = rightTopRectF.left + TOUCHBOUNDS / 2;
        final float top = TOUCHBOUNDS / 2;
        final float bottom = leftBottomRectF.top + TOUCHBOUNDS / 2;
        canvas.drawRect(left, top, right, bottom, linePaint);
        canvas.restore();
    }

    /*
	 * 绘制四个节点
	 */
    private void drawNode(Canvas canvas) {
        canvas.save();
        // Each handle is centered in its touch square.
        canvas.drawCircle((leftTopRectF.left + TOUCHBOUNDS / 2), (leftTopRectF.top + TOUCHBOUNDS / 2), RADIO, nodePaint);
        canvas.drawCircle((rightTopRectF.left + TOUCHBOUNDS / 2), (rightTopRectF.top + TOUCHBOUNDS / 2), RADIO, nodePaint);
        canvas.drawCircle((leftBottomRectF.left + TOUCHBOUNDS / 2), (leftBottomRectF.top + TOUCHBOUNDS / 2), RADIO, nodePaint);
        canvas.drawCircle((rightBottomRectF.left + TOUCHBOUNDS / 2), (rightBottomRectF.top + TOUCHBOUNDS / 2), RADIO, nodePaint);
        canvas.restore();
    }
}
