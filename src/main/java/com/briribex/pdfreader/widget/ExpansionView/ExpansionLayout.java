package com.briribex.pdfreader.widget.ExpansionView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical panel that opens and closes below a header. The header is the view placed just before
 * this one in the same parent: tapping it toggles the panel. The panel starts closed; every
 * toggle animates its height and is reported to the OnExpansionListener.
 */
public class ExpansionLayout extends LinearLayout {

    private static final long ANIMATION_MILLIS = 200L;

    public interface OnExpansionListener {
        void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded);
    }

    private boolean expanded;
    private float fraction;
    private ValueAnimator animator;
    private OnExpansionListener listener;
    private View header;

    public ExpansionLayout(Context context) {
        this(context, null);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnExpansionListener(OnExpansionListener listener) {
        this.listener = listener;
    }

    private void toggle() {
        setExpanded(!expanded);
    }

    private void setExpanded(boolean expand) {
        if (expand == expanded) {
            return;
        }
        expanded = expand;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(fraction, expand ? 1f : 0f);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(a -> {
            fraction = (Float) a.getAnimatedValue();
            requestLayout();
        });
        animator.start();
        if (listener != null) {
            listener.onExpansionChanged(this, expand);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent.indexOfChild(this);
            if (index > 0) {
                header = parent.getChildAt(index - 1);
                header.setOnClickListener(v -> toggle());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            fraction = expanded ? 1f : 0f;
        }
        if (header != null) {
            header.setOnClickListener(null);
            header = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The full height is measured, then only the opened fraction of it is shown.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }
}
