/*
 * A movable view that draws a stamp image, taken either from a drawable resource id or from a
 * supplied bitmap, scaled to fit its current bounds minus the touch margin. Each onDraw rebuilds
 * the scaled bitmap from whichever source was set last, centers it, and records its size and
 * offset. getCurrentArea reports the drawn rectangle from those recorded values. When a touch is
 * released, the scaled bitmap is recycled after the event and the view is redrawn.
 */
package com.briribex.kmpdfkit.annotation.stamp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.utlis.KMBitmapUtil;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

public class KMPDFStampView extends MoveableView {
    private static final String TAG = "KMPDFStampView";
    private Paint paint;
    private Bitmap bitmap_temp;
    private int bitmapId;
    private Bitmap bitmapRes;
    /**
     * Whichever of setBitmapId or setBitmap_temp ran last decides which source onDraw scales.
     */
    private DrawMode mode = DrawMode.BITMAP;
    private int bitmapWidth, bitmapHeight;
    private String standard_stamp_name;
    private String picturePath;
    /**
     * Offset of the drawn bitmap inside the view; only onDraw sets it, so it is zero before the
     * first successful draw.
     */
    private float contentLeft, contentTop;

    public KMPDFStampView(Context context) {
        this(context, null);
    }

    public KMPDFStampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFStampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public enum DrawMode {
        RESOURCE_ID, BITMAP
    }

    private void init() {
        paint = new Paint();
        float width = KMScreenUtil.dp2px(getContext(), 100f);
        float height = KMScreenUtil.dp2px(getContext(), 100f);
        // The default area is 100dp square, converted to pixels.
        setDefaultDrawArea(width, height);//set default draw size
    }

    /**
     * set the stamp bitmap resource id
     */

    public void setBitmapId(int id) {
        bitmapId = id;
        mode = DrawMode.RESOURCE_ID;
    }

    public DrawMode getMode() {
        return mode;
    }

    /**
     * set standard stamp name
     */
    public void setStandard_stamp_name(String standard_stamp_name) {
        this.standard_stamp_name = standard_stamp_name;

    }

    /**
     * get standard stamp name
     */
    public String getStandard_stamp_name() {
        return this.standard_stamp_name;
    }

    /**
     * Stores the source image in bitmapRes; bitmap_temp only ever holds the scaled copy that
     * onDraw makes.
     */
    public void setBitmap_temp(Bitmap bitmap) {
        bitmapRes = bitmap;
        mode = DrawMode.BITMAP;
    }


    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }


    public float getContentLeft() {
        return contentLeft;
    }

    public float getContentTop() {
        return contentTop;
    }


    @Override
    public RectF getCurrentArea() {
        // Uses the size and offset from the last draw, so before any draw the rect is empty.
        // Example: currentL 10, contentLeft 20 and width 60 give left 30 and right 90.
        return new RectF(currentL + contentLeft, currentT + contentTop,
                currentL + contentLeft + bitmapWidth,
                currentT + contentTop + bitmapHeight);


    }

    @Override
    public void setInitPosition(float startX, float startY) {
        // Shifts the start point by TOUCHBOUNDS on both axes, matching the margin that onDraw
        // subtracts on each side.
        super.setInitPosition(startX - TOUCHBOUNDS, startY - TOUCHBOUNDS);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.save();

        if (mode == DrawMode.BITMAP) {

            // The space available is the bounds less TOUCHBOUNDS per side; a width of 300 with
            // TOUCHBOUNDS 20 leaves 260.
            bitmap_temp = KMBitmapUtil.createBitmapFitRect(getContext(), bitmapRes,
                    currentR - currentL - TOUCHBOUNDS * 2,
                    currentB - currentT - TOUCHBOUNDS * 2);

        } else if (mode == DrawMode.RESOURCE_ID) {
            bitmap_temp = KMBitmapUtil.createBitmapFitRect(getContext(), bitmapId,
                    currentR - currentL - TOUCHBOUNDS * 2,
                    currentB - currentT - TOUCHBOUNDS * 2);
        }

        // If no bitmap could be made, nothing is drawn and the previous size and offsets are kept.
        if (bitmap_temp == null) return;

        bitmapWidth = bitmap_temp.getWidth();
        bitmapHeight = bitmap_temp.getHeight();
        // Centers the bitmap in the view; a 300-wide view and a 200-wide bitmap give 150 - 100 =
        // 50.
        contentLeft = ((currentR - currentL) / 2f) - (bitmap_temp.getWidth() / 2);
        contentTop = ((currentB - currentT) / 2f) - (bitmap_temp.getHeight() / 2);

        canvas.drawBitmap(bitmap_temp, contentLeft, contentTop, paint);

        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only ACTION_UP recycles the bitmap; every event still goes on to the superclass.
            recycleBitmap();
        }
        return super.onTouchEvent(event);
    }
    private void recycleBitmap(){

        if (bitmap_temp != null) {
            // Posted so the recycle runs after the current touch event is handled; invalidate makes
            // the next onDraw record a new bitmap in place of the recycled one.
            post(new Runnable() {
                @Override
                public void run() {
                    bitmap_temp.recycle();
                    bitmap_temp = null;
                    invalidate();
                }
            });
        }
    }

}
