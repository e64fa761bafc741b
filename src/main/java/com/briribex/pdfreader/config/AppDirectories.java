/*
 * Resolves the app's storage locations and one SharedPreferences file on first use and caches them
 * in static fields. The data directory lies under the app's internal files directory, the scan and
 * temp project directories sit inside it, and thumbnails go under the cache directory from
 * StoragePaths. Each public getter is synchronized on the class, creates its directory if it is
 * missing on every call, and returns the cached File.
 */
package com.briribex.pdfreader.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.controller.StoragePaths;

import java.io.File;


public class AppDirectories {

    /**
     * Read once, when the class is initialized.
     */
    public static final String STORAGE_ROOT_PATH = StoragePaths.getDownloadDirectory();

    private static File filesDir;
    private static File thumbnailDir;
    private static File dataDir;
    private static File scanProjectsDir;
    private static File tempProjectsDir;
    public static boolean storageInitialized = false;
    private static SharedPreferences preferences;


    public synchronized static SharedPreferences getPreferences() {
        Context context = MyApplication.getAppContext();
        if (preferences == null) {
            // Uses the "info" file in private mode; it is created on the first call and reused
            // afterwards.
            preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        }

        return preferences;
    }


    /**
     * In this class it is reached only through getDataDir, which already holds the class lock.
     */
    private static File getAppFilesDir() {
        Context context = MyApplication.getAppContext();
        if (filesDir == null) {
            filesDir = context.getFilesDir();
        }
        return filesDir;
    }

    public synchronized static File getDataDir() {
        if (dataDir == null) {
            dataDir = new File(getAppFilesDir(), "17PDF");
        }

        // The check runs on every call, so a directory deleted while the app runs is created
        // again; the mkdirs result is not checked.
        if (!dataDir.exists())
            dataDir.mkdirs();

        return dataDir;
    }

    public synchronized static File getThumbnailDir() {
        if (thumbnailDir == null) {
            thumbnailDir = new File(StoragePaths.getCacheDirectory(MyApplication.getAppContext()), "Thumbnails");
        }

        if (!thumbnailDir.exists())
            thumbnailDir.mkdirs();

        return thumbnailDir;
    }


    public synchronized static File getScanProjectsDir() {
        if (scanProjectsDir == null) {

            // getDataDir also makes sure the parent exists, so the nested path has a parent
            // directory.
            scanProjectsDir = new File(getDataDir(),
                    "ScanProjects");
        }

        if (!scanProjectsDir.exists())
            scanProjectsDir.mkdirs();

        return scanProjectsDir;
    }


    public synchronized static File getTempProjectsDir() {
        if (tempProjectsDir == null) {

            tempProjectsDir = new File(getDataDir(),
                    "TempProjects");
        }

        if (!tempProjectsDir.exists())
            tempProjectsDir.mkdirs();

        return tempProjectsDir;
    }
}
