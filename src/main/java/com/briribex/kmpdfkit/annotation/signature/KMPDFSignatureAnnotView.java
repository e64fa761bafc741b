/*
 * Shows a chosen signature bitmap in a frame that MoveableView lets the user move and resize.
 * setSignBitmap sizes the inner area from the bitmap. draw stretches the whole bitmap into
 * whatever inner area the frame currently has, so resizing the frame rescales the image.
 */
package com.briribex.kmpdfkit.annotation.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.briribex.kmpdfkit.annotation.MoveableView;

/**
 * Signature image being placed on a page: a movable, resizable frame that draws the image
 * stretched to its inner area.
 */
public class KMPDFSignatureAnnotView extends MoveableView {

    private Bitmap signBitmap;
    private String imagePath = "";
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();

    public KMPDFSignatureAnnotView(Context context) {
        this(context, null);
    }

    public KMPDFSignatureAnnotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFSignatureAnnotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the image; the inner area takes its size fitted into maxWidth x maxHeight.
     */
    public void setSignBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        signBitmap = bitmap;
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // Shrinks to fit but never enlarges: 800x200 into 400x400 gives scale 0.5 and a
            // 400x100 area, while 100x50 keeps scale 1. A null or zero-sized bitmap leaves the
            // previous area in place.
            float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
            setDefaultDrawArea(bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        }
        invalidate();
    }

    public Bitmap getSignBitmap() {
        return signBitmap;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath == null ? "" : imagePath;
    }

    @Override
    public RectF getCurrentArea() {
        // Inner area: the frame's bounds minus the touch margin on every side, the same rectangle
        // that draw fills with the image.
        return new RectF(currentL + TOUCHBOUNDS, currentT + TOUCHBOUNDS, currentR - TOUCHBOUNDS, currentB - TOUCHBOUNDS);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawing a recycled bitmap throws, so in that case nothing is painted.
        if (signBitmap != null && !signBitmap.isRecycled()) {
            dst.set(TOUCHBOUNDS, TOUCHBOUNDS, currentR - currentL - TOUCHBOUNDS, currentB - currentT - TOUCHBOUNDS);
            // A null source rectangle takes the whole bitmap, stretched to dst, so the aspect
            // ratio follows the frame.
            canvas.drawBitmap(signBitmap, null, dst, paint);
        }
    }
}
