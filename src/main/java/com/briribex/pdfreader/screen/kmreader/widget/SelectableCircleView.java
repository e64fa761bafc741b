/*
 * Draws a color swatch: a filled circle in the current color, shifted down to leave a strip at the
 * top. When the flag is set, a small marker bitmap is drawn at top center in that strip. The
 * marker is sized once in init; the radius is worked out again on every draw from the view's
 * smaller side.
 */
package com.briribex.pdfreader.screen.kmreader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.utlis.KMBitmapUtil;

public class SelectableCircleView extends View {
    private Bitmap bitmap;
    private int bitmapWidth;
    private Context context;
    private int radius;
    private Paint bitmapPaint;
    Paint fillPaint;
    /**
     * fillPaint keeps Paint's default color until setColor is called; this field is not read when
     * drawing.
     */
    public int color = 0xCCCCCC;

    private boolean drawRecr= false;

    public SelectableCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public SelectableCircleView(Context context) {
        this(context, null);
    }

    public SelectableCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * The view isn't invalidated here, so the marker shows or hides on the next redraw.
     */
    public void setIsDrawRecr(boolean drawRect) {
        this.drawRecr = drawRect;
    }

    private void init() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        bitmapWidth = context.getResources().getDimensionPixelSize(R.dimen.qb_px_10);
        bitmap = KMBitmapUtil.createBitmapFitRect(context, R.drawable.btn_bota_more,  bitmapWidth,bitmapWidth);
        // The width is read back from the bitmap because the fitted bitmap may not match the
        // requested size, and all offsets below depend on it.
        bitmapWidth = bitmap.getWidth();
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: a 60×80 view with a 10 px marker gives radius 30 - 7.5 = 22 (truncated) and a
        // circle center at y = 40 + 7.5 = 47.
        radius = width < height ? width / 2 : height / 2;

        radius = (int) (radius - 0.75 * bitmapWidth);//获取半径
        canvas.save();
        canvas.drawCircle(width / 2, (int) (height / 2 + 0.75 * bitmapWidth), radius, fillPaint);

        if (drawRecr) {
            // The marker is centered horizontally and sits at the top edge, inside the strip freed
            // by moving the circle down.
            canvas.drawBitmap(bitmap, (getWidth() / 2) - bitmapWidth / 2, 0, bitmapPaint);
        }
        canvas.restore();
    }
}
