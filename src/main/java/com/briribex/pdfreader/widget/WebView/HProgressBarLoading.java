package com.briribex.pdfreader.widget.WebView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin horizontal page-loading bar, filled from the left in proportion to a progress of 0..100.
 */
public class HProgressBarLoading extends View {

    private static final int BAR_COLOR = 0xFF3D8EFD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private ValueAnimator animator;

    public HProgressBarLoading(Context context) {
        this(context, null);
    }

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HProgressBarLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(BAR_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows the progress at once, stopping any running animation.
     */
    public void setNormalProgress(int progress) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        setProgressValue(progress);
    }

    /**
     * Animates from the current progress to the target over the duration, then runs onEnd (which
     * may be null) unless another change stops the animation first.
     */
    public void setProgressAnimated(int target, int duration, Runnable onEnd) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setProgressValue((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    private void setProgressValue(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
