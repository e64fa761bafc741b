/*
 * While inProgress is set, each onDraw first draws the image, then a 270-degree arc centred in the
 * view, then advances startAngle and posts another frame. Drawing therefore loops until
 * stopProgress clears the flag; after that, the next onDraw returns once the image is drawn.
 */
package com.briribex.pdfreader.widget.progressimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that draws a turning arc over its centre between startProgress() and stopProgress(),
 * for example while its image is being downloaded.
 */
public class ProgressImageView extends ImageView {

    private static final int ARC_COLOR = 0xFF3D8EFD;
    /**
     * Added to startAngle on each drawn frame, so a full turn takes 360 / 12 = 30 frames.
     */
    private static final int DEGREES_PER_FRAME = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private boolean inProgress;
    private int startAngle;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ARC_COLOR);
    }

    public void startProgress() {
        inProgress = true;
        invalidate();
    }

    public void stopProgress() {
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!inProgress) {
            return;
        }
        // The arc box is a quarter of the smaller side. A 400x200 view gives size 50, a box
        // spanning 175..225 by 75..125, and a stroke of 50 / 8 = 6.25. A 40x40 view would give
        // 1.25, which is raised to the 2-pixel floor.
        float size = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(Math.max(2f, size / 8f));
        arcRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(arcRect, startAngle, 270, false, paint);
        // The modulo keeps the angle in 0..359: 348 + 12 wraps to 0.
        startAngle = (startAngle + DEGREES_PER_FRAME) % 360;
        // Keeps turning until stopProgress().
        postInvalidateOnAnimation();
    }
}
