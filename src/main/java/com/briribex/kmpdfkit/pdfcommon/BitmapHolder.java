package com.briribex.kmpdfkit.pdfcommon;

import android.graphics.Bitmap;

/**
 * Holds the bitmap a page view renders into. A replaced bitmap is left to the garbage collector,
 * since an image view may still be showing it; recycle() frees the current one.
 */
public class BitmapHolder {
    private Bitmap bitmap;

    public synchronized void setBitmap(Bitmap bm) {
        bitmap = bm;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized boolean isNotRecycled() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public synchronized void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
