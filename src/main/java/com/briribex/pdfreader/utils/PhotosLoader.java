/*
 * A single shared instance holds a bitmap LruCache and a fixed-size thread pool. loadImage tags
 * the view with its path and answers from the cache at once when it can. Otherwise it queues a
 * decode sized by targetSize. The decoded bitmap is cached and posted to the main thread, where it
 * is set only if the view's tag still names that path.
 */
package com.briribex.pdfreader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads local pictures into ImageViews off the main thread, scaled down to the view's size and
 * kept in a memory cache. Requests are served first-in-first-out or, for fast scrolling grids,
 * last-in-first-out. A view recycled for another path never receives the old picture.
 */
public class PhotosLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static volatile PhotosLoader instance;

    /**
     * Keyed by path alone, so a path decoded once for one view size is served at that size to
     * every later view.
     */
    private final LruCache<String, Bitmap> cache;
    private final ThreadPoolExecutor pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhotosLoader(int threadCount, final Type type) {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is in KB: an eighth of the heap limit, so a 256 MB heap gives 262144 KB and a
        // cap of 32768 KB. sizeOf must report in the same unit.
        cache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                // ThreadPoolExecutor queues through offer and workers take from the head. LIFO
                // therefore puts the newest request, usually the cell just scrolled into view,
                // next in line.
                return type == Type.LIFO ? super.offerFirst(runnable) : super.offerLast(runnable);
            }
        };
        // Core and maximum are equal and the queue is unbounded, so extra requests wait instead of
        // starting threads. Daemon threads do not keep the process alive.
        pool = new ThreadPoolExecutor(threadCount, threadCount, 30L, TimeUnit.SECONDS, queue, r -> {
            Thread thread = new Thread(r, "PhotosLoader");
            thread.setDaemon(true);
            return thread;
        });
        // Idle workers end after 30 seconds, core ones included, and are recreated on the next
        // request.
        pool.allowCoreThreadTimeOut(true);
    }

    public static PhotosLoader getInstance() {
        // One worker, newest request first.
        return getInstance(1, Type.LIFO);
    }

    /**
     * The thread count and order apply when the loader is first created.
     */
    public static PhotosLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            synchronized (PhotosLoader.class) {
                if (instance == null) {
                    // Math.max turns zero or negative counts into 1, which ThreadPoolExecutor
                    // would otherwise reject. The volatile field and the second check let only one
                    // instance be built.
                    instance = new PhotosLoader(Math.max(1, threadCount), type);
                }
            }
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Set before any early return, so a decode still pending for the view's previous path is
        // discarded when it finishes.
        imageView.setTag(path);
        if (TextUtils.isEmpty(path)) {
            imageView.setImageBitmap(null);
            return;
        }
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Read here on the caller's thread, since the pool never touches the view.
        final int[] size = targetSize(imageView);
        // Only a picture left from an earlier path is cleared; a placeholder the caller set stays.
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            imageView.setImageBitmap(null);
        }
        pool.execute(() -> {
            // Checked again because an earlier queued request for the same path may have filled
            // the cache in the meantime.
            Bitmap bitmap = cache.get(path);
            if (bitmap == null) {
                bitmap = decode(path, size[0], size[1]);
                if (bitmap != null) {
                    cache.put(path, bitmap);
                }
            }
            final Bitmap result = bitmap;
            mainHandler.post(() -> {
                // A failed decode, or a view rebound to another path, leaves the view untouched.
                if (path.equals(imageView.getTag()) && result != null) {
                    imageView.setImageBitmap(result);
                }
            });
        });
    }

    public void displayImage(String path, ImageView imageView) {
        loadImage(path, imageView);
    }

    public void display(String path, ImageView imageView) {
        loadImage(path, imageView);
    }

    private static int[] targetSize(ImageView imageView) {
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Falls back from the measured size to fixed layout sizes, then to the screen.
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so an unmeasured match-parent
        // view is decoded for the full screen width.
        if (width <= 0 && lp != null && lp.width > 0) {
            width = lp.width;
        }
        if (height <= 0 && lp != null && lp.height > 0) {
            height = lp.height;
        }
        if (width <= 0) {
            width = metrics.widthPixels;
        }
        if (height <= 0) {
            height = metrics.heightPixels;
        }
        return new int[]{width, height};
    }

    private static Bitmap decode(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; a non-positive width or height means the
            // file could not be decoded as a picture.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = BitmapSampler.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
