/*
 * Shows an editable straight line or arrow annotation as a view whose bounds wrap two square drag
 * handles placed just past the line's ends. The geometry is kept in view-local coordinates
 * (pointO, pointX, startTouchNode, endTouchNode) plus a parent offset layoutX/layoutY. Each
 * handle's centre sits TOUCHBOUND/2 beyond its endpoint along the line. A touch-down picks a
 * handle, the line or nothing, and each move either shifts the offset or drags one handle and
 * rebuilds the other handle and the dragged endpoint. requestLayout then runs the overridden
 * layout, which derives the view bounds from the offset and the handles, and draw paints the
 * handle dots, dashed connectors and the line or arrow.
 */
package com.briribex.kmpdfkit.annotation.shape.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briribex.kmpdfkit.annotation.AnnotationView;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

public class KMPDFLineAnnotView extends View implements AnnotationView {

    public enum Shape {
        LINE,
        ARROW,
    }

    private static final String TAG = "KMPDFLineAnnotView";

    /**
     * Side of the square touch area around each handle; a handle centre sits half of it beyond its
     * line endpoint, which is why TOUCHBOUND * 0.5f recurs throughout the geometry.
     */
    private static final float TOUCHBOUND = KMScreenUtil.dp2px(20);

    /**
     * Radius of the filled dot drawn at each handle centre.
     */
    private static final float NODERADIO = KMScreenUtil.dp2px(3.3f);

    private Touch touchMode; // 触控类型 起点/终点/线条/空
    /**
     * Stays -1 until setModifyIndex assigns an index.
     */
    private int modifyIndex = -1;

    private float oldX; // 记录旧坐标(x)
    private float oldY; // 记录旧坐标(y)

    private float translateX; // 用户移动距离(x)
    private float translateY; // 用户移动距离(y)

    private float move_PointToLineLength; // 用户移动线条时，点距离线条长度，低于此长度才能移动

    private String content;
    private int nodeLineColor = Config.annotViewFrameLineColor;
    private float nodeLineWidth;

    private int lineColor;
    private int lineAlpha;
    private float lineWidth;
    private Shape shape;
    /**
     * Used only to build the initial horizontal line; setLinePosition and drags replace that
     * geometry.
     */
    private float lineLength;

    /** Trangle */
    private float trangleLength; // 箭头三角形长度
    /** Trangle */

    // 当前View在父容器左上角的坐标系里，原点的位置
    private float layoutX; // View坐标(x)
    private float layoutY; // View坐标(y)

    /**
     * Parent-coordinate bounds from the last layout() call, returned by getViewLayoutRectF; all 0
     * before the first layout.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    private Paint nodeLinePaint;
    private Paint nodePaint;

    private Paint linePaint;

    /** Trangle */
    private Paint tranglePaint;
    /** Trangle */

    private PointF pointO; // 起点
    private PointF pointX; // 终点(x)

    /**
     * Handle squares in view-local coordinates; their union sets the view size, and after a handle
     * drag the smaller left and smaller top are shifted back to 0.
     */
    private RectF startTouchNode; // 触控区域(起点)
    private RectF endTouchNode; // 触控区域(终点)

    private Status status;

    public KMPDFLineAnnotView(Context context) {
        this(context, null);
    }

    public KMPDFLineAnnotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFLineAnnotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        modifyIndex = -1;
        content = "";
        nodeLineColor = Config.annotViewFrameLineColor;
        nodeLineWidth = KMScreenUtil.dp2px(0.6f);

        lineColor = Color.RED;
        lineWidth = KMScreenUtil.dp2px(1.6f);
        shape = Shape.LINE;
        touchMode = Touch.NULL;
        move_PointToLineLength = KMScreenUtil.dp2px(16.6f);
        lineLength = KMScreenUtil.dp2px(33.3f);

        pointO = new PointF();
        pointX = new PointF();

        status = Status.UNSAVE;

        /** Trangle */
        trangleLength = lineWidth * 1.414f + 12.726f;
        /** Trangle */

        initPaint();
        initLine();
        initTouchBound();
    }

    /**
     * Matches initLine: the start square spans 0..TOUCHBOUND, so its centre lies TOUCHBOUND/2
     * before pointO.x = TOUCHBOUND, and the end square's centre lies TOUCHBOUND/2 past pointX.x =
     * TOUCHBOUND + lineLength.
     */
    private void initTouchBound() {
        startTouchNode = new RectF(0, 0, TOUCHBOUND, TOUCHBOUND);
        endTouchNode = new RectF(TOUCHBOUND + lineLength, 0, TOUCHBOUND * 2 + lineLength, TOUCHBOUND);
    }

    private void initLine() {
        pointO.x = TOUCHBOUND;
        pointO.y = TOUCHBOUND * 0.5f;

        pointX.x = pointO.x + lineLength;
        pointX.y = pointO.y;
    }

    private void initPaint() {
        nodeLinePaint = new Paint();
        nodeLinePaint.setAntiAlias(true);
        nodeLinePaint.setStyle(Paint.Style.STROKE);
        nodeLinePaint.setColor(nodeLineColor);
        nodeLinePaint.setStrokeWidth(nodeLineWidth);

        // Dash pattern of 6 on, 4 off for the connectors between each handle dot and its line
        // endpoint.
        nodeLinePaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));

        nodePaint = new Paint();
        nodePaint.setAntiAlias(true);
        nodePaint.setStyle(Paint.Style.STROKE);
        nodePaint.setColor(nodeLineColor);
        // This later FILL setting replaces the STROKE above, so handle dots are solid.
        nodePaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        // FILL only matters for the arrowhead path, which drawTrangle paints with this same paint;
        // Canvas.drawLine ignores the style.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);

        /** Trangle */
        tranglePaint = new Paint();
        tranglePaint.setAntiAlias(true);
        tranglePaint.setColor(lineColor);
        tranglePaint.setStyle(Paint.Style.FILL);
        tranglePaint.setStrokeWidth(1f);
        /** Trangle */
    }

    @Override
    public void setLineColor(int color) {
        // Paint.setColor replaces the paint's alpha with the colour's own alpha byte, so lineAlpha
        // is applied again; lineAlpha is 0 until setLineAlpha runs, so calling this first leaves
        // the line fully transparent.
        lineColor = color;
        linePaint.setColor(lineColor);
        // 这里在直接设置一次透明度 防止透明度丢失
        linePaint.setAlpha(lineAlpha);
    }

    @Override
    public void setLineAlpha(int alpha) {
        lineAlpha = alpha;
        linePaint.setAlpha(lineAlpha);
    }

    @Override
    public void setLineWidth(float scale) {
        lineWidth = scale;
        linePaint.setStrokeWidth(lineWidth);
        // The arrowhead grows with the stroke: a width of 4 px gives 4 * 1.414 + 12.726 = 18.382
        // px.
        trangleLength = lineWidth * 1.414f + 12.726f;
    }

    /**
     * A line has no fill, so both fill setters do nothing and the fill getters below return 0.
     */
    @Override
    public void setFillColor(int color) {

    }

    @Override
    public void setFillAlpha(int alpha) {

    }

    @Override
    public int getLineColor() {
        return lineColor;
    }

    @Override
    public int getLineAlpha() {
        return lineAlpha;
    }

    @Override
    public int getFillColor() {
        return 0;
    }

    @Override
    public int getFillAlpha() {
        return 0;
    }

    @Override
    public float getLineSize() {
        return lineWidth;
    }

    @Override
    public int getModifyIndex() {
        return modifyIndex;
    }

    @Override
    public void setModifyIndex(int index) {
        modifyIndex = index;
    }

    public void setShapeMode(Shape shape) {
        this.shape = shape;
    }

    public Shape getShapeMode() {
        return shape;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Size hints are ignored; the geometry comes only from setLinePosition and drags.
     */
    @Override
    public void setDefaultDrawArea(float width, float height) {
    }

    /**
     * Takes the larger of the two directed spans so the result is right whichever handle is on the
     * left; handles at 0..20 and 120..140 give max(140 - 0, 20 - 120) = 140.
     */
    @Override
    public float getCurrentWidth() {
        return Math.max(
                endTouchNode.right - startTouchNode.left,
                startTouchNode.right - endTouchNode.left);
    }

    @Override
    public float getCurrentHeight() {
        return Math.max(
                endTouchNode.bottom - startTouchNode.top,
                startTouchNode.bottom - endTouchNode.top);
    }

    @Override
    public String getContent() {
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

    /**
     * Moves only the parent offset; the line and handles keep their local coordinates.
     */
    @Override
    public void setInitPosition(float x, float y) {
        layoutX = x;
        layoutY = y;
    }

    public float getLayoutX() {
        return layoutX;
    }

    public float getLayoutY() {
        return layoutY;
    }

    /**
     * Converts a line given in parent coordinates into local geometry; the ratio divides by the
     * start-end distance, so the two points need to differ.
     */
    public void setLinePosition(PointF start, PointF end) {

        float totalLength = calculateTowPointDistance(start, end);
        // Example with TOUCHBOUND 20, start (100,100), end (200,100): distance 100, ratio 1.1, so
        // A = (90,100) and B = (210,100) are the handle centres 10 px beyond each end.
        float lengthRatio = (TOUCHBOUND * 0.5f + totalLength) / totalLength;

        float AX = (start.x - end.x) * lengthRatio + end.x;
        float AY = (start.y - end.y) * lengthRatio + end.y;
        float BX = (end.x - start.x) * lengthRatio + start.x;
        float BY = (end.y - start.y) * lengthRatio + start.y;

        // 人为设定初始原点坐标
        layoutX = min(AX, BX) - TOUCHBOUND * 0.5f;
        layoutY = min(AY, BY) - TOUCHBOUND * 0.5f;

        pointO.x = start.x - layoutX;
        pointO.y = start.y - layoutY;

        pointX.x = end.x - layoutX;
        pointX.y = end.y - layoutY;

        startTouchNode = new RectF(
                AX - layoutX - TOUCHBOUND * 0.5f, AY - layoutY - TOUCHBOUND * 0.5f,
                AX - layoutX + TOUCHBOUND * 0.5f, AY - layoutY + TOUCHBOUND * 0.5f);
        endTouchNode = new RectF(
                BX - layoutX - TOUCHBOUND * 0.5f, BY - layoutY - TOUCHBOUND * 0.5f,
                BX - layoutX + TOUCHBOUND * 0.5f, BY - layoutY + TOUCHBOUND * 0.5f);
    }

    public RectF getViewLayoutRectF() {
        return new RectF(left, top, right, bottom);
    }

    /**
     * Returns copies in view-local coordinates; add layoutX/layoutY for parent coordinates.
     */
    public PointF getStartPoint() {
        PointF pointF = new PointF();
        pointF.x = pointO.x;
        pointF.y = pointO.y;
        return pointF;
    }

    public PointF getEndPoint() {
        PointF pointF = new PointF();
        pointF.x = pointX.x;
        pointF.y = pointX.y;
        return pointF;
    }

    private float calculateTowPointDistance(PointF pointO, PointF pointX) {
        double dx = (double) pointO.x - pointX.x;
        double dy = (double) pointO.y - pointX.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                judgeNode(event.getX(), event.getY());
                if (touchMode == Touch.NULL) {
                    // Returning false on ACTION_DOWN outside the handles and line leaves the
                    // gesture to the views beneath, and this view gets no further events from it.
                    return false;
                } else {
                    // Raw screen coordinates are used because the view itself moves during the
                    // drag, which would shift getX/getY under the finger.
                    oldX = event.getRawX();
                    oldY = event.getRawY();
                    return true;
                }

            case MotionEvent.ACTION_MOVE:
                if (touchMode != Touch.NULL) {
                    // Delta since the previous event, not since touch-down, because oldX/oldY are
                    // refreshed on each move.
                    translateX = event.getRawX() - oldX;
                    translateY = event.getRawY() - oldY;
                    oldX = event.getRawX();
                    oldY = event.getRawY();
                    calculateAreaRect();
                    // Leads to the overridden layout, which rebuilds the bounds from
                    // layoutX/layoutY and the handles.
                    requestLayout();
                }
                return true;

            case MotionEvent.ACTION_UP:

                return true;
        }
        return true;
    }

    /**
     * Handles are tested before the line, so where a handle and the line's band overlap the handle
     * wins.
     */
    private void judgeNode(float x, float y) {
        if (startTouchNode.contains(x, y)) {
            touchMode = Touch.STARTNODE;
        } else if (endTouchNode.contains(x, y)) {
            touchMode = Touch.ENDNODE;
        } else if (canMove(x, y)) {
            touchMode = Touch.LINE;
        } else {
            touchMode = Touch.NULL;
        }
    }

    /**
     * Measures the distance to the infinite line through both endpoints, not the segment, so
     * within the view's bounds a touch on the line's extension also counts; if the endpoints
     * coincide A and B are 0, d is NaN and the test fails.
     */
    private boolean canMove(float x, float y) {

        /**
         * Line through pointO (x0, y0) and pointX (x1, y1):
         * Ax + By + C = 0
         * A = y0 - y1
         * B = x1 - x0
         * C = x0 * y1 - x1 * y0
         * d = Math.abs((Ax + By + c)) / (Math.sqrt(A * A + B * B))
         */
        double A = (double) pointO.y - pointX.y;
        double B = (double) pointX.x - pointO.x;
        // Expands to x0*y1 - x1*y0 from the formula above, written using B.
        double C = pointX.x * ((double) pointX.y - pointO.y) - pointX.y * B;
        float d = (float) (Math.abs((A * x + B * y + C)) / (Math.sqrt(A * A + B * B)));

        return  d < move_PointToLineLength;
    }

    private void calculateAreaRect() {

        if (touchMode == Touch.STARTNODE) {
            calculateMoveStartNode();
        } else if (touchMode == Touch.ENDNODE) {
            calculateMoveEndNode();
        } else if (touchMode == Touch.LINE) {
            calculateMoveWholeView();
        }
    }

    /**
     * Only the offset changes; local geometry stays fixed, so layout just shifts the bounds.
     */
    private void calculateMoveWholeView() {
        layoutX += translateX;
        layoutY += translateY;
    }

    /**
     * Moves the end handle by the drag delta while pointO stays put, then rebuilds the start
     * handle and pointX along the new direction and re-bases everything so the handles' smaller
     * left and top are 0.
     */
    private void calculateMoveEndNode() {

        translateRect(endTouchNode, translateX, translateY);

        double AX = endTouchNode.left + TOUCHBOUND * 0.5f;
        double AY = endTouchNode.top + TOUCHBOUND * 0.5f;
        double BX = pointO.x;
        double BY = pointO.y;

        float L = (float) Math.sqrt((AX- BX) * (AX - BX) + (AY - BY) * (AY - BY));

        // C lies TOUCHBOUND/2 beyond pointO on the far side from A, keeping the start handle
        // aligned with the new direction; with A = (140,10), pointO = (20,10) and TOUCHBOUND 20, L
        // = 120 and C = (10,10).
        double ratio1 = (TOUCHBOUND * 0.5f + L) / L;
        float CX = (float) ((BX - AX) * ratio1 + AX);
        float CY = (float) ((BY - AY) * ratio1 + AY);
        startTouchNode.left = CX - TOUCHBOUND * 0.5f;
        startTouchNode.right = CX + TOUCHBOUND * 0.5f;
        startTouchNode.top = CY - TOUCHBOUND * 0.5f;
        startTouchNode.bottom = CY + TOUCHBOUND * 0.5f;

        // Places pointX TOUCHBOUND/2 short of the new handle centre, back toward pointO; in the
        // example, pointX = (130,10).
        float ratio2 = (L - TOUCHBOUND * 0.5f) / L;
        pointX.x = (float) (BX + (AX - BX) * ratio2);
        pointX.y = (float) (BY + (AY - BY) * ratio2);

        // If the handle was dragged above or left of 0, these minima are negative; shifting the
        // local geometry by their negation and adding them to layoutX/layoutY keeps every point's
        // parent position unchanged.
        float adjustX = min(startTouchNode.left, endTouchNode.left);
        float adjustY = min(startTouchNode.top, endTouchNode.top);
        translateRect(startTouchNode, -adjustX, -adjustY);
        translateRect(endTouchNode, -adjustX, -adjustY);

        translatePoint(pointO, -adjustX, -adjustY);
        translatePoint(pointX, -adjustX, -adjustY);

        layoutX += adjustX;
        layoutY += adjustY;
    }

    /**
     * Mirror of calculateMoveEndNode with the roles swapped: pointX stays fixed, and the end
     * handle and pointO are rebuilt from the dragged start handle.
     */
    private void calculateMoveStartNode() {

        translateRect(startTouchNode, translateX, translateY);

        double AX = startTouchNode.left + TOUCHBOUND * 0.5f;
        double AY = startTouchNode.top + TOUCHBOUND * 0.5f;
        double BX = pointX.x;
        double BY = pointX.y;

        float L = (float) Math.sqrt((AX- BX) * (AX - BX) + (AY - BY) * (AY - BY));

        double ratio1 = (TOUCHBOUND * 0.5f + L) / L;
        float CX = (float) ((BX - AX) * ratio1 + AX);
        float CY = (float) ((BY - AY) * ratio1 + AY);
        endTouchNode.left = CX - TOUCHBOUND * 0.5f;
        endTouchNode.right = CX + TOUCHBOUND * 0.5f;
        endTouchNode.top = CY - TOUCHBOUND * 0.5f;
        endTouchNode.bottom = CY + TOUCHBOUND * 0.5f;

        float ratio2 = (L - TOUCHBOUND * 0.5f) / L;
        pointO.x = (float) (BX + (AX - BX) * ratio2);
        pointO.y = (float) (BY + (AY - BY) * ratio2);

        float adjustX = min(startTouchNode.left, endTouchNode.left);
        float adjustY = min(startTouchNode.top, endTouchNode.top);
        translateRect(startTouchNode, -adjustX, -adjustY);
        translateRect(endTouchNode, -adjustX, -adjustY);

        translatePoint(pointO, -adjustX, -adjustY);
        translatePoint(pointX, -adjustX, -adjustY);

        layoutX += adjustX;
        layoutY += adjustY;

    }

    private void translateRect(RectF rectF, float xSpan, float ySpan) {
        if (rectF == null) {
            return;
        }
        rectF.left += xSpan;
        rectF.top += ySpan;
        rectF.right += xSpan;
        rectF.bottom += ySpan;
    }

    private void translatePoint(PointF pointF, float translateX, float translateY) {
        if (pointF == null) {
            return;
        }
        pointF.x += translateX;
        pointF.y += translateY;
    }

    @Override
    public void layout(int l, int t, int r, int b) {

        // The parent's l, t, r and b are ignored; the bounds are the union of both handle squares
        // offset by layoutX/layoutY.
        left = layoutX + min(startTouchNode.left, endTouchNode.left);
        right = layoutX + max(startTouchNode.right, endTouchNode.right);

        top = layoutY + min(startTouchNode.top, endTouchNode.top);
        bottom = layoutY + max(startTouchNode.bottom, endTouchNode.bottom);

        // The float bounds are truncated to int here, while the fields keep the exact values.
        super.layout((int) left, (int) top, (int) right, (int) bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        drawNodeAndStroke(canvas);

        // Handles and connectors are painted first, so the line or arrow is drawn over them.
        if (shape == Shape.ARROW) {
            drawArrowLine(canvas);
            drawTrangle(canvas);
        } else {
            drawLine(canvas);
        }

    }

    private void drawArrowLine(Canvas canvas) {
        canvas.save();

        // Divides by this length to get the unit direction (x, y) from pointO to pointX.
        float length = (float) Math.sqrt((pointX.x - pointO.x)  * (pointX.x - pointO.x) + (pointX.y - pointO.y) * (pointX.y - pointO.y));

        float y = ((pointX.y - pointO.y)) / length;
        float x = (pointX.x - pointO.x) / length;

        // The arrowhead's wings are at 45 degrees, so its half-width equals the distance back from
        // the tip; stopping the stroke lineWidth/2 short lets its square end fit inside the head.
        canvas.drawLine(
                pointO.x,
                pointO.y,
                pointX.x - lineWidth * 0.5f * x,
                pointX.y - lineWidth * 0.5f * y,
                linePaint)
        ;
        canvas.restore();
    }

    private void drawTrangle(Canvas canvas) {

        canvas.save();

        float x1 = pointO.x;
        float y1 = pointO.y;
        float x2 = pointX.x;
        float y2 = pointX.y;

        // atan only returns angles between -90 and 90 degrees, so the x2 >= x1 test chooses
        // whether the wings go back toward pointO by subtracting or adding.
        double lineAngleFromAxis = Math.atan((y2 - y1) / (x2 - x1));
        // The wings sit 45 degrees to either side of the line, trangleLength long, reaching back
        // from the tip at pointX.
        double angleA = lineAngleFromAxis - Math.PI / 4; // 45度
        double angleB = lineAngleFromAxis + Math.PI / 4; // 45度

        // For pointO (20,10) and pointX (120,10) the angle is 0, giving wing ends at 120 - 0.707L
        // with y 10 ± 0.707L. When x2 equals x1 but y2 differs, the float division gives infinity
        // and atan returns ±90 degrees, so vertical lines still get a head.
        float XA = (float) ((x2 >= x1 ? (x2 - trangleLength * Math.cos(angleA)) : (x2 + trangleLength * Math.cos(angleA))));
        float YA = (float) ((x2 >= x1 ? (y2 - trangleLength * Math.sin(angleA)) : (y2 + trangleLength * Math.sin(angleA))));
        float XB = (float) ((x2 >= x1 ? (x2 - trangleLength * Math.cos(angleB)) : (x2 + trangleLength * Math.cos(angleB))));
        float YB = (float) ((x2 >= x1 ? (y2 - trangleLength * Math.sin(angleB)) : (y2 + trangleLength * Math.sin(angleB))));

        Path path = new Path();
        path.moveTo(XA, YA);
        path.lineTo(XB, YB);
        path.lineTo(x2, y2);
        path.close();

        // The head uses linePaint, so it shares the line's colour and alpha and is filled.
        canvas.drawPath(path, linePaint);

        canvas.restore();
    }

    private void drawLine(Canvas canvas) {
        canvas.save();
        canvas.drawLine(pointO.x, pointO.y, pointX.x, pointX.y, linePaint);
        canvas.restore();
    }

    private void drawNodeAndStroke(Canvas canvas) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        canvas.save();
        // Dot centres are the square centres; the connectors bridge the TOUCHBOUND/2 gap between
        // each dot and its line endpoint.
        float cx = startTouchNode.left + TOUCHBOUND * 0.5f;
        float cy = startTouchNode.top + TOUCHBOUND * 0.5f;
        canvas.drawCircle(cx, cy, NODERADIO, nodePaint);
        float cxEnd = endTouchNode.left + TOUCHBOUND * 0.5f;
        float cyEnd = endTouchNode.top + TOUCHBOUND * 0.5f;
        canvas.drawCircle(cxEnd, cyEnd, NODERADIO, nodePaint);
        canvas.drawLine(cx, cy, pointO.x, pointO.y, nodeLinePaint);
        canvas.drawLine(pointX.x, pointX.y, cxEnd, cyEnd, nodeLinePaint);
        canvas.restore();
    }

    private float max(float a, float b) {
        return a > b ? a : b;
    }

    private float min(float a, float b) {
        return a < b ? a : b;
    }

    /**
     * Set on ACTION_DOWN by judgeNode and read on every move to choose which geometry the drag
     * changes.
     */
    enum Touch {
        STARTNODE,// 起点
        ENDNODE,  // 终点
        LINE,     // 整条线体
        NULL      // 空
    }
}
