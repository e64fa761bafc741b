/*
 * Records finger strokes both as raw points and as smoothed paths, or shows a picture centred at
 * its natural size instead; starting one clears the other. onTouchEvent builds the strokes, and
 * onDraw paints the picture and then the strokes. Callers read the result through
 * getDrawPathPoints and getSignViewRect. setAttribute only affects strokes started after the call.
 */
package com.briribex.kmpdfkit.annotation.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briribex.kmpdfkit.utlis.KMScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pad on which a signature is drawn with the finger, or a picture is shown as the signature.
 * Each stroke keeps the colour, width and alpha set when it was drawn.
 */
public class KMPDFSignatureEditView extends View {

    /**
     * One stroke holds the raw touch points, which getDrawPathPoints and getSignViewRect read. It
     * also holds the smoothed path used for drawing and its own paint.
     */
    private static class Stroke {
        final ArrayList<PointF> points = new ArrayList<PointF>();
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * The stroke under the finger. It is null between touches, so MOVE, UP and CANCEL events
     * without a preceding DOWN are ignored.
     */
    private Stroke current;
    private float strokeWidth = KMScreenUtil.dp2px(3f);
    private int strokeColor = 0xFF000000;
    private int strokeAlpha = 255;
    private Bitmap pictureBitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float lastX, lastY;

    public KMPDFSignatureEditView(Context context) {
        this(context, null);
    }

    public KMPDFSignatureEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFSignatureEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    /**
     * Pen for the following strokes: size in dp, colour and alpha (0-255).
     */
    public void setAttribute(int size, int color, int alpha) {
        // Size is given in dp and converted here, so 3 matches the default width.
        strokeWidth = KMScreenUtil.dp2px(size);
        strokeColor = color;
        strokeAlpha = alpha;
    }

    /**
     * Shows a picture instead of the drawing; drawn strokes are dropped.
     */
    public void setPictureBitmap(Bitmap bitmap) {
        strokes.clear();
        current = null;
        pictureBitmap = bitmap;
        invalidate();
    }

    /**
     * The drawn strokes' points, or null when nothing is drawn.
     */
    public List<List<PointF>> getDrawPathPoints() {
        // Each stroke's list is copied, so later drawing does not change the returned lists,
        // although the PointF objects themselves are shared.
        if (strokes.isEmpty()) {
            return null;
        }
        List<List<PointF>> result = new ArrayList<List<PointF>>();
        for (Stroke s : strokes) {
            result.add(new ArrayList<PointF>(s.points));
        }
        return result;
    }

    /**
     * Bounds of the drawing (strokes widened by their pen), clipped to the view; the picture's
     * bounds when nothing is drawn; empty when there is neither.
     */
    public Rect getSignViewRect() {
        RectF bounds = null;
        for (Stroke s : strokes) {
            // Each point is widened by half the pen width plus one pixel: width 6 at (10, 10)
            // gives the box 6..14 on both axes.
            float half = s.paint.getStrokeWidth() / 2f + 1;
            for (PointF p : s.points) {
                RectF r = new RectF(p.x - half, p.y - half, p.x + half, p.y + half);
                if (bounds == null) bounds = r;
                else bounds.union(r);
            }
        }
        if (bounds == null) {
            RectF pic = pictureRect();
            if (pic == null) {
                return new Rect();
            }
            bounds = pic;
        }
        // Floor and ceil round outward, so no partly covered pixel is lost.
        Rect rect = new Rect((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        // Clipped to the view, using at least 1x1 so a view that has not been laid out still gives
        // a box. No overlap gives an empty Rect.
        if (!rect.intersect(0, 0, Math.max(getWidth(), 1), Math.max(getHeight(), 1))) {
            return new Rect();
        }
        return rect;
    }

    /**
     * Clears strokes and picture.
     */
    public void cancelDraw() {
        strokes.clear();
        current = null;
        pictureBitmap = null;
        invalidate();
    }

    private RectF pictureRect() {
        if (pictureBitmap == null || pictureBitmap.isRecycled()) {
            return null;
        }
        float w = pictureBitmap.getWidth();
        float h = pictureBitmap.getHeight();
        // Centred and not scaled: a 100x50 bitmap in a 300x200 view spans 100..200 and 75..125. A
        // bitmap larger than the view gets a negative left and top.
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting to draw discards any picture being shown.
                pictureBitmap = null;
                // A new paint per stroke freezes the current pen, so later setAttribute calls
                // leave earlier strokes unchanged.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(strokeColor);
                paint.setAlpha(strokeAlpha);
                current = new Stroke(paint);
                current.points.add(new PointF(x, y));
                current.path.moveTo(x, y);
                strokes.add(current);
                lastX = x;
                lastY = y;
                invalidate();
                // Returning true on DOWN is what keeps the following MOVE and UP events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.points.add(new PointF(x, y));
                    // The previous touch is the control point and the midpoint is the end, giving
                    // a smooth curve. The raw positions stay in points.
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // Finishes the path at the lift point, which the last quadTo only reached
                    // halfway.
                    current.path.lineTo(x, y);
                    current = null;
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF pic = pictureRect();
        if (pic != null) {
            canvas.drawBitmap(pictureBitmap, null, pic, bitmapPaint);
        }
        for (Stroke s : strokes) {
            // A stroke with a single recorded point, as from a tap, is drawn as a filled dot of
            // the pen's diameter instead of as its path.
            if (s.points.size() == 1) {
                PointF p = s.points.get(0);
                // The pen is copied so that switching to FILL does not change the stroke's own
                // paint.
                Paint dot = new Paint(s.paint);
                dot.setStyle(Paint.Style.FILL);
                canvas.drawCircle(p.x, p.y, s.paint.getStrokeWidth() / 2f, dot);
            } else {
                canvas.drawPath(s.path, s.paint);
            }
        }
    }
}
