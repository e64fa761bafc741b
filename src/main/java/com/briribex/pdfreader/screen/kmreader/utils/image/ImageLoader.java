/*
 * Static helpers that load images into ImageViews through GlideHelper and clear its caches. URL
 * loads scale to a given size, resource loads show a placeholder first, and cache clearing splits
 * the memory work and the disk work across threads.
 */
package com.briribex.pdfreader.screen.kmreader.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView imageView, int width, int height) {
        // The image fades in over 200 ms and is fitted inside the view. The memory cache is
        // bypassed, and only the decoded result, resized to width by height, is stored on disk, so
        // a later call with the same size reads it back from disk.
        GlideHelper.withContext(context).load(url).transition(new DrawableTransitionOptions().crossFade(200))
                .fitCenter().skipMemoryCache(true).override(width, height).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
    }

    public static void loadResImage(Context context, int resId, ImageView imageView, int defaultResId) {
        GlideHelper.withContext(context).asDrawable().load(resId).format(DecodeFormat.PREFER_ARGB_8888).placeholder(defaultResId).into(imageView);
    }

    // Memory is cleared right away, the disk cache in a background task
    public static void clearCache(Context context) {
        clearMemory(context);
        TaskExecutor.getInstance().execute(() -> runClearDiskCache(context));
    }

    private static void runClearDiskCache(Context context) {
        clearDiskCache(context);
    }

    /**
     * Clears memory
     */
    public static void clearMemory(Context context) {
        GlideHelper.getRetriever(context).clearMemory();
    }

    /**
     * Clears disk
     */
    public static void clearDiskCache(Context context) {
        GlideHelper.getRetriever(context).clearDiskCache();
    }
}
