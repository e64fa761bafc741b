/*
 * Fills a translucent bar from the left edge, with its width a percentage of the view width. Each
 * new value animates from the current progress over 600 ms. A value of 0 cancels any running
 * animation and clears the bar at once.
 */
package com.briribex.pdfreader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressBar extends View implements PercentValueReceiver {
    protected Paint paint;
    protected int percentValue = 0;
    protected int barWidth;
    protected int barHeight;
    protected ValueAnimator animator;
    protected int progress;

    public HorizontalProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Public and also called by every constructor; calling it again replaces the paint with a
     * fresh one in the same colour.
     */
    public void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x904fc3f7);
    }

    @Override
    public void setPercentValue(int percentValue) {
        // Zero skips the animation so the bar resets immediately.
        if (percentValue == 0) {
            if (null != animator) {
                animator.cancel();
            }
            this.percentValue = 0;
            progress = 0;
            invalidate();
        } else {
            this.percentValue = percentValue;
            animateProgress(percentValue);
        }
    }

    private void animateProgress(int percentValue) {
        if (null != animator) {
            animator.cancel();
        }
        // Starts from the current animated progress, so retargeting mid-animation continues from
        // where the bar is.
        animator = ValueAnimator.ofInt(progress, percentValue);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                progress = (Integer) animator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw, which scales progress by the width, e.g. width 400 at progress 25
        // draws 100px.
        barWidth = w;
        barHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rectWidth = (int) (barWidth * progress / 100f);
        Rect rect = new Rect(0, 0, rectWidth, barHeight);
        canvas.drawRect(rect, paint);
        // The superclass draws after the bar, so any view content appears on top of it.
        super.onDraw(canvas);
    }
}
