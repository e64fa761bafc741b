/*
 * Displays one page bitmap with its own zoom and pan, for use inside MyGallery. The view draws in
 * MATRIX mode with baseMatrix followed by suppMatrix; every zoom and pan is posted onto
 * suppMatrix, and its X scale is read as the current scale. setImage must run first: it records
 * the bitmap size, derives the fit scale from the container size, zooms to that scale and centres
 * the image. zoomAt clamps to the min and max scale and realigns. animateZoom and flingTranslate
 * repeat steps through the Handler until their duration passes, and onDraw realigns before every
 * draw.
 */
package com.briribex.pdfreader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.briribex.pdfreader.utils.ScreenUtils;

public class MyImageView extends AppCompatImageView {

    /**
     * Half the screen width over the image width, recomputed on every matrix read; e.g. a 1080 px
     * screen and a 1200 px image give 0.45.
     */
    float minScale;	// 最小缩放尺寸
    private int imageWidth;	// 图片宽度
    private int imageHeight;	// 图片高度
    private float scaleRate;	// 图片默认缩放尺寸
    /**
     * Base transform applied first; suppMatrix holds the accumulated user zoom and pan and is
     * applied after it.
     */
    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /**
     * Output buffer of getImageViewMatrix; its contents are replaced on each call.
     */
    private final Matrix drawMatrix = new Matrix();	// 关键 matrix
    /**
     * Scratch array for getMatrixValue, refilled on every read.
     */
    private final float[] matrixValues = new float[9];
    protected Bitmap bitmap = null;	// 当前 bitmap
    int viewWidth = -1;
    int viewHeight = -1;
    float maxScale = 2f;	// 最大缩放尺寸
    /**
     * Created in the constructor, so the animation runnables run on the thread that built the
     * view.
     */
    protected Handler handler;

    public MyImageView(Context context) {
        super(context);
        handler = new Handler();
        setup();
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        setup();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Tracking the first BACK press lets onKeyUp receive a tracked event, which it requires
        // before resetting the zoom.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.isTracking() && !event.isCanceled()) {
            if (getScale() > 1) {	// 当图片被放大状态时，先还原成原始大小
                // Consumes the key so a zoomed page resets first; at scale 1 or below, back
                // proceeds normally.
                zoomToCenter(1);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void setup() {
        // MATRIX mode makes the view draw with the matrix passed to setImageMatrix, which every
        // transform here relies on.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Maps the bitmap bounds through the current matrix. On each requested axis it centres an
     * image smaller than the view, or closes a gap at one edge of a larger one. E.g. view height
     * 1000 and mapped height 800 at top 50 give deltaY = 100 - 50 = 50.
     */
    protected void alignImage(boolean centerX, boolean centerY) {
        Matrix tempMatrix = getImageViewMatrix();
        float deltaX = 0, deltaY = 0;
        if (bitmap == null) {
            return;
        }

        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        tempMatrix.mapRect(rectF);
        float height = rectF.height();
        float width = rectF.width();

        if (centerY) {	// 垂直方向对齐
            int focusHeight = getHeight();
            if (height < focusHeight) {
                deltaY = (focusHeight - height)/2 - rectF.top;
            } else if (rectF.top > 0) {
                deltaY = -rectF.top;
            } else if (rectF.bottom < focusHeight) {
                deltaY = getHeight() - rectF.bottom;
            }
        }

        if (centerX) {	// 水平方向对齐
            int focusWidth = getWidth();
            if (width < focusWidth) {
                deltaX = (focusWidth - width)/2 - rectF.left;
            } else if (rectF.left > 0) {
                deltaX = -rectF.left;
            } else if (rectF.right < focusWidth) {
                deltaX = focusWidth - rectF.right;
            }
        }

        // The correction goes through translate, so it accumulates in suppMatrix.
        translate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Adds half the free screen space on each axis to the current translation; e.g. a 1080 px
     * screen and a 900 px image shift 90 px right. An axis wider than the screen is not moved.
     */
    public void centerImage() {
        float currentWidth = imageWidth * getScale();
        float currentHeight = imageHeight * getScale();
        float emptyHorizontal = ScreenUtils.getScreenWidth(getContext()) - currentWidth;
        float emptyVertical = ScreenUtils.getScreenHeight(getContext()) - currentHeight;

        translate(emptyHorizontal > 0 ? emptyHorizontal / 2 : 0,
                emptyVertical > 0 ? emptyVertical /2 : 0);
        setImageMatrix(getImageViewMatrix());
    }

    private void updateScaleRate(int groupWidth, int groupHeight) {
        // Largest scale that fits both container sides: 1080×1920 with a 1200×1600 bitmap gives
        // min(0.9, 1.2) = 0.9.
        scaleRate = Math.min((float) groupWidth / imageWidth,
                (float) groupHeight / imageHeight);
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Besides reading one entry, it refreshes minScale from the screen width, so imageWidth must
     * be set before the first scale read.
     */
    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        minScale = ScreenUtils.getScreenWidth(getContext()) / 2.0f /
                imageWidth;
        return matrixValues[whichValue];
    }

    protected float getMatrixScale(Matrix matrix) {
        // Scaling here is always uniform, so MSCALE_X is the zoom factor for both axes.
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    protected float getScale() {
        return getMatrixScale(suppMatrix);
    }

    protected Matrix getImageViewMatrix() {
        // Base first, then support, so user zoom and pan act on the already based image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    protected void zoomAt(float scale, float focalX, float focalY) {
        // Clamps the target, e.g. a pinch target of 3 becomes maxScale 2.
        if (scale > maxScale) {
            scale = maxScale;
        } else if (scale < minScale) {
            scale = minScale;
        }

        float oldScale = getScale();
        // postScale multiplies, so the ratio is applied: going from 0.5 to 1.0 needs deltaScale 2,
        // scaled about the focal point so that point stays fixed on screen.
        float deltaScale = scale / oldScale;
        suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
        setImageMatrix(getImageViewMatrix());
        // Realigns at once, so zooming out re-centres the image or closes edge gaps.
        alignImage(true, true);
    }

    protected void animateZoom(float zoomTo, final float focalX, final float focalY,
                               final float during) {
        // Linear rate in scale units per ms: 0.5 to 1.0 over 200 ms is 0.0025, so at 80 ms the
        // scale is 0.7.
        final float scalePerMilliSecond = (zoomTo - getScale()) / during;
        final float startScale = getScale();
        final long startTime = System.currentTimeMillis();

        handler.post(new Runnable() {
            public void run() {
                long nowTime = System.currentTimeMillis();
                // Capping elapsed time at during makes the last frame land exactly on zoomTo.
                float passedTime = Math.min(during, nowTime - startTime);
                float scale = startScale + scalePerMilliSecond * passedTime;
                zoomAt(scale, focalX, focalY);

                if (passedTime < during) {
                    // Reposting without delay runs the next step on a later loop pass until the
                    // duration is reached.
                    handler.post(this);
                }
            }
        });
    }

    protected void zoomToCenter(float scale) {
        zoomAt(scale, getWidth()/2.0f, getHeight()/2.0f);
    }

    public void translate(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);

        setImageMatrix(getImageViewMatrix());
    }

    protected void flingTranslate(float deltaY, final float during) {

        // Pixels per ms.
        final float speedY = deltaY / during;

        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            private float lastTranslate = 0f;	// 本次滑动上一帧的位移

            public void run() {
                long nowTime = System.currentTimeMillis();
                float passedTime = Math.min(during, nowTime - startTime);

                // Moves only the difference since the last frame, so the steps add up to deltaY;
                // e.g. -40 over 200 ms moves -10 by 50 ms and -14 more by 120 ms.
                translate(0,speedY * passedTime - lastTranslate);
                lastTranslate = speedY * passedTime;

                if (passedTime < during) {
                    handler.post(this);
                }
            }
        });
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // A zoomed page wider than the screen keeps its horizontal pan and gets only vertical
        // alignment; otherwise both axes are aligned on every draw.
        if (imageWidth * getScale() > ScreenUtils.getScreenWidth(getContext())) {
            alignImage(false, true);
        } else {
            alignImage(true, true);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    // 设置位图，计算位图的基本参数：缩放率、宽高
    public void setImage(Bitmap bitmap, int width, int height) {
        // width and height are the container size, used only for the fit scale; the image size
        // comes from the bitmap and must be stored before any scale read.
        setImageBitmap(bitmap);
        this.bitmap = bitmap;
        setImageWidth(bitmap.getWidth());
        setImageHeight(bitmap.getHeight());
        updateScaleRate(width, height);
        // Zooms from the current scale to the fit scale about the screen centre; centerImage then
        // spreads the leftover space evenly.
        zoomAt(getScaleRate(),
                ScreenUtils.getScreenWidth(this.getContext()) / 2.0f,
                ScreenUtils.getScreenHeight(this.getContext()) / 2.0f);
        centerImage();
    }

}
