/*
 * Process-wide LRU cache of bitmaps keyed by string, built lazily as a singleton whose budget is
 * one eighth of the maximum heap. Sizes are counted in kilobytes on both sides. The limit comes
 * from maxMemory, and each entry counts its row bytes times its height.
 */
package com.briribex.pdfreader.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * bitmap缓存工具类
 */

public class BitmapCache {
    private static volatile BitmapCache instance;

    private BitmapCache() {
        // Example: a 256 MB heap gives 262144 KB and a limit of 32768 KB. A 1000x1000 ARGB_8888
        // bitmap has 4000 row bytes, so it counts 4000 * 1000 / 1024 = 3906 KB.
        int memory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int maxSize = memory / 8;
        cache = new LruCache<String, Bitmap>(maxSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {

                final int kb = 1024;
                return value.getRowBytes() * value.getHeight() / kb;
            }
        };
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    private LruCache<String, Bitmap> cache;

    public Bitmap getBitmap(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        return cache.get(key);
    }

    /**
     * The first bitmap stored for a key wins. Later puts for a cached key, null bitmaps and empty
     * keys are ignored.
     */
    public synchronized void putBitmap(String key, Bitmap bm) {
        if (getBitmap(key) != null) {
            return;
        }
        if (bm == null) {
            return;
        }
        if (StringUtils.isEmpty(key)) {
            return;
        }
        cache.put(key, bm);
    }
}
