/*
 * Glide transformation that applies circleCrop at the requested size; its identity comes from one
 * fixed ID string.
 */
package com.briribex.pdfreader.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops avatar pictures to a circle that fills the target size.
 */
public class ImageTransformation extends BitmapTransformation {

    private static final String ID = "com.briribex.pdfreader.utils.ImageTransformation";
    /**
     * Fed into the disk cache key, so cached circle crops are kept apart from other
     * transformations of the same source.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances count as equal, with a matching hashCode, so Glide's memory cache
        // treats them as one transformation.
        return o instanceof ImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
