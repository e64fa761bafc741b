package com.briribex.pdfreader.widget.CropImageView.callback;

import android.graphics.Bitmap;

/**
 * Result of CropImageView.crop: the cropped bitmap, or the reason it could not be made.
 */
public interface CropCallback {
    void onCropped(Bitmap bitmap);

    void onError(Throwable e);
}
