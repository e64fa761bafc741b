/*
 * Shows a bitmap scaled to fit inside the view with a margin, and lets the user drag four corner
 * handles that outline a quadrilateral crop area. The corners are kept in image-pixel coordinates
 * in points. That is the same array object as the item's pfsMdy, so each drag writes straight into
 * the item. toViewPoint and toImagePoint convert between image and view coordinates using the
 * scale, padLeft and padTop that initLayout computes. A touch-down picks the nearest corner and
 * later moves reposition it. onDraw dims everything outside the quadrilateral, outlines it, and
 * draws a round magnified preview around a corner while it is held.
 */
package com.briribex.pdfreader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.orhanobut.logger.Logger;

public class CutImageView extends AppCompatImageView {
    /**
     * Item whose corner arrays are read and, when missing, filled in by setScanProjectItemInfo.
     */
    public ScanProjectItemInfo scanProjectItemInfo;
    //point of crop area
    public PointF[] points = null;
    /**
     * Index into points of the corner being dragged, or -1 when none; set on ACTION_DOWN and
     * cleared on ACTION_UP.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    //circle size of point on crop area
    private float cornerRadius = 30;
    //size of preview area
    private int cropSize = 80;
    //position of preview area
    private int previewX = 20;
    private int previewY = 20;
    private Bitmap bitmap = null;

    /**
     * Offset of the fitted image inside the view; together with scale this is only meaningful
     * after initLayout has run with a bitmap set.
     */
    private float padLeft = 0;
    private float padTop = 0;
    private float scale;

    // size of origin images
    private int imageWidth;
    private int imageHeight;

    // padding for touch event for point ,space for before touch to after touch
    private float touchOffsetX;
    private float touchOffsetY;

    /**
     * View size seen by the last initLayout; onDraw compares it with the current size to decide
     * whether to recompute.
     */
    private int viewWidth;
    private int viewHeight;

    public CutImageView(Context context) {
        super(context);
        init();
    }

    public CutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(-1996488960);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(ScreenUtils.getDensity(getContext()) * 1.5f);

        viewHeight = 0;
        viewWidth = 0;

        // Sizes scale with density: handle radius 15dp, preview half-size 40dp, preview offset
        // 10dp, which is 30px, 80px and 20px at density 2.
        cornerRadius = ScreenUtils.getDensity(getContext()) * 15;
        cropSize = (int) (ScreenUtils.getDensity(getContext()) * 40);

        previewX = (int) (ScreenUtils.getDensity(getContext()) * 10);
        previewY = (int) (ScreenUtils.getDensity(getContext()) * 10);

    }

    /**
     * When the item has no corners yet, it seeds pfs and pfsMdy as separate arrays with the full
     * image rectangle, or with a 100x100 square if no bitmap is set, so calling setImageBitmap
     * first gives image-sized defaults.
     */
    public void setScanProjectItemInfo(ScanProjectItemInfo scanProjectItemInfo) {
        this.scanProjectItemInfo = scanProjectItemInfo;
        if (scanProjectItemInfo.pfs == null) {
            if (bitmap != null) {
                scanProjectItemInfo.pfs = new PointF[]{new PointF(0, 0), new PointF(imageWidth, 0), new PointF(imageWidth, imageHeight), new PointF(0, imageHeight)};
                scanProjectItemInfo.pfsMdy = new PointF[]{new PointF(0, 0), new PointF(imageWidth, 0), new PointF(imageWidth, imageHeight), new PointF(0, imageHeight)};
            } else {
                scanProjectItemInfo.pfs = new PointF[]{new PointF(0, 0), new PointF(100, 0), new PointF(100, 100), new PointF(0, 100)};
                scanProjectItemInfo.pfsMdy = new PointF[]{new PointF(0, 0), new PointF(100, 0), new PointF(100, 100), new PointF(0, 100)};
            }
        }
        points = scanProjectItemInfo.pfsMdy;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The image size must be stored before initLayout divides by it; if the view is not laid
        // out yet its size is 0, and onDraw recomputes once the real size differs.
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
        bitmap = bm;
        initLayout();
        super.setImageBitmap(bm);
    }


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // -1 when the touch falls outside the image area, in which case later moves are
                // ignored.
                selectedIndex = findNearestPoint(new PointF(x, y));
                if (selectedIndex > -1) {
                    touchOffsetX = x - toViewPoint(points[selectedIndex]).x;
                    touchOffsetY = y - toViewPoint(points[selectedIndex]).y;
                }
                break;
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (selectedIndex > -1) {

                    // Clamps the corner's view position to the image bounds by adjusting the
                    // offset, e.g. padLeft 20, finger at x 10, offset 0 gives offset -10, so the
                    // corner lands at x 20; the adjusted offset carries over to later moves.
                    if (x - touchOffsetX < padLeft) {
                        touchOffsetX = x - padLeft;
                    } else {
                        if (x - touchOffsetX > getWidth() - padLeft) {
                            touchOffsetX = x - getWidth() + padLeft;
                        }
                    }
                    if (y - touchOffsetY < padTop) {
                        touchOffsetY = y - padTop;
                    } else {
                        if (y - touchOffsetY > getHeight() - padTop) {
                            touchOffsetY = y - getHeight() + padTop;
                        }
                    }

                    // Converts back to image pixels and writes into the shared array.
                    points[selectedIndex] = toImagePoint(new PointF(x - touchOffsetX,
                            y - touchOffsetY));
                    invalidate();
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Recomputes when the stored size matches neither current dimension, such as the first
        // draw after layout; a plain swap of width and height does not trigger it.
        if ((viewWidth != getWidth() && viewWidth != getHeight())
                || (viewHeight != getWidth() && viewHeight != getHeight())) {
            if (bitmap != null) {
                initLayout();
            }
        }
        canvas.drawColor(Color.TRANSPARENT);
        drawCropOverlay(canvas);
        if (selectedIndex > -1 && bitmap != null && points != null) {
            drawPreview(canvas);
        }
    }

    /**
     * initial temporary variable
     */
    public void initLayout() {
        // Fits the image into the view minus a 40dp total margin by taking the smaller of the
        // width and height ratios, then centres it. For example, view 1080x1920 at density 3 with
        // image 2000x3000: dw 960, dh 1800, ratios 0.48 and 0.6, scale 0.48, padLeft 60, padTop
        // 240.
        viewWidth = getWidth();
        viewHeight = getHeight();
        float dw = getWidth() - ScreenUtils.getDensity(getContext()) * 40;
        float dh = getHeight() - ScreenUtils.getDensity(getContext()) * 40;
        float ds = dw / imageWidth;
        float dsh = dh / imageHeight;
        scale = ds;
        if (scale > dsh) {
            scale = dsh;
        }
        padLeft = (getWidth() - scale * imageWidth)
                / 2;
        padTop = (getHeight() - scale * imageHeight) / 2;
        Logger.t(getClass().getSimpleName()).e("initData.s:"+scale+"  " + "padLeft:"+padLeft+"  padTop:"+padTop, new Object[0]);
    }

    private void drawCropOverlay(Canvas canvas) {
        if (points != null) {
            PointF v0 = toViewPoint(points[0]);
            PointF v1 = toViewPoint(points[1]);
            PointF v2 = toViewPoint(points[2]);
            PointF v3 = toViewPoint(points[3]);
            // The outer rectangle and the quad are traced in opposite directions for the default
            // corner order, so the default winding fill leaves the quad as a hole and only the
            // area outside it is dimmed.
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(0, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), 0);
            path.lineTo(0, 0);
            path.moveTo(v0.x, v0.y);
            path.lineTo(v1.x, v1.y);
            path.lineTo(v2.x, v2.y);
            path.lineTo(v3.x, v3.y);
            path.lineTo(v0.x, v0.y);

            paint.setColor(0x88000000);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);

            Path path1 = new Path();
            path1.moveTo(v0.x, v0.y);
            path1.lineTo(v1.x, v1.y);
            path1.lineTo(v2.x, v2.y);
            path1.lineTo(v3.x, v3.y);
            path1.lineTo(v0.x, v0.y);

            paint.setColor(0xff33b5e5);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path1, paint);
            // Each handle is a translucent filled circle with a 2dp ring; that stroke width stays
            // on the paint for the next outline.
            for (PointF point : new PointF[]{v0, v1, v2, v3}) {
                Logger.t(getClass().getSimpleName()).e("x:"+point.x+"  y:"+point.y, new Object[0]);
                paint.setColor(0x88ffffff);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(point.x, point.y, cornerRadius, paint);
                paint.setColor(0xff33b5e5);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ScreenUtils.getDensity(getContext()) * 2);
                canvas.drawCircle(point.x, point.y, cornerRadius, paint);

            }
        }
    }

    private void drawPreview(Canvas canvas) {
        // Crops a square of side 2*cropSize centred on the corner in image pixels, shrinking it
        // where it leaves the image; l and t record how much was cut off at the left and top. With
        // cropSize 80 and corner x 30: left -50, w 110, l 50, left 0.
        PointF point = toViewPoint(points[selectedIndex]);
        int x = (int) points[selectedIndex].x;
        int y = (int) points[selectedIndex].y;
        int left = x - cropSize;
        int top = y - cropSize;
        int right = x + cropSize;
        int bottom = y + cropSize;
        int w = cropSize * 2;
        int h = cropSize * 2;
        int l = 0;
        int t = 0;
        if (left < 0) {
            w = w + left;
            l = 0 - left;
            left = 0;
        } else {
            if (right > imageWidth) {
                w = w + imageWidth - right;
            }
        }
        if (top < 0) {
            h = h + top;
            t = 0 - top;
            top = 0;
        } else {
            if (bottom > imageHeight) {
                h = h + imageHeight - bottom;
            }
        }
        Logger.t(getClass().getSimpleName()).e("l:"+l+"  t:"+t, new Object[0]);
        Logger.t(getClass().getSimpleName()).e("top:"+top+"h:"+h, new Object[0]);
        // When the corner is within 3*cropSize of the top-left in view coordinates, the preview
        // moves to the right edge; otherwise it sits 10dp from the left.
        if (point.x < cropSize * 3 && point.y < cropSize * 3) {
            previewX = getWidth() - cropSize * 2 - (int) (ScreenUtils.getDensity(getContext()) * 10);
        } else {
            previewX = (int) (ScreenUtils.getDensity(getContext()) * 10);
        }
        paint.setColor(0xff0000ff);
        // The preview is only cut and drawn while the clipped height is positive.
        if (h > 0) {
            Bitmap bit = Bitmap.createBitmap(bitmap, left, top, w, h);
            canvas.drawBitmap(ImageTool.makeRoundMarker(getContext(), bit, cropSize * 2, l, t), previewX,
                    previewY, paint);
            Logger.t(getClass().getSimpleName()).e("bit:"+bit, new Object[0]);
        }
    }

    /**
     * Image pixels to view pixels; toImagePoint below is its exact inverse.
     */
    private PointF toViewPoint(PointF point) {
        float x = point.x * scale + padLeft;
        float y = point.y * scale + padTop;
        return new PointF(x, y);
    }

    private PointF toImagePoint(PointF point) {
        float x = (point.x - padLeft) / scale;
        float y = (point.y - padTop) / scale;
        return new PointF(x, y);
    }

    /**
     * Returns -1 for a missing corner array or a touch outside the fitted image; otherwise it
     * returns the index of the closest corner in view pixels, with no distance limit, and on ties
     * keeps the lower index.
     */
    private int findNearestPoint(PointF point) {
        if (points == null) {
            return -1;
        }
        if (point.x < padLeft || point.x > getWidth() - padLeft) {
            return -1;
        }
        if (point.y < padTop || point.y > getHeight() - padTop) {
            return -1;
        }
        int d = Integer.MAX_VALUE;
        int selectedIndex = -1;
        for (int i = 0; i < points.length; i++) {
            int distance = distance(point, toViewPoint(points[i]));
            if (distance < d) {
                d = distance;
                selectedIndex = i;
            }
        }
        return selectedIndex;
    }

    /**
     * Euclidean distance truncated to int; a null point counts as infinitely far.
     */
    private int distance(PointF point0, PointF point1) {
        if (point0 == null || point1 == null) {
            return Integer.MAX_VALUE;
        }
        float x = point0.x - point1.x;
        float y = point0.y - point1.y;
        return (int) Math.pow(x * x + y * y, 0.5);
    }
}
