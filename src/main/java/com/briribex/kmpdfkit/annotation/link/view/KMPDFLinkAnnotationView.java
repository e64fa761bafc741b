package com.briribex.kmpdfkit.annotation.link.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * Rectangle dragged out while a new link is created. It covers its whole parent page view, and its
 * points are in that view's pixels.
 */
public class KMPDFLinkAnnotationView extends View {

    private final RectF linkRect = new RectF();
    private float startX, startY;
    private final Paint framePaint;
    private final Paint fillPaint;

    public KMPDFLinkAnnotationView(Context context) {
        this(context, null);
    }

    public KMPDFLinkAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Config.annotViewFrameLineColor);
        framePaint.setStrokeWidth(KMScreenUtil.dp2px(1f));
        framePaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x330071EE);
    }

    public void setStartPoint(float x, float y) {
        startX = x;
        startY = y;
        linkRect.set(x, y, x, y);
        invalidate();
    }

    public void setEndPoint(float x, float y) {
        linkRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
        invalidate();
    }

    /**
     * The dragged rectangle, sorted, in the page view's pixels.
     */
    public RectF getLinkRect() {
        return new RectF(linkRect);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        View parent = getParent() instanceof View ? (View) getParent() : null;
        if (parent != null) {
            super.layout(0, 0, parent.getWidth(), parent.getHeight());
        } else {
            super.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (linkRect.width() > 0 && linkRect.height() > 0) {
            canvas.drawRect(linkRect, fillPaint);
            canvas.drawRect(linkRect, framePaint);
        }
    }
}
