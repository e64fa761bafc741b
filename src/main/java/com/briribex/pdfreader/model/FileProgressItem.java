/*
 * Wraps a File for a file list, together with its name, size, modification time in seconds, a
 * relative path and a saved offset. The constructor reads everything once, so later changes to the
 * file on disk are not reflected. The saved offset comes from a path-keyed map in AppPrefs.
 * Because the constructor reads the static displayMode, that field must be set before items are
 * built.
 */
package com.briribex.pdfreader.model;

import android.content.Context;
import android.os.Handler;

import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.util.HashMap;

public class FileProgressItem {

    public Context context;
    public Handler handler;
    public File file;
    public long fileSize;
    public long lastAccessTime;
    public String relativePath;
    private long savedOffset = 0;
    public boolean isChecked = false;
    /**
     * This field is static, so one value is shared by every instance and is read in each
     * constructor.
     */
    public static int displayMode;
    public static boolean showHidden;
    public int sortOrder = 0;
    public long modifiedSeconds;
    public String fileName;
    public int progress = 0;
    public String remark = "";
    private HashMap<String, Long> recentOffsets;

    public FileProgressItem(Context context, Handler handler, File file) {
        this.context = context;
        this.handler = handler;
        this.file = file;
        this.fileName = file.getName();
        this.modifiedSeconds = file.lastModified() / 1000;
        this.fileSize = file.length();

        // The map is keyed by absolute path. A missing map is replaced by an empty one, and
        // savedOffset then stays 0.
        this.recentOffsets = AppPrefs.getPdfRecentStartUpTimes();
        if (recentOffsets == null) {
            this.recentOffsets = new HashMap<>();
        } else if (recentOffsets.containsKey(file.getAbsolutePath())) {
            this.savedOffset = recentOffsets.get(file.getAbsolutePath());
        }

        // Display modes 4 and 5 keep no path relative to the data directory
        if (file.isFile() && displayMode != 4 && displayMode != 5) {
            // For example, with a data directory of /d/app the prefix is "/d/app/" (7 characters),
            // so /d/app/x/a.pdf becomes "x/a.pdf". relativePath stays null for directories and in
            // display modes 4 and 5.
            String prefix = AppDirectories.getDataDir().getAbsolutePath() + "/";
            if (prefix.length() <= file.getAbsolutePath().length())
                relativePath = file.getAbsolutePath().substring(prefix.length());
        }
    }

    public File getFile() {
        return file;
    }

}
