/*
 * Static helpers that crop, scale, fit, decode, key out a colour, shrink and snapshot bitmaps.
 * They return null for null or recycled input instead of throwing. Input is recycled only when
 * asked: the fit helpers recycle the bitmaps they decoded themselves but not a bitmap handed in by
 * the caller. compressImageForSize recycles only its own intermediate copies.
 */
package com.briribex.kmpdfkit.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for page magnifier, stamps and signatures.
 */
public class KMBitmapUtil {

    public static Bitmap cropBitmap(Bitmap source, Rect rect) {
        return cropBitmap(source, rect, false);
    }

    public static Bitmap cropBitmap(Bitmap source, RectF rect) {
        if (rect == null) {
            return null;
        }
        Rect r = new Rect();
        // Rounds each side to the nearest pixel, for example (10.4, 5.6, 20.5, 30.2) becomes (10,
        // 6, 21, 30).
        rect.round(r);
        return cropBitmap(source, r, false);
    }

    /**
     * The part of source inside rect, clipped to the bitmap; null when nothing is left. With
     * recycleSource the source is recycled once copied.
     */
    public static Bitmap cropBitmap(Bitmap source, Rect rect, boolean recycleSource) {
        if (source == null || source.isRecycled() || rect == null) {
            return null;
        }
        // Copied because intersect changes the rect it is called on, and the caller's rect must
        // stay as it was.
        Rect r = new Rect(rect);
        // Clips to the bitmap. For example, (-10,-10,50,50) on a 40x30 bitmap becomes (0,0,40,30).
        // A rect lying fully outside the bitmap gives null.
        if (!r.intersect(0, 0, source.getWidth(), source.getHeight()) || r.width() <= 0 || r.height() <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
        // createBitmap can return the source itself when the rect covers an immutable bitmap
        // whole, and recycling it then would destroy the result.
        if (recycleSource && result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Scaled copy, e.g. times 2 doubles both sides.
     */
    public static Bitmap scaleImage(Bitmap source, float times) {
        if (source == null || source.isRecycled() || times <= 0) {
            return null;
        }
        // At least 1 px per side. For example, a 3x3 bitmap times 0.1 rounds to 0 and becomes 1.
        int w = Math.max(1, Math.round(source.getWidth() * times));
        int h = Math.max(1, Math.round(source.getHeight() * times));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    public static Bitmap createBitmapFitRect(Context context, int resId, float width, float height) {
        if (context == null || resId == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return fitRect(bitmap, width, height, true);
    }

    public static Bitmap createBitmapFitRect(Context context, Bitmap bitmap, float width, float height) {
        return fitRect(bitmap, width, height, false);
    }

    /**
     * Decodes the image file at path, subsampled on the way in, and scales it to fit inside
     * width x height keeping its aspect ratio.
     */
    public static Bitmap createBitmapFitRect(Context context, String path, float width, float height) {
        if (path == null || path.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample size while the image at the next step is still at least the target on
        // both sides. For example, 4000x3000 into 500x500 stops at 4, because 3000/8 is below 500.
        // The 1000x750 result is then fitted to 500x375.
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // New options, so the real decode is not bounds-only.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return fitRect(bitmap, width, height, true);
    }

    private static Bitmap fitRect(Bitmap bitmap, float width, float height, boolean recycleSource) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A non-positive target returns the input unchanged, even when recycleSource is set.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit, and the int cast truncates. For example,
        // 1000x750 into 500x500 uses 0.5 and gives 500x375.
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        int w = Math.max(1, (int) (bitmap.getWidth() * scale));
        int h = Math.max(1, (int) (bitmap.getHeight() * scale));
        // An unchanged size returns the input itself, and it is not recycled.
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (recycleSource && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Copy in which pixels close to color (each channel within 40) become transparent, e.g. the
     * white paper around a photographed signature.
     */
    public static Bitmap createTransparentBitmapFromBitmap(Bitmap source, int color) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // The alpha of color is ignored, and so is pixel alpha when matching. Pixels that match
        // lose their alpha, and the others keep it. Against white, (230,235,250) turns transparent
        // but (200,255,255) does not.
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        final int tolerance = 40;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if (Math.abs(Color.red(p) - r) <= tolerance && Math.abs(Color.green(p) - g) <= tolerance
                    && Math.abs(Color.blue(p) - b) <= tolerance) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        // A new ARGB_8888 bitmap keeps the transparency whatever the source's config is, and
        // leaves the source untouched.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Shrinks the bitmap step by step until its PNG encoding is at most maxKb kilobytes; PNG keeps
     * transparency.
     */
    public static Bitmap compressImageForSize(Bitmap source, int maxKb) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap current = source;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The quality value does not matter for lossless PNG.
            current.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The integer division means maxKb 100 accepts up to 102,399 bytes. The 16 px floor
            // ends the loop even when the size can never be reached. Each round shrinks both sides
            // to 0.8, about 64% of the area.
            if (out.size() / 1024 <= maxKb || current.getWidth() <= 16 || current.getHeight() <= 16) {
                return current;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(0.8f, 0.8f);
            Bitmap smaller = Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true);
            // The caller's source is never recycled here, and it is returned as is when it already
            // fits.
            if (current != source) {
                current.recycle();
            }
            current = smaller;
        }
    }

    /**
     * Draws the view as it is laid out into a new bitmap of its size; null before layout.
     */
    public static Bitmap loadBitmapFromView(View view) {
        // An unlaid-out view has size 0 and gives null.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
