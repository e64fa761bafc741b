package com.briribex.kmpdfkit.annotation.link.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.briribex.kmpdfkit.annotation.MoveableView;

/**
 * Frame of an existing link being moved or resized. The link's index on its page is kept as the
 * modify index.
 */
public class KMPDFLinkAnnotMoveableView extends MoveableView {

    private final Paint fillPaint;

    public KMPDFLinkAnnotMoveableView(Context context) {
        this(context, null);
    }

    public KMPDFLinkAnnotMoveableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFLinkAnnotMoveableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x330071EE);
    }

    /**
     * Places the frame so its inner area is rect (page view pixels).
     */
    public void setLinkArea(RectF rect) {
        setDefaultDrawArea(rect.width(), rect.height());
        setInitPosition(rect.left - TOUCHBOUNDS, rect.top - TOUCHBOUNDS);
    }

    @Override
    public RectF getCurrentArea() {
        return new RectF(currentL + TOUCHBOUNDS, currentT + TOUCHBOUNDS, currentR - TOUCHBOUNDS, currentB - TOUCHBOUNDS);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRect(TOUCHBOUNDS, TOUCHBOUNDS, currentR - currentL - TOUCHBOUNDS, currentB - currentT - TOUCHBOUNDS, fillPaint);
    }
}
