/*
 * Keeps a stack of directories from the storage root down to the folder being browsed, and lists
 * the visible children of the folder on top. navigateTo rebuilds that stack from a path and then
 * reloads. Reloading wraps each visible child in a FileItem and sorts the list through FileSorter.
 * A child is visible if it is a non-hidden directory whose path contains mnt, sdcard or storage
 * and is outside the app's thumbnail and project folders. A file is visible if it has a listed
 * document or archive extension or BitmapSampler accepts it as an image.
 */
package com.briribex.pdfreader.screen.main.browser;

import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.FileSorter;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.utils.BitmapSampler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileBrowser {
    private static FileBrowser instance;
    /**
     * The last element is the folder currently shown; the earlier ones are its ancestors, in order
     * from the root.
     */
    private Stack<java.io.File> pathStack = new Stack<>();
    private List<FileItem> entries = new ArrayList<>();

    /**
     * Created on the first call and then shared; creating it already lists the external storage
     * root.
     */
    public static FileBrowser getInstance() {
        if (instance == null) {
            instance = new FileBrowser();
        }
        return instance;
    }

    private FileBrowser() {
        pathStack.push(new File(StoragePaths.getExternalStorageRoot()));
        reload();
    }

    /**
     * Replaces the path stack with the given path and reloads the entries.
     */
    public void navigateTo(File path) {
        setPath(path);
        reload();
    }

    /**
     * Rebuilds the path stack from the root down to the given file.
     */
    public void setPath(File file) {
        // setPath alone does not reload the entries; callers that need fresh entries go through
        // navigateTo.
        pathStack.clear();
        String absolutePath = file.getAbsolutePath();
        // A bare "/" is not split; StoragePaths.getRootPath() becomes the single stack entry
        // instead.
        if ("/".equals(absolutePath.trim())) {
            String rootPath = StoragePaths.getRootPath();
            pathStack.push(new File(rootPath));
        } else {
            // Each chunk adds one level: "/storage/emulated/0" splits into "", "storage",
            // "emulated", "0" and pushes "//", "//storage/", "//storage/emulated/" and
            // "//storage/emulated/0/", leaving the file itself on top.
            String[] split = file.getAbsolutePath().split("/");
            String path = "/";

            for (String chunk : split) {
                path = path + chunk + "/";
                pathStack.push(new File(path));
            }
        }
    }

    public java.io.File[] listCurrent() {
        return listChildren(pathStack.lastElement());
    }

    public java.io.File[] listChildren(java.io.File file) {
        // listFiles gives null when the folder can't be read or is not a directory, which reload
        // checks for.
        return file.listFiles((file1) -> isVisibleFile(file1));
    }

    private static boolean isVisibleFile(File file) {
        if (file.isDirectory()) {
            // make hidden folder invisible
            if (file.isHidden()) {
                return false;
            }
            // skip the app's own thumbnail and project directories
            boolean noNeedToShow = file.getAbsolutePath().contains(AppDirectories.getThumbnailDir().getAbsolutePath())
                    || file.getAbsolutePath().contains(AppDirectories.getScanProjectsDir().getAbsolutePath())
                    || file.getAbsolutePath().contains(AppDirectories.getTempProjectsDir().getAbsolutePath());
            if (noNeedToShow) {
                return false;
            }
            // A directory that passes the exclusions is shown only if its path contains one of
            // these names; any other directory falls through to false.
            if (file.getAbsolutePath().contains("mnt")) {
                return true;
            } else if (file.getAbsolutePath().contains("sdcard")) {
                return true;
            } else if (file.getAbsolutePath().contains("sdcard0")) {
                return true;
            } else if (file.getAbsolutePath().contains("storage")) {
                return true;
            }
        } else if (file.isFile() && file.exists()) {
            // Lowercasing makes the extension checks case-insensitive, so REPORT.PDF matches.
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
            if (filename.endsWith(".doc")) {
                return true;
            }
            if (filename.endsWith(".docx")) {
                return true;
            }
            if (filename.endsWith(".epub")) {
                return true;
            }
            if (filename.endsWith(".rtf")) {
                return true;
            }
            // Files with none of the listed extensions are kept only if BitmapSampler reports an
            // image.
            return BitmapSampler.isImage(file.getAbsolutePath());
        }
        return false;
    }

    private List<FileItem> reload() {
        entries.clear();
        java.io.File[] files = listCurrent();
        if (files != null) {
            for (java.io.File file : files) {
                FileItem item = new FileItem(file);
                entries.add(item);
            }
        }
        // FileSorter is handed the entries list itself, and that same list object is returned.
        FileSorter.getInstance(entries).sort();
        return entries;
    }
}
