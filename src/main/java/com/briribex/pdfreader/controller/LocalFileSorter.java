/*
 * Sorts a shared list of LocalFileBean in place, by modify time, name, on-disk size or recent-view
 * position. getInstance keeps one instance and swaps in each newly passed list, so a sort acts on
 * the list from the latest getInstance call. In every comparator, folders come before files
 * whichever direction is chosen, and only two items of the same kind are ordered by the key.
 * Exceptions thrown during a sort are printed and swallowed.
 */
package com.briribex.pdfreader.controller;

import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.main.browser.RecentFileList;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 從某目錄下的檔案列表排序
 */

public class LocalFileSorter {

    private List<LocalFileBean> files;
    private static volatile LocalFileSorter instance;

    private LocalFileSorter(List<LocalFileBean> files) {
        this.files = files;
    }

    /**
     * The first call builds the instance with this list. Later calls return the same instance with
     * its list replaced.
     */
    public static LocalFileSorter getInstance(List<LocalFileBean> files) {
        if (instance == null) {
            synchronized (LocalFileSorter.class) {
                if (instance == null) {
                    instance = new LocalFileSorter(files);
                }
            }
        } else {
            instance.updateList(files);
        }
        return instance;
    }

    private void updateList(List<LocalFileBean> files) {
        this.files = files;
    }

    /**
     * 某目錄下的檔案依照時間排序
     *
     * @param SortType 順序或倒序
     */
    public void sortByModifyTime(final SortPopupWindowControler.SortType SortType) {
        try {
            // Reorders the caller's own list object.
            Collections.sort(files, (file1, file2) -> compareByModifyTime(SortType, file1, file2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareByModifyTime(final SortPopupWindowControler.SortType SortType, final LocalFileBean file1, final LocalFileBean file2) {
        // Same-kind pairs are ordered by localModifyTime. A mixed pair returns -1 for the folder
        // side in both directions. Example: when sorting descending, a folder with an older time
        // still precedes every file.
        if ((file1.isFile() && file2.isFile()) || (!file1.isFile() && !file2.isFile())) {
            if (file1.getLocalModifyTime() > file2.getLocalModifyTime()) {
                return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? 1 : -1;
            } else if (file1.getLocalModifyTime() == file2.getLocalModifyTime()) {
                return 0;
            } else {
                return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? -1 : 1;
            }
        } else {
            if (file1.isFile()) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * 某目錄下的檔案依照名稱排序
     *
     * @param SortType 順序或倒序
     */
    public void sortByName(final SortPopupWindowControler.SortType SortType) {
        try {
            Collections.sort(files, (file1, file2) -> compareByName(SortType, file1, file2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareByName(final SortPopupWindowControler.SortType SortType, final LocalFileBean file1, final LocalFileBean file2) {
        if (file1.isFile() && file2.isFile() || !file1.isFile() && !file2.isFile()) {
            // The name comparison ignores case, and descending swaps the operands.
            return SortType == SortPopupWindowControler.SortType.ASCENDING ? file1.getFileName().compareToIgnoreCase(file2.getFileName()) : file2.getFileName().compareToIgnoreCase(file1.getFileName());
        } else {
            if (file1.isFile()) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * 某目錄下的檔案依照檔案大小排序
     *
     * @param SortType 順序或倒序
     */
    public void sortBySize(final SortPopupWindowControler.SortType SortType) {
        try {
            Collections.sort(files, (file1, file2) -> compareBySize(SortType, file1, file2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareBySize(final SortPopupWindowControler.SortType SortType, final LocalFileBean object1, final LocalFileBean object2) {
        if ((object1.isFile() && object2.isFile()) || (!object1.isFile() && !object2.isFile())) {
            // Sizes are read from disk on every comparison with File.length. A path that no longer
            // exists reads as 0.
            File file1 = new File(object1.getAbsolutePath());
            File file2 = new File(object2.getAbsolutePath());
            if (file1.length() > file2.length()) {
                return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? 1 : -1;
            } else if (file1.length() == file2.length()) {
                return 0;
            } else {
                return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? -1 : 1;
            }
        } else {
            if (object1.isFile()) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * 某目錄下的檔案依照最近觀看排序
     *
     * @param SortType 順序或倒序
     */
    public void sortByData(final SortPopupWindowControler.SortType SortType) {
        try {
            Collections.sort(files, (file1, file2) -> compareByData(SortType, file1, file2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareByData(final SortPopupWindowControler.SortType SortType, final LocalFileBean file1, final LocalFileBean file2) {
        if (file1.isFile && file2.isFile || !file1.isFile && !file2.isFile) {
            // The key is each item's position in RecentFileList, looked up by absolute path.
            // Ascending places the smaller index first.
            final long recent1 = RecentFileList.getInstance().indexOfPath(file1.getAbsolutePath());
            final long recent2 = RecentFileList.getInstance().indexOfPath(file2.getAbsolutePath());
            if (recent1 > recent2) {
                return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? 1 : -1;
            } else if (recent1 == recent2) {
                return 0;
            } else
                return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? -1 : 1;
        } else {
            if (file1.isFile()) {
                return 1;
            }
            return -1;
        }
    }
}
