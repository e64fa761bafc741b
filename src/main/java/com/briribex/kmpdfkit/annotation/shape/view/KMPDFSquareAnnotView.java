/*
 * Draws a rectangle annotation on top of a MoveableView: a filled body and then an outline, both
 * inset by TOUCHBOUNDS from each side of the extent given by the inherited currentL, currentT,
 * currentR and currentB. Outline colour, alpha and width live in this class's contentPaint, while
 * fill colour and alpha come from the inherited fillColor and fillAlpha and are copied into
 * fillPaint by the overriding setters.
 */
package com.briribex.kmpdfkit.annotation.shape.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

public class KMPDFSquareAnnotView extends MoveableView {

    private static final String TAG = "KMPDFSquareAnnotView";

    private Paint contentPaint;
    private Paint fillPaint;

    private int contentColor = Color.RED;
    private float lineWidth = KMScreenUtil.dp2px(0.6f);
    /**
     * Outline alpha, opaque by default.
     */
    private int alpha = 0xFF;

    public KMPDFSquareAnnotView(Context context) {
        this(context, null);
    }

    public KMPDFSquareAnnotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFSquareAnnotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * For fillPaint, the later FILL style replaces STROKE, so the body is painted solid.
     */
    @Override
    public void initPaint() {
        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setStyle(Paint.Style.STROKE);
        contentPaint.setColor(contentColor);
        contentPaint.setStrokeWidth(lineWidth);
        contentPaint.setAlpha(alpha);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(lineWidth);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(fillAlpha);
    }

    @Override
    public void setLineColor(int color) {
        // setColor replaces the paint's alpha with the colour's own alpha byte, so the stored
        // alpha is applied again.
        contentColor = color;
        contentPaint.setColor(contentColor);
        // 这里在直接设置一次透明度 防止透明度丢失
        contentPaint.setAlpha(alpha);
    }

    @Override
    public int getLineColor() {
        return contentColor;
    }

    @Override
    public void setFillColor(int color) {
        super.setFillColor(color);

        // fillAlpha is applied after setColor for the same reason as in setLineColor.
        fillPaint.setColor(fillColor);

        fillPaint.setAlpha(fillAlpha);
    }

    @Override
    public void setFillAlpha(int alpha) {
        super.setFillAlpha(alpha);
        fillPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    public void setLineAlpha(int alpha) {
        this.alpha = alpha;
        contentPaint.setAlpha(alpha);
    }

    @Override
    public void setLineWidth(float scale) {
        // The width is also kept in this class's field, which is what getLineSize reports.
        super.setLineWidth(scale);
        lineWidth = scale;
        contentPaint.setStrokeWidth(lineWidth);
    }

    @Override
    public int getContentAlpha() {
        return alpha;
    }

    @Override
    public float getLineSize() {
        return lineWidth;
    }

    @Override
    public void setDefaultDrawArea(float width, float height) {
        defaultWidth = width;
        defaultHeight = height;
        initTouchArea();
        setInitPosition(initX,initY);
    }

    @Override
    public float[] getCurrentDrawArea() {
        // Inner size without the handle margins: currentL 0, currentR 200 and TOUCHBOUNDS 20 give
        // a width of 160.
        return new float[]{currentR - currentL - TOUCHBOUNDS * 2, currentB - currentT - TOUCHBOUNDS * 2};
    }

    @Override
    public RectF getCurrentArea() {
        return new RectF(
                currentL + TOUCHBOUNDS,
                currentT + TOUCHBOUNDS,
                currentR - TOUCHBOUNDS,
                currentB - TOUCHBOUNDS);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawContent(canvas);
    }

    /**
     * The fill is drawn before the outline so the outline stays visible on top; with currentL 0,
     * currentR 200 and TOUCHBOUNDS 20, both span x from 20 to 180 in local coordinates.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();
        float l = TOUCHBOUNDS;
        float r = currentR - currentL - TOUCHBOUNDS;
        float t = TOUCHBOUNDS;
        float b = currentB - currentT - TOUCHBOUNDS;
        canvas.drawRect(l, t, r, b, fillPaint);
        canvas.drawRect(l, t, r, b, contentPaint);
        canvas.restore();
    }

}
