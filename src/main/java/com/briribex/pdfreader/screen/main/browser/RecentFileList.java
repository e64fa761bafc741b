/*
 * Holds the recent-file list read from RecentAndScanDao and tells the one listener whenever
 * addRecent or reload fetches it again.
 */
package com.briribex.pdfreader.screen.main.browser;

import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.screen.main.model.FileItem;

import java.util.List;

public class RecentFileList {

    public interface Listener {
        void onChanged();
    }

    public List<FileItem> recentFiles = null;
    private static RecentFileList instance;
    public Listener listener;

    public static RecentFileList getInstance() {
        if (instance == null) {
            instance = new RecentFileList();
        }
        return instance;
    }

    public RecentFileList() {
        recentFiles = RecentAndScanDao.getInstance().getRecentFiles();
    }

    /**
     * Counts from the end, ignoring case: with 5 entries, a match at index 1 returns 4, the first
     * entry returns 5 and the last returns 1. The first match wins, and -1 means not found.
     */
    public long indexOfPath(String path) {
        for (int i = 0; i < recentFiles.size(); i++) {
            if (recentFiles.get(i).getFile().getAbsolutePath().equalsIgnoreCase(path)) {
                return recentFiles.size() - i;
            }
        }
        return -1;
    }

    public void reload() {
        recentFiles = RecentAndScanDao.getInstance().getRecentFiles();
        if (listener != null) {
            listener.onChanged();
        }
    }

    public static void addRecent(String path) {
        RecentAndScanDao.getInstance().addRecent(path);
        // Reloading after the write lets the listener see the new entry.
        getInstance().reload();
    }
}
