/*
 * Draws a circular progress ring in three passes. First a gray full disc, then a blue wedge that
 * starts at the top and sweeps clockwise by the angle given to setSweepAngle. Last, a white disc
 * over the centre leaves only the outer band of both visible.
 */
package com.briribex.pdfreader.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private float sweepAngle = 0;
    private int width, height;
    private Paint paint;
    private float lineWidth = 2;
    private Shader shader;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setSweepAngle(float angle) {
        this.sweepAngle = angle;
        invalidate();
    }

    /**
     * The new width shows only after the next redraw, for example one triggered by a later
     * setSweepAngle call, because this setter does not invalidate.
     */
    public void setWLine(float i) {
        this.lineWidth = i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        width = this.getWidth();
        height = this.getHeight();
        if (shader == null) {
            shader = new SweepGradient(width / 2, height / 2, new int[]{0xfff4feff,
                    0xff4cebfe, 0xff4fc4fc, 0xff138ef6}, null);
        }
        paint.setColor(0xffcccccc);
        paint.setStyle(Paint.Style.FILL);
        // The oval is inset by lineWidth on every side. For a 200 by 200 view with the default
        // width of 2, it spans 2 to 198.
        canvas.drawArc(new RectF(lineWidth, lineWidth, width - lineWidth, height - lineWidth), 0, 360, true, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff138ef6);
        // Angle 270 is the top of the oval, and positive sweeps run clockwise, so a sweep of 90
        // fills the top-right quarter.
        canvas.drawArc(new RectF(lineWidth, lineWidth, width - lineWidth, height - lineWidth), 270, sweepAngle, true, paint);
        paint.setShader(null);
        paint.setColor(0xffffffff);
        // This disc is drawn last so it covers the wedge's centre, and it uses integer division.
        // In the 200 by 200 case it spans 20 to 180, leaving a ring about 18 pixels wide.
        canvas.drawArc(new RectF(width / 10, height / 10, width * 9 / 10, height * 9 / 10), 0, 360, true, paint);
        canvas.restore();
    }
}
