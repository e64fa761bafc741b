/*
 * Draws a movable note icon: a square of NOTE_SIZE, filled yellow with a brown border and three
 * ruled lines. The square sits inside the touch margin of the frame that MoveableView moves.
 * setNotePosition and getCurrentArea convert between the inner square and the outer frame by that
 * margin.
 */
package com.briribex.kmpdfkit.annotation.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * Note icon being placed or moved on a page. It can be moved but not resized; its text is the
 * view's content.
 */
public class KMPDFNoteAnnotView extends MoveableView {

    public static final float NOTE_SIZE = KMScreenUtil.dp2px(24f);

    private final Paint bgPaint;
    private final Paint linePaint;

    public KMPDFNoteAnnotView(Context context) {
        this(context, null);
    }

    public KMPDFNoteAnnotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFNoteAnnotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Cleared so the icon cannot be resized, which keeps the NOTE_SIZE square set below.
        isScaleable = false;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0xFFFFD54F);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(KMScreenUtil.dp2px(1f));
        linePaint.setColor(0xFF795548);
        setDefaultDrawArea(NOTE_SIZE, NOTE_SIZE);
    }

    /**
     * Places the icon with its top-left corner at (x, y), in page view pixels.
     */
    public void setNotePosition(float x, float y) {
        // The frame starts TOUCHBOUNDS above and to the left of the icon, so the inner square
        // lands exactly at (x, y). getCurrentArea adds the same margin back.
        setInitPosition(x - TOUCHBOUNDS, y - TOUCHBOUNDS);
    }

    @Override
    public RectF getCurrentArea() {
        return new RectF(currentL + TOUCHBOUNDS, currentT + TOUCHBOUNDS, currentR - TOUCHBOUNDS, currentB - TOUCHBOUNDS);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float l = TOUCHBOUNDS;
        float t = TOUCHBOUNDS;
        float r = currentR - currentL - TOUCHBOUNDS;
        float b = currentB - currentT - TOUCHBOUNDS;
        canvas.drawRect(l, t, r, b, bgPaint);
        canvas.drawRect(l, t, r, b, linePaint);
        // The inner height is split into quarters, and a line is drawn at each of the three inner
        // marks, inset by half a step at each end. For a 24 px square the lines sit at 6, 12 and
        // 18 px and run from 3 px in to 3 px short of the right edge.
        float step = (b - t) / 4f;
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(l + step / 2, t + step * i, r - step / 2, t + step * i, linePaint);
        }
    }
}
