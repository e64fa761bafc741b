/*
 * Draws one full wave across the view's width, centered vertically, as a preview of a line's
 * color, alpha and width. Each setter updates both its field and the shared paint, but none of
 * them invalidates the view. The path is drawn in draw after super.draw, so it lands on top of the
 * background and any content.
 */
package com.briribex.pdfreader.screen.kmreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class SineCurveView extends View {
    private Paint paint;
    private int lineColor = Color.RED;
    private int lineAlpha = 255;
    private float lineWidth = 20;
    /**
     * The amplitude is fixed at 70 px and has no setter, so a view shorter than about 140 px plus
     * the stroke width clips the peaks.
     */
    private float waveAmplitude = 70;

    public SineCurveView(Context context) {
        super(context);
        init();
    }

    public SineCurveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SineCurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SineCurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(lineColor);
        // Alpha is applied after the color because Paint.setColor replaces the paint's alpha with
        // the color's own alpha channel.
        paint.setAlpha(lineAlpha);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        paint.setColor(lineColor);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        paint.setStrokeWidth(lineWidth);
    }

    public void setLineAlpha(int lineAlpha) {
        this.lineAlpha = lineAlpha;
        paint.setAlpha(lineAlpha);
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getLineAlpha() {
        return lineAlpha;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Path path = new Path();
        path.moveTo(0, getHeight() / 2);
        // rQuadTo takes offsets from the current point. With a 400×200 view, the first segment
        // curves up through control (100,30) to (200,100), and the second curves down through
        // (300,170) to (400,100).
        path.rQuadTo(getWidth() / 4, -waveAmplitude, getWidth() / 2, 0); //画正弦波
        path.rQuadTo(getWidth() / 4, waveAmplitude, getWidth() / 2, 0); //画正弦波
        canvas.drawPath(path, paint);
    }
}
