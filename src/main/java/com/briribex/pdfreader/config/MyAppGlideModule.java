/*
 * Sets up Glide at startup: the memory cache and bitmap pool are sized in screens of pixels and
 * the disk cache holds 300 MB. Decoding defaults to ARGB_8888 without hardware bitmaps, and
 * manifest module lookup is turned off.
 */
package com.briribex.pdfreader.config;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.request.RequestOptions;
import com.briribex.pdfreader.controller.StoragePaths;

import java.io.File;


public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes, which still fits in an int.
     */
    private static final int DISK_CACHE_SIZE = 300 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // The memory cache is sized for two screens of pixels and the bitmap pool for three; the
        // calculator works out the byte sizes used below.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2f).setBitmapPoolScreens(3f).build();

        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
        builder.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));

        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory(context, "imgCache", DISK_CACHE_SIZE));

        // With external storage mounted, the cache is an imgCache folder at the external root;
        // otherwise it is an imgCache folder in the app's preferred cache location.
        if (StoragePaths.isExternalStorageMounted()) {
            File externalStorageRoot = Environment.getExternalStorageDirectory();
            String downloadDirectoryPath = externalStorageRoot.getAbsolutePath() + "/imgCache";
            builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(downloadDirectoryPath, DISK_CACHE_SIZE));
        } else {
            builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory(context, "imgCache", DISK_CACHE_SIZE));
        }
        // Hardware bitmaps allow no pixel access, so turning them off keeps decoded bitmaps
        // readable and drawable in software, always in 32-bit ARGB.
        RequestOptions requestOptions = new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig();
        builder.setDefaultRequestOptions(requestOptions);

    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip modules declared in the manifest, so they do not take
        // part in this configuration.
        return false;
    }
}
