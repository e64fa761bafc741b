/*
 * Walks external storage on a background thread and collects every file whose path ends with one
 * of the given extensions into a DevicesTypeFileInfo record, then hands the list to a listener.
 * onPreExecute records a start time and calls onSearchStart; doInBackground runs searchFiles;
 * onPostExecute passes the list to finishSearch, which logs the elapsed seconds and calls
 * onSearchFinished. The listener may be null. startSearch chooses the executor and returns the
 * task so calls can be chained.
 */
package com.briribex.pdfreader.utils.file;

import android.os.AsyncTask;
import android.os.Environment;

import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileSearchTask extends AsyncTask<Void, Void, List<DevicesTypeFileInfo>> {

    /**
     * Both callbacks run on the UI thread; onSearchFinished gets the list built by searchFiles,
     * which is a new list and so is never null.
     */
    public interface FileSearchListener {
        void onSearchStart();
        void onSearchFinished(List<DevicesTypeFileInfo> data);
    }

    private final FileSearchListener listener;
    private final String[] extensions;

    /**
     * When true, each found record is saved with onSave(true, false) before the list is returned.
     */
    private boolean saveResults;
    /**
     * When true, any path under the app directory, compared in lowercase, is dropped, and
     * directories under it are never descended into.
     */
    private final boolean skipPrefixMatch;

    private long startTime = 0;
    private long endTime = 0;

    public FileSearchTask(String[] ext, boolean skip, FileSearchListener listener, boolean saveResults) {
        this.extensions = ext;
        this.skipPrefixMatch = skip;
        this.listener = listener;
        this.saveResults = saveResults;
    }

    // 搜索之前，初始化
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();
        if (null != listener) {
            listener.onSearchStart();
        }
    }

    // 开始搜索文件，返回找到的文件信息
    @Override
    protected List<DevicesTypeFileInfo> doInBackground(Void... params) {
        return searchFiles(params);
    }

    // 在搜索完成以后，回调结果
    @Override
    protected void onPostExecute(List<DevicesTypeFileInfo> data) {
        finishSearch(data);
    }

    /**
     * 遍历搜索的核心实现
     */
    protected List<DevicesTypeFileInfo> searchFiles(Void... params) {
        String appDirectory = StoragePaths.getAppDirectory().toLowerCase();

        List<DevicesTypeFileInfo> foundFiles = new ArrayList<>();
        // 存储待遍历的目录
        Stack<String> dirs = new Stack<>();
        // The walk starts at the external storage root and uses a LIFO stack instead of recursion,
        // so it is depth-first and deep trees cannot overflow the call stack.
        dirs.push(Environment.getExternalStorageDirectory().getAbsolutePath());

        while (!dirs.isEmpty()) {
            String currentDir = dirs.pop();

            // The array that listFiles returns is discarded; the filter is used only for its side
            // effects of pushing directories and adding matches, and an unreadable directory
            // yields null without calling the filter, so it is skipped silently.
            new File(currentDir).listFiles(pathname -> {
                // This lowercased path is the one pushed for later listing and stored in the
                // record, and extension matching is done against it.
                String path = pathname.toString().toLowerCase();

                if (skipPrefixMatch) {
                    boolean fromAppDirectory = path.startsWith(appDirectory);
                    if (fromAppDirectory) {
                        return false;
                    }
                }

                //不处理隐藏文件和目录
                if (pathname.isHidden()) {
                    return false;
                }

                /* 忽略 . 和 .. 目录 */
                if (pathname.isDirectory()) {
                    String name = pathname.getName();
                    boolean ignoreFile = (".".equals(name) || "..".equals(name));
                    if (!ignoreFile) {
                        dirs.push(path);
                    }

                } else if (matchesExtension(path)) {
                    DevicesTypeFileInfo devicesTypeFileInfo = new DevicesTypeFileInfo();
                    devicesTypeFileInfo.setName(pathname.getName());
                    devicesTypeFileInfo.setData(path);
                    long timeMillis = pathname.lastModified();
                    // Milliseconds are truncated to whole seconds, e.g. 5500 ms is stored as "5".
                    long times = timeMillis / 1000;
                    devicesTypeFileInfo.setTime(String.valueOf(times));
                    // The type is the text after the last dot in the file name, e.g.
                    // "/sdcard/a.b/report.pdf" gives "pdf".
                    devicesTypeFileInfo.setFileType(FileUtils2.getFileExtension(path));
                    long fileLength = pathname.length();
                    devicesTypeFileInfo.setSize(String.valueOf(fileLength));
                    foundFiles.add(devicesTypeFileInfo);
                    return true;
                }
                return false;
            });
        }

        if (saveResults) {
            for (DevicesTypeFileInfo devicesTypeFileInfo : foundFiles) {
                devicesTypeFileInfo.onSave(true, false);
            }
        }
        return foundFiles;
    }

    /**
     * 完成搜索，回调结果
     */
    protected void finishSearch(List<DevicesTypeFileInfo> data) {
        super.onPostExecute(data);
        try {
            endTime = System.currentTimeMillis();
            // Integer division truncates, so a 2999 ms search logs 2 seconds.
            long totalTime = (endTime - startTime) / 1000;

            Logger.t("ScannerMediaFilesAsync").d(String.format("Native递归耗时%s秒，共检索%s份文档", totalTime, data.size()));

            if (null != listener) {
                listener.onSearchFinished(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cancel(true);
        }
    }

    /**
     * 根据扩展名，确定是否需要加入List
     */
    private boolean matchesExtension(String path) {
        // Once one extension matches, the flag stays true for the rest; a missing leading dot is
        // added, so "pdf" and ".pdf" both match "x.pdf" but not "xpdf", and because the path is
        // lowercase only lowercase extensions can match.
        boolean endsWith = false;
        for (String ext : extensions) {
            if (!ext.startsWith(".")) {
                ext = "." + ext;
            }

            if (endsWith || path.endsWith(ext)) {
                endsWith = true;
            }
        }
        return endsWith;
    }

    /**
     * 开始进行文件搜索
     *
     * @param parallel 是否用线程池
     */
    public FileSearchTask startSearch(boolean parallel) {
        // true runs on TaskExecutor's shared pool; false uses execute(), which queues on
        // AsyncTask's default executor; as with any AsyncTask, a second start on the same instance
        // throws IllegalStateException.
        if (parallel) {
            executeOnExecutor(TaskExecutor.getInstance().mThreadPool);
        } else {
            execute();
        }
        return this;
    }

}
