/*
 * Lists the supported files of one directory as LocalFileBean rows, merging each file with its
 * database record when one exists and saving PDF and ZIP entries while the login is valid.
 * loadFiles wraps scanDirectory in an Observable that runs on an io thread. scanDirectory records
 * the scanned path, which getCurrentPath returns.
 */
package com.briribex.pdfreader.screen.datacloud.controller;

import android.text.TextUtils;

import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalFileLoader {

    private String currentPath;

    /**
     * Emits one list for path, or completes with nothing when path is null or empty. The scan runs
     * on Schedulers.io, so callers must move to the main thread themselves before touching views.
     */
    public Observable<List<LocalFileBean>> loadFiles(final String path) {
        return Observable.just(path)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .filter(rootPath -> isPathNotEmpty(path, rootPath))
                .map(this::scanDirectory)
                .subscribeOn(Schedulers.io());
    }

    private List<LocalFileBean> scanDirectory(String rootPath) throws Exception {
        // Written on the io thread and read by getCurrentPath.
        currentPath = rootPath;
        List<File> files = FileUtils.listSupportedFiles(new File(rootPath));
        List<LocalFileBean> localFileBeanList = new ArrayList<>();
        for (File file : files) {
            // Each directory gets a new bean marked as not a file and is inserted at index 0.
            // Directories therefore come before all files, in reverse of their listing order.
            if (file.isDirectory()) {
                LocalFileBean localFileBean = new LocalFileBean();
                localFileBean.setAccount(AppPrefs.getAccount());
                localFileBean.setAbsolutePath(file.getAbsolutePath());
                localFileBean.setFileName(file.getName());
                localFileBean.setFile(false);
                localFileBeanList.add(0, localFileBean);
            } else {
                LocalFileBean localFileBean = LocalFileDao.findByAbsolutePath(file.getAbsolutePath());
                if (null == localFileBean) {
                    localFileBean = new LocalFileBean();
                }
                localFileBean.setAccount(AppPrefs.getAccount());
                localFileBean.setAbsolutePath(file.getAbsolutePath());
                // A stored size is kept; the on-disk length is used only when the stored size is
                // 0.
                if(localFileBean.getSize() == 0d){
                    localFileBean.setSize(file.length());
                }
                localFileBean.setFileName(file.getName());
                localFileBean.setLocalModifyTime(file.lastModified());
                localFileBean.setFile(true);

                // Only PDF and ZIP files are stored while logged in
                if (!AppPrefs.isLoginExpired()
                        && (file.getName().toLowerCase().trim().endsWith(".pdf")
                        || file.getName().toLowerCase().trim().endsWith(".zip"))) {
                    // Names are lowercased and trimmed before the suffix test, so "Scan.PDF "
                    // qualifies. A saved record is updated and a new one is inserted.
                    if (localFileBean.isSaved()) {
                        LocalFileDao.updateFile(localFileBean);
                    } else {
                        LocalFileDao.saveFile(localFileBean);
                    }
                }

                // Every file is returned, whether or not it was persisted.
                localFileBeanList.add(localFileBean);
            }
        }
        return localFileBeanList;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Checks the outer path; rootPath is the same value that Observable.just emitted.
     */
    private static boolean isPathNotEmpty(String path, String rootPath) throws Exception {
        return !TextUtils.isEmpty(path);
    }
}
