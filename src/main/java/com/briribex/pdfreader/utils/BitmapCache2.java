/*
 * Finds the current on-disk variant of a scanned page and decodes it into one of three in-memory
 * caches: brightness/contrast-adjusted bitmaps, rotated bitmaps and thumbnails. getDisplayFile and
 * getEffectFile choose a variant file by checking which candidates exist. The load methods then
 * decode that file once and reuse the cached Bitmap on later calls. Each cache is a static
 * access-ordered LinkedHashMap keyed by path, so the least recently used entry is dropped when a
 * map grows past its limit.
 */
package com.briribex.pdfreader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.ScanProjectItemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache2 {

    private static BitmapCache2 instance;
    /**
     * With accessOrder true, get moves an entry to the end. removeEldestEntry runs after each put,
     * so when a 21st bitmap arrives the least recently used one is dropped and 20 remain.
     */
    private static final HashMap<String, Bitmap> effectBitmaps = new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > 20;
        }
    };
    /**
     * This map and rotatedBitmaps keep 4 entries each, and the fifth put evicts the least recently
     * used one.
     */
    private static final HashMap<String, Bitmap> thumbnails = new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return this.size() > 4;
        }
    };
    private static final HashMap<String, Bitmap> rotatedBitmaps = new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return this.size() > 4;
        }
    };

    private BitmapCache2() {
    }

    /**
     * Returns the live map itself, so changes made by the caller alter the cache.
     */
    public HashMap<String, Bitmap> getThumbnailCache() {
        return thumbnails;
    }

    public void clearThumbnails() {
        thumbnails.clear();
    }

    public void clearRotatedBitmaps() {
        rotatedBitmaps.clear();
    }

    public void clearEffectBitmaps() {
        effectBitmaps.clear();
    }

    public static BitmapCache2 getInstance() {
        if (instance == null) {
            instance = new BitmapCache2();
        }
        return instance;
    }

    /**
     * Looks first in the temp projects directory for the original name plus .cut.effect, then
     * .effect, then .cut. If none exists and the item has isCut 1 and isCutMdy 2, it takes path +
     * .effect beside the original, else the original itself, or null if that is missing too. Any
     * other item defers to getEffectFile, which can also return null.
     */
    public File getDisplayFile(ScanProjectItemInfo item) {
        File file = new File(item.path);
        File cutEffectFile = new File(AppDirectories.getTempProjectsDir(), file.getName() + ".cut.effect");
        File OptFile = new File(AppDirectories.getTempProjectsDir(), file.getName() + ".effect");
        File CutFile = new File(AppDirectories.getTempProjectsDir(), file.getName() + ".cut");
        if (cutEffectFile.exists()) {
            file = cutEffectFile;
        } else if (OptFile.exists()) {
            file = OptFile;
        } else if (CutFile.exists()) {
            file = CutFile;
        } else {
            if (item.isCut == 1 && item.isCutMdy == 2) {
                File cutFile = new File(file.getAbsoluteFile() + ".effect");
                if (cutFile.exists()) {
                    file = cutFile;
                } else {
                    if (!file.exists()) {
                        file = null;
                    }
                }
            } else {
                file = getEffectFile(item);
            }
        }
        return file;
    }

    /**
     * Checks variants next to item.path. For typeMdy 1280 or 1281 it prefers .cut and falls back
     * to the original. For any other value it takes .cut.effect, then .effect, and never the
     * original.
     */
    public File getEffectFile(ScanProjectItemInfo item) {
        File file = null;
        File cutEffectFile = new File(item.path + ".cut.effect");
        File OptFile = new File(item.path + ".effect");
        File CutFile = new File(item.path + ".cut");
        File File = new File(item.path);
        if (item.typeMdy == 1280 || item.typeMdy == 1281) {
            if (CutFile.exists()) {
                file = CutFile;
            } else if (File.exists()) {
                file = File;
            }
        } else {
            if (cutEffectFile.exists()) {
                file = cutEffectFile;
            } else if (OptFile.exists()) {
                file = OptFile;
            }
        }
        return file;
    }

    public Bitmap loadEffectBitmap(ScanProjectItemInfo item, int width, int height) {
        Bitmap bitmap = null;
        File file = getEffectFile(item);
        if (file != null && file.exists()) {
            if (effectBitmaps.containsKey(file.getAbsolutePath())) {
                bitmap = effectBitmaps.get(file.getAbsolutePath());
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This pass reads only the bounds into options, so b stays null here.
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int w = options.outWidth;
                int h = options.outHeight;
                // Takes the smaller of the two integer ratios. For example, a 4000x3000 image at
                // 1000x1000 gives 4 and 3, so 3. A zero width or height makes the division throw.
                int inSampleSize = w / width < h / height ? w / width : h / height;
                // An image smaller than the target gives a ratio of 0, which is raised to 1 so it
                // decodes at full size.
                if (inSampleSize < 1) {
                    inSampleSize = 1;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                b = ImageTool.adjustBrightnessContrast(BitmapFactory.decodeFile(file.getAbsolutePath(), options), item.brightness, item.contrast);
                bitmap = b;
                // The key is the path alone. A later call with other sizes, brightness or contrast
                // gets this same bitmap until it is evicted or cleared.
                effectBitmaps.put(file.getAbsolutePath(), bitmap);
            }
            // If no bitmap resulted, the null just stored is removed so the next call decodes
            // again.
            if (bitmap == null) {
                effectBitmaps.remove(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    public Bitmap loadRotatedBitmap(ScanProjectItemInfo item) {
        Bitmap bitmap = null;
        File file = getDisplayFile(item);
        if (file != null && file.exists()) {
            if (rotatedBitmaps.containsKey(file.getAbsolutePath())) {
                bitmap = rotatedBitmaps.get(file.getAbsolutePath());
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // Sampling halves each side when width*height*4 exceeds 921600, that is, above
                // 230400 pixels. For example, 800x600 gives 1920000, so it decodes at sample size
                // 2 (400x300), while 400x400 gives 640000 and decodes at full size.
                int MaxSize = 960 * 960;
                if (MaxSize < options.outWidth * options.outHeight * 4) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // Rotation by item.degree follows decoding. Because the key is only the path, a
                // changed degree shows only after eviction or clearing.
                b = ImageTool.rotateBitmap(b, item.degree);
                bitmap = b;
                rotatedBitmaps.put(file.getAbsolutePath(), bitmap);
            }

            if (bitmap == null) {
                rotatedBitmaps.remove(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    /**
     * The caller supplies the sample size directly and no bounds pass is made. The result is
     * brightness/contrast-adjusted before caching.
     */
    public Bitmap loadThumbnail(ScanProjectItemInfo item, int sampleSize) {
        Bitmap bitmap = null;
        File file = getDisplayFile(item);

        if (thumbnails != null && file != null && file.exists()) {
            if (thumbnails.containsKey(file.getAbsolutePath())) {
                bitmap = thumbnails.get(file.getAbsolutePath());
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = ImageTool.adjustBrightnessContrast(BitmapFactory.decodeFile(file.getAbsolutePath(), options), item.brightness, item.contrast);
                thumbnails.put(file.getAbsolutePath(), bitmap);
            }

            if (bitmap == null) {
                thumbnails.remove(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    public Bitmap loadThumbnail(File file, int sampleSize) {
        return loadThumbnail(file.getAbsolutePath(), sampleSize);
    }

    /**
     * Decodes with no brightness or contrast change but shares the thumbnails map with the item
     * overload. Whichever call caches a key first decides the bitmap the other gets back.
     */
    public Bitmap loadThumbnail(String path, int sampleSize) {
        Bitmap bitmap = null;
        if (thumbnails.containsKey(path)) {
            bitmap = thumbnails.get(path);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap b = BitmapFactory.decodeFile(path, options);
            bitmap = b;
            thumbnails.put(path, bitmap);
        }
        if (bitmap == null) {
            thumbnails.remove(path);
        }
        return bitmap;
    }

    /**
     * Works through the singleton, so if getInstance has never run, nothing is cleared.
     */
    public static synchronized void clearAll() {
        if (instance != null) {
            instance.clearThumbnails();
            instance.clearEffectBitmaps();
            instance.clearRotatedBitmaps();
        }
    }

}
