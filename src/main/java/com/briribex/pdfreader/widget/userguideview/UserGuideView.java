package com.briribex.pdfreader.widget.userguideview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * First-use guide overlay: a dark veil over the screen that goes away at the first tap. No
 * caller shows it, so it starts hidden.
 */
public class UserGuideView extends View {

    private static final int MASK_COLOR = 0x99000000;

    public UserGuideView(Context context) {
        this(context, null);
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(MASK_COLOR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setVisibility(GONE);
            performClick();
        }
        return true;
    }
}
