/*
 * Sorts a list of FileItem in place by date, size, recent-use position or name, in either
 * direction. A single shared instance holds the list last passed to getInstance, so each call
 * swaps in the caller's list before sorting. sort reads the saved order key and direction from
 * AppPrefs and picks a comparator. In every comparator, non-files such as folders come before
 * files in both directions, and only items of the same kind are compared by key.
 */
package com.briribex.pdfreader.controller;

import com.briribex.pdfreader.screen.main.browser.RecentFileList;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler.SortBy;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler.SortType;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.Collections;
import java.util.List;

public class FileSorter {
    private List<FileItem> files;
    private static volatile FileSorter instance;

    /**
     * The first call stores the list through the constructor, and later calls replace it. A caller
     * should therefore sort right after getting the instance, before another caller swaps the
     * list.
     */
    public static FileSorter getInstance(List<FileItem> files) {
        if (instance == null) {
            synchronized (FileSorter.class) {
                if (instance == null) {
                    instance = new FileSorter(files);
                }
            }
        } else {
            instance.setFiles(files);
        }
        return instance;
    }

    private FileSorter(List<FileItem> files) {
        this.files = files;
    }

    private void setFiles(List<FileItem> files) {
        this.files = files;
    }

    /**
     * Any SortBy other than DATE, SIZE or RECENT, including null, falls back to name order.
     */
    public void sort() {

        // get current save sort settings
        SortBy sort = AppPrefs.getSortBy("local_file");
        SortType type = AppPrefs.getSortType();

        if (sort == SortBy.DATE){
            sortByDate(type);
        } else if (sort == SortBy.SIZE) {
            sortBySize(type);
        } else if (sort == SortBy.RECENT){
            sortByRecent(type);
        } else {
            sortByName(type);
        }
    }

    /**
     * Sorts the caller's list itself. Any exception from the sort is printed and swallowed, so the
     * caller gets no signal.
     */
    public void sortByDate(SortType type) {
        try {
            Collections.sort(files, (o1, o2) -> compareByDate(type, o1, o2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example in ASCENDING with two files modified at 200 and 100: the result is 1, so the older
     * file comes first, and DESCENDING flips it. A file against a folder returns 1 when o1 is the
     * file, whatever the direction.
     */
    private static int compareByDate(SortType type, FileItem o1, FileItem o2) {
        if ((o1.getFile().isFile() && o2.getFile().isFile())
                || (!o1.getFile().isFile() && !o2.getFile().isFile())) {

            if (o1.getLastModified() > o2.getLastModified()) {
                return type == SortType.ASCENDING ? 1 : -1;
            } else if (o1.getLastModified() == o2.getLastModified()) {
                return 0;
            } else {
                return type == SortType.ASCENDING ? -1 : 1;
            }
        } else {
            if(o1.getFile().isFile()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public void sortByName(SortType type) {
        try {
            Collections.sort(files, (o1, o2) -> compareByName(type, o1, o2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names compare case-insensitively, so Report.pdf and report.pdf count as equal. They keep
     * their input order because Collections.sort is stable.
     */
    private static int compareByName(SortType type, FileItem o1, FileItem o2) {
        if ((o1.getFile().isFile() && o2.getFile().isFile())
                || (!o1.getFile().isFile() && !o2.getFile().isFile())) {

            return type == SortType.ASCENDING ?
                    (o1.getFile().getName().compareToIgnoreCase(o2.getFile().getName()))
                    : (o2.getFile().getName().compareToIgnoreCase(o1.getFile().getName()));
        }
        else {
            if(o1.getFile().isFile()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public void sortBySize(SortType type) {
        try {
            Collections.sort(files, (o1, o2) -> compareBySize(type, o1, o2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the date comparator, using getSize. Equal sizes return 0 and keep their
     * order.
     */
    private static int compareBySize(SortType type, FileItem o1, FileItem o2) {
        if ((o1.getFile().isFile() && o2.getFile().isFile())
                || (!o1.getFile().isFile() && !o2.getFile().isFile())) {
            if (o1.getSize() > o2.getSize()) {
                return type == SortType.ASCENDING ? 1 : -1;
            } else if (o1.getSize() == o2.getSize()) {
                return 0;
            } else {
                return type == SortType.ASCENDING ? -1 : 1;
            }
        } else {
            if(o1.getFile().isFile()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public void sortByRecent(SortType type) {
        try {
            Collections.sort(files, (o1, o2) -> compareByRecent(type, o1, o2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is each absolute path's position from RecentFileList.indexOfPath, looked up afresh
     * on every comparison. ASCENDING puts the smaller position first.
     */
    private static int compareByRecent(SortType type, FileItem o1, FileItem o2) {
        if ((o1.getFile().isFile() && o2.getFile().isFile())
                || (!o1.getFile().isFile() && !o2.getFile().isFile())) {
            long v1 = RecentFileList.getInstance().indexOfPath(o1.getFile().getAbsolutePath());
            long v2 = RecentFileList.getInstance().indexOfPath(o2.getFile().getAbsolutePath());
            if(v1 > v2) {
                return type == SortType.ASCENDING ? 1 : -1;
            } else if(v1 == v2) {
                return 0;
            } else {
                return type == SortType.ASCENDING ? -1 : 1;
            }
        } else {
            if(o1.getFile().isFile()) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
