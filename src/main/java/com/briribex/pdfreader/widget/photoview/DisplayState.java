/*
 * Holds a snapshot of an image view's geometry (four rectangles, the base and current scale, and
 * the scale type), so that the whole state can be stored and handed on as one value.
 */
package com.briribex.pdfreader.widget.photoview;

import android.graphics.RectF;
import android.widget.ImageView;

public class DisplayState {
    RectF baseRect = new RectF();
    RectF displayRect = new RectF();
    RectF viewRect = new RectF();
    RectF layoutRect = new RectF();

    float baseScale;
    float currentScale;
    ImageView.ScaleType scaleType;

    /**
     * Each rectangle is copied into this object's own RectF with set, so later changes to the
     * caller's rectangles leave the snapshot unchanged.
     */
    public DisplayState(RectF baseRect, RectF displayRect, RectF viewRect, RectF layoutRect, float baseScale, float currentScale, ImageView.ScaleType scaleType) {
        this.baseRect.set(baseRect);
        this.displayRect.set(displayRect);
        this.viewRect.set(viewRect);
        this.layoutRect.set(layoutRect);
        this.baseScale = baseScale;
        this.scaleType = scaleType;
        this.currentScale = currentScale;
    }
}
