/*
 * Draws a shape preview: a bitmap from a layout-chosen drawable, placed below a strip for a marker
 * icon. The marker is drawn at top center only when isDrawRect is set. The constructor must call
 * readAttributes before init, because init sizes the shape bitmap from the resource id and
 * dimensions that readAttributes stores. shapeType is only stored and returned for callers;
 * drawing never reads it.
 */
package com.briribex.pdfreader.screen.kmreader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.utlis.KMBitmapUtil;
import com.briribex.pdfreader.screen.kmreader.configs.AnnotDefaultConfig;

public class SelectableImageView extends View {

    private int viewWidth, viewHeight, shapeWidth, shapeHeight;
    private int shapeResId;
    private AnnotDefaultConfig.ShapeAnnotationType shapeType ;
    private Paint paint;

    private Bitmap selectedBitmap;
    private Bitmap shapeBitmap;
    private boolean isDrawRect = false;
    private Context context;
    private int iconSize;

    public SelectableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The constructor's context parameter is used here because the context field is only
        // assigned on the next line.
        readAttributes(context, attrs);
        this.context = context;
        init();
    }

    public SelectableImageView(Context context) {
        this(context, null);
    }

    public SelectableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnotDefaultConfig.ShapeAnnotationType getType(){
        return shapeType;
    }

    public void setType(AnnotDefaultConfig.ShapeAnnotationType shapeType){
       this.shapeType = shapeType;
    }

    private void init() {
        paint = new Paint();
         iconSize = context.getResources().getDimensionPixelSize(R.dimen.qb_px_10);
        selectedBitmap = KMBitmapUtil.createBitmapFitRect(context, R.drawable.btn_bota_more,
                 iconSize, iconSize);
        // The marker's actual width is read back because the fitted bitmap may differ from the
        // requested size.
        iconSize = selectedBitmap.getWidth();

        // The shape gets the view height minus one and a half marker heights, kept non-negative;
        // for example, 100 px and a 10 px marker leave 85 px.
        shapeBitmap = KMBitmapUtil.createBitmapFitRect(context, shapeResId, viewWidth, Math.abs(viewHeight - 1.5f * iconSize));
        shapeWidth = shapeBitmap.getWidth();
        shapeHeight = shapeBitmap.getHeight();

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                com.briribex.android.pdfreader.google.pad.R.styleable.SelectableImageView);
        // Attributes are read by their index in the styleable array. When an attribute is missing,
        // the rectangle drawable and 100 px are used.
        shapeResId = typedArray.getResourceId(2, R.drawable.rectangle_pic_rectangle);

        viewWidth = typedArray.getLayoutDimension(0, 100);
        viewHeight = typedArray.getLayoutDimension(1, 100);

        typedArray.recycle();
    }

    public void setIsDrawRect(boolean b) {
        this.isDrawRect = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shape is centered in viewWidth and its top sits 1.5 marker heights down; for
        // example, viewWidth 100 and shapeWidth 80 put it at x = 10, y = 15.
        canvas.drawBitmap(shapeBitmap, (viewWidth - shapeWidth) / 2, (int) (1.5f * iconSize), paint);
        if (isDrawRect) {
            canvas.save();
            // The marker is centered horizontally at the very top, in the strip left clear above
            // the shape.
            canvas.drawBitmap(selectedBitmap, (viewWidth / 2) - iconSize / 2, 0,  paint);

            canvas.restore();
        }
    }
}
