/*
 * Sorts a shared list of DevicesTypeFileInfo in place, by time, name, size or recent-view
 * position, in ascending or descending order. getInstance keeps one instance for the whole
 * process. The first call stores the given list, and each later call swaps in the new list, so
 * callers pass the list they want sorted before calling a sort method. Each sort method hands a
 * comparator to Collections.sort on that same list object, so the caller sees the new order
 * directly. Any exception thrown during a sort is printed and swallowed, and the sort method then
 * returns normally.
 */
package com.briribex.pdfreader.controller;

import com.briribex.pdfreader.screen.main.browser.RecentFileList;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;

import java.util.Collections;
import java.util.List;

/**
 * 從某目錄下的檔案列表排序
 */

public class DevicesTypeSorter {

    private List<DevicesTypeFileInfo> files;
    /**
     * Volatile so that a thread reading instance outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile DevicesTypeSorter instance;

    private DevicesTypeSorter(List<DevicesTypeFileInfo> files) {
        this.files = files;
    }

    /**
     * The first call builds the instance with this list. A later call returns the same instance
     * but replaces its list, so the argument always becomes the target of the next sort.
     */
    public static DevicesTypeSorter getInstance(List<DevicesTypeFileInfo> files) {
        if (instance == null) {
            synchronized (DevicesTypeSorter.class) {
                if (instance == null) {
                    instance = new DevicesTypeSorter(files);
                }
            }
        } else {
            instance.updateList(files);
        }
        return instance;
    }

    private void updateList(List<DevicesTypeFileInfo> files) {
        this.files = files;
    }

    /**
     * 某目錄下的檔案依照時間排序
     *
     * @param SortType 順序或倒序
     */
    public void sortByTime(final SortPopupWindowControler.SortType SortType) {
        try {
            // Sorts the caller's own list, because files holds the reference passed to getInstance
            // rather than a copy.
            Collections.sort(files, (file1, file2) -> compareByTime(SortType, file1, file2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int compareByTime(final SortPopupWindowControler.SortType SortType, final DevicesTypeFileInfo file1, final DevicesTypeFileInfo file2) {
        // Time strings are parsed as int on every comparison. Text that is not numeric or is
        // outside the int range throws NumberFormatException, which sortByTime catches. Example:
        // "20" against "3" compares as 20 > 3, so ascending puts "3" first, unlike text order.
        if (Integer.parseInt(file1.getTime()) > Integer.parseInt(file2.getTime())) {
            return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? 1 : -1;
        } else if (Integer.parseInt(file1.getTime()) == Integer.parseInt(file2.getTime())) {
            return 0;
        } else {
            return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? -1 : 1;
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

    private static int compareByName(final SortPopupWindowControler.SortType sortType, final DevicesTypeFileInfo file1, final DevicesTypeFileInfo file2) {
        // The name comparison ignores case. Descending swaps the operands instead of negating the
        // result. Example: "b.pdf" vs "A.pdf" ascending gives a positive value, so "A.pdf" sorts
        // first.
        return (sortType == SortPopupWindowControler.SortType.ASCENDING) ? file1.getName().compareToIgnoreCase(file2.getName()) : file2.getName().compareToIgnoreCase(file1.getName());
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

    private static int compareBySize(final SortPopupWindowControler.SortType SortType, final DevicesTypeFileInfo file1, final DevicesTypeFileInfo file2) {
        // Sizes are parsed as int just like times, so non-numeric or over-large size text throws
        // and the sort is abandoned.
        if (Integer.parseInt(file1.getSize()) > Integer.parseInt(file2.getSize())) {
            return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? 1 : -1;
        } else if (Integer.parseInt(file1.getSize()) == Integer.parseInt(file2.getSize())) {
            return 0;
        } else {
            return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? -1 : 1;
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

    private static int compareByData(final SortPopupWindowControler.SortType SortType, final DevicesTypeFileInfo file1, final DevicesTypeFileInfo file2) {
        // The key is each item's position in RecentFileList, looked up by its getData value.
        // Ascending places the smaller index first.
        final long recent1 = RecentFileList.getInstance().indexOfPath(file1.getData());
        final long recent2 = RecentFileList.getInstance().indexOfPath(file2.getData());
        if (recent1 > recent2) {
            return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? 1 : -1;
        } else if (recent1 == recent2) {
            return 0;
        } else
            return (SortType == SortPopupWindowControler.SortType.ASCENDING) ? -1 : 1;
    }

}
