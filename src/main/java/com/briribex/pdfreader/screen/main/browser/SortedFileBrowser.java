/*
 * Lists the visible files of the app's data folder as FileItems and orders them by the sort
 * settings saved in AppPrefs. The constructor seeds both rootDir and the path stack with the data
 * folder. Reload then lists the top of the stack, sorts the items and notifies every registered
 * listener; refresh repeats that cycle. Directories follow the same rules as in FileBrowser, but a
 * path containing 17PDF is also allowed. Fewer file extensions are accepted, with images still let
 * through by BitmapSampler.
 */
package com.briribex.pdfreader.screen.main.browser;

import com.briribex.pdfreader.controller.FileSorter;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.utils.BitmapSampler;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class SortedFileBrowser {

    private static SortedFileBrowser instance;

    public File rootDir;
    /**
     * Only the top element is listed; it starts as the data folder.
     */
    private Stack<File> pathStack = new Stack<>();
    private List<FileItem> entries = new ArrayList<>();

    private java.util.Set<Listener> listeners = new HashSet<>();

    @Deprecated
    public interface Listener {
        void onChanged();
    }

    public static SortedFileBrowser getInstance() {
        if (instance == null) {
            instance = new SortedFileBrowser();
        }
        return instance;
    }

    private SortedFileBrowser() {
        rootDir = AppDirectories.getDataDir();
        pathStack.push(AppDirectories.getDataDir());
        reload();
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onChanged();
        }
    }

    private void reload() {
        entries.clear();
        File[] files = listCurrent();
        // listFiles returns null for an unreadable or missing folder, which leaves entries empty
        // but still sorted and notified.
        if (files != null) {
            for (File file : files) {
                FileItem item = new FileItem(file);
                entries.add(item);
            }
        }
        applySort();
        // Listeners run after sorting, so they see the final order.
        notifyListeners();
    }

    public File[] listCurrent() {
        return listChildren(pathStack.lastElement());
    }

    public File[] listChildren(File file) {
        return file.listFiles((file1) -> isVisibleFile(file1));
    }

    private static boolean isVisibleFile(File file) {
        if (file.isDirectory()) {
            // 去掉特殊和隐藏文件
            if (file.isHidden()) {
                return false;
            }
            // Substring matching also hides any folder nested under the thumbnail, scan or temp
            // project folders.
            boolean iscorrect = file.getAbsolutePath().contains(AppDirectories.getThumbnailDir().getAbsolutePath())
                    || file.getAbsolutePath().contains(AppDirectories.getScanProjectsDir().getAbsolutePath())
                    || file.getAbsolutePath().contains(AppDirectories.getTempProjectsDir().getAbsolutePath());
            if (iscorrect) {
                return false;
            }
            // A directory that is not excluded is shown only when its path contains one of these
            // names; any other falls through to false.
            if (file.getAbsolutePath().contains("17PDF")) {
                return true;
            } else if (file.getAbsolutePath().contains("mnt")) {
                return true;
            } else if (file.getAbsolutePath().contains("sdcard")) {
                return true;
            } else if (file.getAbsolutePath().contains("sdcard0")) {
                return true;
            } else if (file.getAbsolutePath().contains("storage")) {
                return true;
            }
        } else if (file.isFile()) {
            String filename = file.getName().toLowerCase();
            if (filename.endsWith(".pdf")) {
                return true;
            }
            if (filename.endsWith(".zip") || filename.endsWith(".rar")) {
                return true;
            }
            if (filename.endsWith(".txt")) {
                return true;
            }
            if (filename.endsWith(".html")) {
                return true;
            }
            return BitmapSampler.isImage(file.getAbsolutePath());
        }
        return false;
    }

    public void refresh() {
        reload();
    }


    public void applySort() {
        // The sort field is looked up with this class's name as the key, while the direction comes
        // from AppPrefs.getSortType with no key.
        SortPopupWindowControler.SortBy sortBy = AppPrefs.getSortBy(getClass().getName());
        SortPopupWindowControler.SortType sortType = AppPrefs.getSortType();

        if (sortBy == SortPopupWindowControler.SortBy.DATE) {
            FileSorter.getInstance(entries).sortByDate(sortType);
        } else if (sortBy == SortPopupWindowControler.SortBy.SIZE) {
            FileSorter.getInstance(entries).sortBySize(sortType);
        } else if (sortBy == SortPopupWindowControler.SortBy.RECENT) {
            FileSorter.getInstance(entries).sortByRecent(sortType);
        } else {
            FileSorter.getInstance(entries).sortByName(sortType);
        }
    }
}
