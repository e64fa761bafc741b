/*
 * A RelativeLayout whose background follows its enabled state, switching between enabledColor and
 * a fixed light grey, and which keeps invalidating itself from onDraw while a view animation is
 * running.
 */
package com.briribex.pdfreader.screen.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout {
    public final int disabledColor = Color.parseColor("#E2E2E2");
    /**
     * Callers set this; if it is left unset it is 0, which Android treats as fully transparent, so
     * enabling the view clears its background.
     */
    public int enabledColor;

    public boolean highlighted = false;

    /**
     * The animation start and end callbacks toggle this, and onDraw reads it.
     */
    boolean animating = false;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackgroundColor(enabledColor);
        } else {
            setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // keep redrawing while an animation is running
        if (animating) {
            invalidate();
        }
    }
}
