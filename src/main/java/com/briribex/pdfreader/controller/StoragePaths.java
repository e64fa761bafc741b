/*
 * Builds path strings from Android's external storage, cache and files directories. None of these
 * methods create the directories they name.
 */
package com.briribex.pdfreader.controller;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        // True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as not
        // mounted.
        return (status.equals(Environment.MEDIA_MOUNTED));
    }

    public static String getRootPath() {
        return getExternalStorageRoot();
    }

    public static String getAppDirectory() {
        return getExternalStorageRoot() + File.separator + "17PDF";
    }

    public static String getExportDirectory() {
        return getAppDirectory() + File.separator + "Export";
    }

    public static String getDownloadDirectory(){
        // Unlike the other paths, this one ends with a separator.
        return getExternalStorageRoot() + "/Download/";
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getCacheDirectory(Context context) {
        String cacheDirectory = "";
        // Tries the external cache first, then the internal cache, then a fixed folder under
        // external storage. getExternalCacheDir can return null when that storage is unavailable,
        // and the resulting NullPointerException moves on to the next choice.
        try {
            cacheDirectory = context.getExternalCacheDir().getAbsolutePath();
        } catch (Exception e) {
            try {
                cacheDirectory = context.getCacheDir().getAbsolutePath();
            } catch (Exception e1) {
                cacheDirectory = getExternalStorageRoot() + "/17PDF/Caches/";
            }
        }
        return cacheDirectory;
    }

    /**
     * Folder for copies of files handed to other apps when sharing, under the cache directory.
     */
    public static String getShareTempPath(Context context) {
        // Returns the cache directory with "share" appended.
        return getCacheDirectory(context) + File.separator + "share";
    }

    public static String getFilesDirectory(Context context, String type) {
        // Has no fallback. If getExternalFilesDir returns null, the NullPointerException reaches
        // the caller.
        return context.getExternalFilesDir(type).getAbsolutePath();
    }
}
