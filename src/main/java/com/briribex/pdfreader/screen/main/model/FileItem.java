/*
 * Captures a file's name, modification time, size and a time value that AppPrefs stores under the
 * file's absolute path, all read once in the constructor. It also formats the time and the size
 * for display.
 */
package com.briribex.pdfreader.screen.main.model;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;

public class FileItem {
    public boolean selected = false;
    protected String name;
    protected long lastModified;
    protected long size;
    protected File file;
    protected long recentTime;

    public FileItem(File file) {
        this.file = file;
        this.name = file.getName();
        this.lastModified = file.lastModified();
        // Read once here; getDisplayTime treats zero or a negative value as no stored time.
        this.recentTime = AppPrefs.readLong(MyApplication.getAppContext(), file.getAbsolutePath());
        this.size = file.length();
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getDisplayTime() {
        // recentTime is multiplied by 1000 to match the milliseconds of lastModified, so a stored
        // 1000 becomes 1,000,000 ms. When it is zero or negative, the file's lastModified is read
        // again from disk instead of using the cached field.
        return AppUtils2.formatDate(recentTime <= 0 ? file.lastModified() : recentTime * 1000, "yyyy-MM-dd HH:mm:ss");
    }

    public long getSize() {
        return size;
    }

    public String getDisplaySize() {
        return FileUtils.formatFileSize(this.size);
    }

}
