/*
 * Draws a pale oval outline over the padded area and a blue arc on top of it. The arc starts at
 * the top and sweeps clockwise in proportion to percent. onLayout stores the padded size and
 * origin that onDraw needs.
 */
package com.briribex.pdfreader.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PercentageCircleView extends View {

    int width;
    int height;

    /**
     * A fraction of a full turn: 0.25 sweeps 90 degrees and 1 closes the circle.
     */
    float percent = 0f;

    Paint paint = new Paint();

    public PercentageCircleView(Context context) {
        super(context);
        initPaint();
    }

    public PercentageCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PercentageCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true); // 是否抗锯齿
        paint.setStrokeWidth(8f);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        this.invalidate(); //静态view直接使用invalidate()方法,线程中请使用postInvalidate()方法
    }

    int left;
    int top;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // For example, a view 120 pixels wide with 10 pixels of padding on each side gets width
        // 100 and left 10.
        width = r - l - getPaddingLeft() - getPaddingRight();
        height = b - t - getPaddingBottom() - getPaddingTop();
        left = getPaddingLeft();
        top = getPaddingTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onLayout has stored a non-zero size.
        if (width == 0 || height == 0) {
            return;
        }
        int arcR = Math.min(width, height) / 2;
        paint.setColor(Color.rgb(240, 248, 255));
        // The paint uses stroke style, so this draws an 8 pixel outline rather than a filled oval.
        canvas.drawOval(new RectF(left, top, left + width, top + height), paint);
        paint.setColor(Color.rgb(58, 179, 251));
        // The arc uses the same rectangle as the oval so it lies on the outline, and -90 is the
        // top.
        canvas.drawArc(
                new RectF(left, top, left + width, top + height),
                -90, percent * 360, false, paint);

        super.onDraw(canvas);
    }
}
