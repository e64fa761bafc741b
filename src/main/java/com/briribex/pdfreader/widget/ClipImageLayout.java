/*
 * Two children fill the layout: a ZoomImageView holding the picture and, above it, a FrameView
 * that dims everything outside the shared frame rectangle. onSizeChanged sets frame to the largest
 * centred square inside a 20dp margin and refits the picture. After that, the image matrix changes
 * only through pinch and drag gestures, each followed by cover(). clip() draws the drawable
 * through that same matrix into a bitmap shifted by the frame's corner.
 */
package com.briribex.pdfreader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Picture cropper for an avatar: a square frame sits in the middle with the outside dimmed, and
 * the picture under it can be dragged and pinch-zoomed but always covers the frame. clip() returns
 * the part of the picture inside the frame.
 */
public class ClipImageLayout extends FrameLayout {

    private static final float MAX_SCALE = 4f;
    private static final int FRAME_MARGIN_DP = 20;
    private static final int MASK_COLOR = 0xAA000000;

    /**
     * Read by both inner views and by clip(). Its values are set only in onSizeChanged, so it
     * stays empty until the first layout.
     */
    private final ZoomImageView imageView;
    private final RectF frame = new RectF();

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ZoomImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second so it draws over the picture. As a plain non-clickable View it lets touches
        // pass down to the image.
        addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the picture stored at the path, decoded no larger than about the screen.
     */
    public void setImageResoure(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int limit = Math.max(dm.widthPixels, dm.heightPixels);
        int sample = 1;
        // Example: a 4000x3000 picture on a 1080x1920 screen has limit 1920. 4000/2 = 2000 is at
        // least 1920, so sample becomes 2; then 4000/4 and 3000/4 are below 1920, so the picture
        // decodes at 2000x1500. An unreadable file leaves outWidth at -1, so the view gets a null
        // bitmap, which fit ignores.
        while (options.outWidth / (sample * 2) >= limit || options.outHeight / (sample * 2) >= limit) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
    }

    /**
     * The picture inside the frame, at the size the frame has on screen.
     */
    public Bitmap clip() {
        int width = Math.max(1, Math.round(frame.width()));
        int height = Math.max(1, Math.round(frame.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's top-left corner puts the frame's screen area at the bitmap's
        // origin, so the image matrix can be applied unchanged.
        canvas.translate(-frame.left, -frame.top);
        Drawable d = imageView.getDrawable();
        if (d != null) {
            canvas.concat(imageView.getImageMatrix());
            d.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = FRAME_MARGIN_DP * getResources().getDisplayMetrics().density;
        // Example: a 1080x1600 view at density 3 has a 60px margin, so the side is 960 and the
        // frame spans x 60..1020 and y 320..1280.
        float side = Math.max(0, Math.min(w, h) - 2 * margin);
        frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        // Refitting discards any zoom or drag, since the old matrix was set against the old frame.
        imageView.fit();
    }

    private class FrameView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mask = new Path();

        FrameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mask.reset();
            // With even-odd fill, the frame rectangle inside the full rectangle becomes a hole, so
            // only the area around it is dimmed.
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mask.addRect(frame, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(MASK_COLOR);
            canvas.drawPath(mask, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(frame, paint);
        }
    }

    private class ZoomImageView extends ImageView {
        private final Matrix matrix = new Matrix();
        private final RectF bounds = new RectF();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private float minScale = 1f;

        ZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    matrix.postTranslate(-dx, -dy);
                    cover();
                    return true;
                }
            });
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            fit();
        }

        /**
         * Smallest zoom at which the picture covers the frame, centred on it.
         */
        void fit() {
            Drawable d = getDrawable();
            if (d == null || frame.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                return;
            }
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Taking the larger ratio makes both sides at least as large as the frame: a 2000x1500
            // picture and a 960 frame give max(0.48, 0.64) = 0.64, which displays it at 1280x960.
            minScale = Math.max(frame.width() / dw, frame.height() / dh);
            matrix.reset();
            matrix.postScale(minScale, minScale);
            matrix.postTranslate(frame.centerX() - dw * minScale / 2f, frame.centerY() - dh * minScale / 2f);
            setImageMatrix(matrix);
        }

        private float currentScale() {
            float[] values = new float[9];
            matrix.getValues(values);
            // The length of the matrix's x column, which equals MSCALE_X while only scales and
            // translations are applied.
            return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        }

        private void zoomBy(float factor, float fx, float fy) {
            float scale = currentScale();
            // The target is clamped before scaling, so pinching past a limit leaves the scale
            // there; with minScale 0.64 the scale stays between 0.64 and 2.56.
            float target = Math.max(minScale, Math.min(minScale * MAX_SCALE, scale * factor));
            matrix.postScale(target / scale, target / scale, fx, fy);
            cover();
        }

        /**
         * Moves the picture back so that no part of the frame is left uncovered.
         */
        private void cover() {
            Drawable d = getDrawable();
            if (d == null) {
                return;
            }
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(bounds);
            float dx = 0;
            float dy = 0;
            // Each axis moves in one direction at most. Because the scale never drops below
            // minScale, the picture can never leave a gap on both sides at once. Example:
            // bounds.left 100 with frame.left 60 gives dx = -40.
            if (bounds.left > frame.left) {
                dx = frame.left - bounds.left;
            } else if (bounds.right < frame.right) {
                dx = frame.right - bounds.right;
            }
            if (bounds.top > frame.top) {
                dy = frame.top - bounds.top;
            } else if (bounds.bottom < frame.bottom) {
                dy = frame.bottom - bounds.bottom;
            }
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getDrawable() == null) {
                return false;
            }
            // Every event goes to the scale detector. Dragging is handled only while no pinch is
            // in progress, so a two-finger zoom does not also pan.
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    }
}
