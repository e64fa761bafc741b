/*
 * Fits a bitmap into the view's padded area with one uniform scale plus a centring shift, records
 * where the picture lands on screen in imageRect and keeps the crop frame, frameRect, inside it.
 * Layout runs on every new drawable and every size change, and each run resets the frame to the
 * whole picture. A touch goes through hitTest to pick edges or a move, then through moveFrame,
 * which clamps the frame to the picture. onDraw shades the picture outside the frame, and crop
 * maps the frame back to bitmap pixels with the same scale that layout used.
 */
package com.briribex.pdfreader.widget.CropImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.briribex.pdfreader.widget.CropImageView.callback.CropCallback;

/**
 * Shows a bitmap fitted to the view with a crop frame over it. The frame's corners and edges can
 * be dragged, and dragging inside it moves the whole frame; it never leaves the picture.
 * rotateImage turns the picture, crop hands back the framed part in the picture's own pixels.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        /** The frame is moved and resized by hand. */
        FREE,
        /** The frame is set to the whole picture. */
        FIT_IMAGE
    }

    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }

        public int getDegrees() {
            return degrees;
        }
    }

    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    /**
     * Distance in dp around an edge within which a touch grabs it; hitTest multiplies it by
     * density.
     */
    private static final float HANDLE_DP = 24f;
    /**
     * Smallest frame side in dp; moveFrame lowers it to the picture's shorter side when the
     * picture is smaller.
     */
    private static final float MIN_FRAME_DP = 40f;

    /**
     * LEFT to BOTTOM are single bits, so a corner drag is two of them ORed, e.g. LEFT | TOP = 6;
     * MOVE is never combined with them.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int LEFT = 2;
    private static final int TOP = 4;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final Matrix fitMatrix = new Matrix();
    /** The picture's bounds on screen. */
    private final RectF imageRect = new RectF();
    /** The crop frame on screen. */
    private final RectF frameRect = new RectF();
    /**
     * Bitmap of the current drawable, or null when the drawable is not a BitmapDrawable; crop and
     * rotateImage work from it.
     */
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private float density;
    /**
     * Set from hitTest on ACTION_DOWN and held until ACTION_UP or ACTION_CANCEL, so the whole
     * gesture acts on the same edges.
     */
    private int dragging = NONE;
    /**
     * Touch point of the previous event, so each move applies only the change since then.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // MATRIX mode makes ImageView draw with the matrix that layoutImage sets, which keeps
        // imageRect in line with the drawn picture.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Placeholders (colours) give no picture to crop.
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        layoutImage(true);
    }

    /**
     * Turns the picture clockwise; the frame is reset to the whole picture.
     */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotate = new Matrix();
        rotate.postRotate(degrees.getDegrees());
        // A 90-degree turn swaps width and height; setImageBitmap passes through the
        // setImageDrawable override above, which picks up the new bitmap and lays it out again.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
        setImageBitmap(rotated);
    }

    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        // Any drag in onTouchEvent sets the mode back to FREE; before the first layout imageRect
        // is empty, so the frame becomes empty too.
        if (mode == CropMode.FIT_IMAGE) {
            frameRect.set(imageRect);
            invalidate();
        }
    }

    /**
     * Cuts the framed part out of the picture at its full resolution and reports it on this
     * thread; with no picture shown the callback gets an error.
     */
    public void crop(CropCallback callback) {
        try {
            if (bitmap == null || imageRect.isEmpty()) {
                throw new IllegalStateException("No image to crop");
            }
            // Layout scales both axes by the same factor, so the width ratio serves for both.
            // Example: a 2000 px wide bitmap shown 500 px wide gives scale 4, and a frame starting
            // 50 px right of the picture's left edge maps to left = 200.
            float scale = bitmap.getWidth() / imageRect.width();
            // Rounding can push values a pixel past the bitmap; the clamps keep the rectangle
            // inside it. Example: width 2000, left 1990, rounded width 20 gives width 10.
            int left = clamp(Math.round((frameRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
            int top = clamp(Math.round((frameRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
            int width = clamp(Math.round(frameRect.width() * scale), 1, bitmap.getWidth() - left);
            int height = clamp(Math.round(frameRect.height() * scale), 1, bitmap.getHeight() - top);
            Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
            // onCropped runs inside the try, so an exception thrown by the callback itself is also
            // reported through onError.
            callback.onCropped(cropped);
        } catch (Exception | OutOfMemoryError e) {
            callback.onError(e);
        }
    }

    private static int clamp(int value, int min, int max) {
        // Needs min <= max; in crop the width and height maxima are at least 1 because left and
        // top are at most the last pixel.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage(true);
    }

    /**
     * Fits the picture into the view and, when asked, sets the frame to the whole picture.
     */
    private void layoutImage(boolean resetFrame) {
        if (paint == null) {
            // Called from the ImageView constructor, before this class is set up.
            return;
        }
        // Content area inside the padding; if either side is zero or less, imageRect stays empty
        // and drawing, touch and crop are all skipped.
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        fitMatrix.reset();
        imageRect.setEmpty();
        if (bitmap != null && viewW > 0 && viewH > 0) {
            // The smaller ratio keeps the whole picture visible. Example: view 1000x800, bitmap
            // 2000x1000 gives min(0.5, 0.8) = 0.5, a 1000x500 picture and dy = (800 - 500) / 2 =
            // 150.
            float scale = Math.min((float) viewW / bitmap.getWidth(), (float) viewH / bitmap.getHeight());
            float dx = getPaddingLeft() + (viewW - bitmap.getWidth() * scale) / 2f;
            float dy = getPaddingTop() + (viewH - bitmap.getHeight() * scale) / 2f;
            // Scale is applied before the shift, so dx and dy are in view pixels.
            fitMatrix.postScale(scale, scale);
            fitMatrix.postTranslate(dx, dy);
            imageRect.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
        }
        setImageMatrix(fitMatrix);
        if (resetFrame || frameRect.isEmpty()) {
            frameRect.set(imageRect);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageRect.isEmpty()) {
            return;
        }
        maskPath.reset();
        // With even-odd filling, the area inside both rectangles, the frame, is left unfilled, so
        // only the picture outside the frame is darkened.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(imageRect, Path.Direction.CW);
        maskPath.addRect(frameRect, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawPath(maskPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(FRAME_COLOR);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(frameRect, paint);
        // The paint is shared between passes, so the style is set again before each shape.
        paint.setStyle(Paint.Style.FILL);
        float r = 5 * density;
        canvas.drawCircle(frameRect.left, frameRect.top, r, paint);
        canvas.drawCircle(frameRect.right, frameRect.top, r, paint);
        canvas.drawCircle(frameRect.left, frameRect.bottom, r, paint);
        canvas.drawCircle(frameRect.right, frameRect.bottom, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageRect.isEmpty()) {
            // With no picture laid out, touches get ImageView's default handling.
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (dragging != NONE && getParent() != null) {
                    // Keeps scrolling parents from taking over the gesture in mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false when nothing was hit means the rest of this gesture is not
                // delivered here.
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE) {
                    // moveFrame may clamp the change, but lastX and lastY still take the raw
                    // finger position, so once the frame stops at the picture's edge it moves
                    // again as soon as the finger turns back.
                    moveFrame(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    cropMode = CropMode.FREE;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
            default:
                return true;
        }
    }

    private int hitTest(float x, float y) {
        float handle = HANDLE_DP * density;
        int edges = NONE;
        // An edge counts only when the touch lies within the frame's span along that edge, widened
        // by the handle on each side.
        boolean inX = x > frameRect.left - handle && x < frameRect.right + handle;
        boolean inY = y > frameRect.top - handle && y < frameRect.bottom + handle;
        // With else-if, a frame narrower than two handles grabs LEFT over RIGHT, and TOP over
        // BOTTOM below. At density 2 the handle is 48 px.
        if (inY && Math.abs(x - frameRect.left) < handle) {
            edges |= LEFT;
        } else if (inY && Math.abs(x - frameRect.right) < handle) {
            edges |= RIGHT;
        }
        if (inX && Math.abs(y - frameRect.top) < handle) {
            edges |= TOP;
        } else if (inX && Math.abs(y - frameRect.bottom) < handle) {
            edges |= BOTTOM;
        }
        // Edge zones win over the inside. A touch inside the frame but away from every edge moves
        // it, and a touch outside all zones gives NONE.
        if (edges == NONE && frameRect.contains(x, y)) {
            return MOVE;
        }
        return edges;
    }

    private void moveFrame(float dx, float dy) {
        if (dragging == MOVE) {
            // dx is kept between the room on the left (zero or negative) and the room on the right
            // (zero or positive). Example: with the frame 10 px from the picture's left edge, dx =
            // -30 becomes -10.
            dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
            dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
            frameRect.offset(dx, dy);
            return;
        }
        float min = Math.min(MIN_FRAME_DP * density, Math.min(imageRect.width(), imageRect.height()));
        if ((dragging & LEFT) != 0) {
            // The left edge stays on the picture and at least min to the left of the right edge;
            // RIGHT is never set together with LEFT, so the opposite edge is fixed while this one
            // moves.
            frameRect.left = Math.max(imageRect.left, Math.min(frameRect.right - min, frameRect.left + dx));
        }
        if ((dragging & RIGHT) != 0) {
            frameRect.right = Math.min(imageRect.right, Math.max(frameRect.left + min, frameRect.right + dx));
        }
        if ((dragging & TOP) != 0) {
            frameRect.top = Math.max(imageRect.top, Math.min(frameRect.bottom - min, frameRect.top + dy));
        }
        if ((dragging & BOTTOM) != 0) {
            frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.top + min, frameRect.bottom + dy));
        }
    }
}
