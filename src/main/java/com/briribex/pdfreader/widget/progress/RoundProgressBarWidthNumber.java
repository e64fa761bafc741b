/*
 * Circular variant of the number bar that draws an unreached circle and, over it, a reached arc.
 * The arc runs clockwise from the top by progress over max, and no percentage text is drawn.
 * onMeasure sets both the square size and maxStrokeWidth, which onDraw uses to offset the drawing.
 */
package com.briribex.pdfreader.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.briribex.android.pdfreader.google.pad.R;

public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {

    /**
     * Defaults to 30 dp unless the radius attribute is set.
     */
    private int radius = dipToPx(DEFAULT_TEXT_OFFSET * 3);
    private int maxStrokeWidth;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after the parent parsed its attributes, so the reached height is always 1.2
        // times the unreached height, truncated, replacing any reached height attribute. For
        // example, 10 pixels gives 12.
        reachedBarHeight = (int) (unreachedBarHeight * 1.2f);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
        radius = (int) ta.getDimension(R.styleable.RoundProgressBarWidthNumber_radius, radius);
        ta.recycle();

        // The parent's paint is left at its default fill style, so the stroke style is set here
        // for the circle and arc.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        maxStrokeWidth = Math.max(reachedBarHeight, unreachedBarHeight);
        // For example, radius 60 with a 4 pixel stroke and no padding asks for 124 pixels.
        int expect = radius * 2 + maxStrokeWidth + getPaddingLeft() + getPaddingRight();

        int width = resolveSize(expect, widthMeasureSpec);
        int height = resolveSize(expect, heightMeasureSpec);
        // Taking the smaller resolved size keeps the view square.
        int realWidth = Math.min(width, height);
        setMeasuredDimension(realWidth, realWidth);
    }

    @Override
    protected synchronized void onDraw(@NonNull Canvas canvas) {
        canvas.save();
        // Shifting by half the stroke keeps the outer half of the stroke inside the view.
        canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(unreachedBarColor);
        paint.setStrokeWidth(unreachedBarHeight);
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setColor(reachedBarColor);
        paint.setStrokeWidth(reachedBarHeight);
        // For example, progress 25 of max 100 sweeps 90 degrees.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), -90, sweepAngle, false, paint);

        canvas.restore();
    }
}
