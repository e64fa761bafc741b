/*
 * Draws a small pen icon with a wavy stroke beneath it, and the stroke's color previews the chosen
 * ink. init loads the sizes and the bitmap once. layout records the measured size, and drawStroke
 * uses that size to place the wave.
 */
package com.briribex.pdfreader.screen.kmreader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.belvolix.pdfreader.R;

public class InkToolersImageView extends View {
    private Bitmap iconBitmap;

    private Paint bitmapPaint;
    private Paint strokePaint;

    public int measuredHeight, measuredWidth;

    /**
     * Drawing never reads this field directly; strokePaint keeps Paint's default color until
     * setPenColor is called.
     */
    public int penColor = 0xB300EE;
    private int px20;
    int strokeMargin;
    private int px16;
    int iconOffset;
    private Context context;

    public InkToolersImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public InkToolersImageView(Context context) {
        this(context,null);
    }

    public InkToolersImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // The size is captured before the superclass lays out the view; until the first layout
        // both values are zero, which flattens the stroke.
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
        super.layout(l, t, r, b);
    }

    /**
     * The paint is updated but the view isn't invalidated, so the new color appears on the next
     * redraw.
     */
    public void setPenColor(int penColor){
        this.penColor = penColor;
        strokePaint.setColor(penColor);
    }

    private void init() {
        bitmapPaint = new Paint();
        px16 = context.getResources().getDimensionPixelSize(R.dimen.qb_px_16);
        px20 = context.getResources().getDimensionPixelSize(R.dimen.qb_px_20);
        strokeMargin = context.getResources().getDimensionPixelSize(R.dimen.qb_px_3);
        iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.view_ic_draw);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The width is 6 raw pixels and is not scaled by screen density.
        strokePaint.setStrokeWidth(6);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The icon is drawn first so the stroke is painted on top of it.
        drawIcon(canvas);
        drawStroke(canvas);
    }

    private void drawIcon(Canvas canvas) {
        iconOffset = context.getResources().getDimensionPixelSize(R.dimen.qb_px_1);
        canvas.drawBitmap(iconBitmap, iconOffset, iconOffset, bitmapPaint);
    }
    private void drawStroke(Canvas canvas) {
        // Integer division sets the control points; for example, px16 = 16 and strokeMargin = 3
        // give x2 = 19 / 6 = 3 and x3 = 4 * 3 = 12.
        int x2 = (px16 + strokeMargin) / 6;
        int x3 = 4 * ((px16 + strokeMargin) / 6);

        // The baseline sits at three quarters of the width; with a width of 40 the wave runs along
        // y = 30 and both control points at y = 40 pull it downward.
        double v = 0.75 * measuredWidth;
        Path path = new Path();
        path.moveTo(strokeMargin, (int) v);
        // Two quadratic segments run along the baseline from strokeMargin to x3 and then on to
        // px20, each bowing toward y = measuredWidth.
        path.quadTo(x2, measuredWidth,x3, (int) v);
        path.quadTo(x3 + strokeMargin, measuredWidth, px20,  (int) v);
        canvas.drawPath(path,strokePaint);
    }
}
