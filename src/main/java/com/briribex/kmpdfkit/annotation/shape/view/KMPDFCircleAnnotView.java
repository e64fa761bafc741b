/*
 * Draws an ellipse being placed on a page as a filled oval with an outline, inside the frame that
 * MoveableView moves and resizes. Outline colour, alpha and width live in fields here, while fill
 * colour and alpha come from MoveableView's fields. Each setter updates both the field and the
 * matching Paint, and draw only reads the two paints.
 */
package com.briribex.kmpdfkit.annotation.shape.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * Ellipse being placed on a page, the round twin of KMPDFSquareAnnotView.
 */
public class KMPDFCircleAnnotView extends MoveableView {

    private Paint contentPaint;
    private Paint fillPaint;

    private int contentColor = 0xFFFF0000;
    private float lineWidth = KMScreenUtil.dp2px(0.6f);
    private int alpha = 0xFF;
    private final RectF oval = new RectF();

    public KMPDFCircleAnnotView(Context context) {
        this(context, null);
    }

    public KMPDFCircleAnnotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFCircleAnnotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called after the field initialisers have run, so the paints start red, 0.6 dp wide and
        // opaque.
        initPaint();
    }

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
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAlpha(fillAlpha);
    }

    @Override
    public void setLineColor(int color) {
        contentColor = color;
        contentPaint.setColor(contentColor);
        // Paint.setColor also replaces the alpha with the colour's own, so the chosen alpha has to
        // be applied again afterwards.
        contentPaint.setAlpha(alpha);
    }

    @Override
    public int getLineColor() {
        return contentColor;
    }

    @Override
    public void setFillColor(int color) {
        super.setFillColor(color);
        fillPaint.setColor(fillColor);
        // fillAlpha is applied again for the same reason, because setColor has just overwritten
        // it.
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
    public int getLineAlpha() {
        return alpha;
    }

    @Override
    public int getContentAlpha() {
        // Reports the outline alpha; the fill alpha is kept separately.
        return alpha;
    }

    @Override
    public void setLineWidth(float width) {
        lineWidth = width;
        contentPaint.setStrokeWidth(lineWidth);
    }

    @Override
    public float getLineSize() {
        return lineWidth;
    }

    @Override
    public RectF getCurrentArea() {
        // The inner area without the touch margin on each side: a frame from 100 to 300 with a
        // margin of 20 gives 120 to 280.
        return new RectF(currentL + TOUCHBOUNDS, currentT + TOUCHBOUNDS, currentR - TOUCHBOUNDS, currentB - TOUCHBOUNDS);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Coordinates are local to the view, so the oval runs from the margin to the frame size
        // minus the margin. The fill is drawn first so that the outline stays on top.
        oval.set(TOUCHBOUNDS, TOUCHBOUNDS, currentR - currentL - TOUCHBOUNDS, currentB - currentT - TOUCHBOUNDS);
        canvas.drawOval(oval, fillPaint);
        canvas.drawOval(oval, contentPaint);
    }
}
