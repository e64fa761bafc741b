/*
 * Fills each rectangle from the latest setRects call with a translucent highlight colour whenever
 * the view draws; a null list is replaced by an empty one, so onDraw can always iterate.
 */
package com.briribex.kmpdfkit.pdfcommon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 * Overlay that marks the sentence being read aloud; rectangles are in this view's pixels.
 */
public class KMTTSTextView extends View {
    private static final int TTS_HIGHLIGHT_COLOR = 0x6633B5E5;

    private final Paint paint = new Paint();
    private ArrayList<RectF> rects = new ArrayList<RectF>();

    public KMTTSTextView(Context context) {
        super(context);
        paint.setColor(TTS_HIGHLIGHT_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRects(ArrayList<RectF> rects) {
        // No invalidate is called here, so new rectangles appear on the view's next draw.
        this.rects = rects == null ? new ArrayList<RectF>() : rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RectF rect : rects) {
            canvas.drawRect(rect, paint);
        }
    }
}
