package com.briribex.pdfreader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapSampler {

    public static boolean isImage(String path) {
        return ImageFileUtils.isImageFile(path);
    }

    /**
     * halfHeight and halfWidth hold the full rounded ratios, and the larger one is used. For
     * example, 3000x2000 into 1000x1000 gives 3. Rounding can leave the image larger than
     * requested: 1400 against 1000 rounds to 1. Request sizes must be positive.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Choose the larger ratio as inSampleSize value, so that both
            // dimensions of the final image fit within the requested size.
            inSampleSize = halfHeight > halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }


    public static Bitmap decodeSampledBitmap(String pathName,
                                             int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds true, decodeFile returns null and only fills the out dimensions
        // that the next step reads.
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

}
