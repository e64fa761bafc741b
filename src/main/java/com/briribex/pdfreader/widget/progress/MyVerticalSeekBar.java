/*
 * Draws a vertical seek bar as a gray track with a thicker blue thumb segment. A touch moves the
 * thumb to its y position, clamped to the track, and reports the offset and track length to the
 * listener. onDraw derives the track's lower end from the current height, and onTouchEvent clamps
 * against that value.
 */
package com.briribex.pdfreader.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briribex.pdfreader.utils.ScreenUtils;
import com.orhanobut.logger.Logger;

public class MyVerticalSeekBar extends View {

    private Path path;

    /**
     * A 15 dp gap is kept at both ends of the track, and the thumb starts at this top end.
     */
    private float topPadding;
    /**
     * Set to viewHeight minus topPadding on each draw. It stays 0 until the first onDraw, so
     * clamping in onTouchEvent depends on a prior draw.
     */
    private float bottomLimit;
    private float strokeWidth;
    /**
     * The thumb extends this far above and below thumbY, 16 dp in total.
     */
    private float thumbHalfLength;
    private Paint paint;
    private float thumbY;
    private int viewWidth;
    private int viewHeight;

    private OnSeekListener seekListener = null;

    public interface OnSeekListener {
        void onSeek(float currentOffset, float totalOffset);
    }

    public MyVerticalSeekBar(Context context) {
        super(context);
        initialize();
    }

    public MyVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MyVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        thumbY = topPadding = ScreenUtils.getDensity(getContext()) * 15;
        strokeWidth = ScreenUtils.getDensity(getContext()) * 2;
        thumbHalfLength = ScreenUtils.getDensity(getContext()) * 8;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // For example, a height of 300 pixels at density 2 gives topPadding 30 and bottomLimit
        // 270.
        bottomLimit = viewHeight - topPadding;

        // Draw gray stroke
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFFd5d5d5);
        path = new Path();
        path.moveTo(viewWidth / 2, topPadding);
        path.lineTo(viewWidth / 2, bottomLimit);
        canvas.drawPath(path, paint);

        // Draw blue thumb
        paint.setStrokeWidth(ScreenUtils.getDensity(getContext()) * 4);
        paint.setColor(0xff0099cc);
        path = new Path();
        path.moveTo(viewWidth / 2, thumbY - thumbHalfLength);
        path.lineTo(viewWidth / 2, thumbY + thumbHalfLength);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        Logger.t(getClass().getSimpleName()).e("MyVerticalSeekBar.onTouchEvent.x:" + event.getX() + "  y:" + event.getY(), new Object[0]);
        // Every action, whether down, move or up, moves the thumb to the touch position.
        thumbY = event.getY();
        if (thumbY < topPadding) thumbY = topPadding;
        if (thumbY > bottomLimit) thumbY = bottomLimit;

        if (seekListener != null) {
            // Passes the offset from the track top and the track length. In the 300 pixel example,
            // a touch at y 150 gives onSeek(120, 240), and the two ends give 0 and 240.
            seekListener.onSeek(thumbY - topPadding, bottomLimit - topPadding);
        }

        invalidate();
        // Returning true consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Sets the listener notified when the thumb is moved.
     *
     * @param listener the listener, or null
     */
    public void setSeekBarChangeListener(OnSeekListener listener) {
        seekListener = listener;
    }
}
