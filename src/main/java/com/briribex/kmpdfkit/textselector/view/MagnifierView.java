/*
 * Draws a given bitmap with a thin grey frame near a touch point, inside the visible part of the
 * parent view. overDraw stores the bitmap and the point and asks for a redraw. onDraw places the
 * bitmap using the offsets and width set through setParentLeft, setParentTop and setParentWidth,
 * so these must be kept up to date for the clamping to be right.
 */
package com.briribex.kmpdfkit.textselector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * Shows an enlarged piece of the page above the finger while a text selection handle is dragged.
 * Coordinates are those of the page view that holds it.
 */
public class MagnifierView extends View {

    private Bitmap bitmap;
    private int touchX, touchY;
    /**
     * A negative left or top means the parent is scrolled partly off screen, so -parentLeft is the
     * first visible x. A width of 0 turns off the right-edge clamp.
     */
    private int parentLeft, parentTop, parentWidth;
    private final Paint framePaint;
    private final Paint bitmapPaint;
    /**
     * Space between the touch point and the nearer edge of the bitmap.
     */
    private final float gap = KMScreenUtil.dp2px(30f);
    private final RectF frame = new RectF();

    public MagnifierView(Context context) {
        super(context);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GRAY);
        framePaint.setStrokeWidth(KMScreenUtil.dp2px(1f));
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Draws bitmap centred above the point (x, y).
     */
    public void overDraw(Bitmap bitmap, int x, int y, float scale) {
        // The bitmap is kept by reference. If the caller later recycles it, onDraw draws nothing.
        this.bitmap = bitmap;
        this.touchX = x;
        this.touchY = y;
        invalidate();
    }

    public void setParentLeft(int left) {
        parentLeft = left;
    }

    public void setParentTop(int top) {
        parentTop = top;
    }

    public void setParentWidth(int width) {
        parentWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Centred on the touch x, with its bottom edge gap pixels above the finger. For example,
        // touch (200,300) with a 120x80 bitmap and a 30 px gap gives left 140 and top 190.
        float left = touchX - bw / 2f;
        float top = touchY - gap - bh;
        // keep it inside the visible part of the page
        float minLeft = parentLeft < 0 ? -parentLeft : 0;
        float minTop = parentTop < 0 ? -parentTop : 0;
        if (left < minLeft) left = minLeft;
        // Applied after the left clamp, so the right clamp wins when the bitmap is wider than the
        // parent.
        if (parentWidth > 0 && left + bw > parentWidth) left = parentWidth - bw;
        // With no room above, it flips to below the finger. For example, touchY 60 and height 80
        // give top -50, which becomes 90.
        if (top < minTop) top = touchY + gap;
        canvas.drawBitmap(bitmap, left, top, bitmapPaint);
        frame.set(left, top, left + bw, top + bh);
        canvas.drawRect(frame, framePaint);
    }
}
