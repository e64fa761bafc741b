/*
 * Lists one directory for the file chooser as LocalFileBeans, with folders first and each file
 * merged with its stored database record. load defers the scan until subscription and runs it on
 * the io scheduler. In the pdf_merge and pdf_split choose types only PDF files are listed. While
 * the login is valid, every PDF or ZIP file seen is saved or updated in the database as a side
 * effect.
 */
package com.briribex.pdfreader.screen.home.presenter;

import android.text.TextUtils;

import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalFileLoader {

    private String path;
    private String keyword;

    public Observable<List<LocalFileBean>> load(String path) {
        keyword = path;
        return Observable.defer(() -> loadAsync(path));
    }

    private ObservableSource loadAsync(String path) throws Exception {
        return Observable.just(path)
                .throttleFirst(600, TimeUnit.MICROSECONDS)
                .filter(item -> isValidPath(path, item))
                .map(this::scanFiles)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static boolean isValidPath(String path, String item) throws Exception {
        // Only path is checked; a null or empty path completes the stream without a list.
        return !TextUtils.isEmpty(path);
    }

    private List scanFiles(String file) throws Exception {
        // Records the directory being scanned, so getPath returns the last one scanned.
        this.path = file;
        List<File> files;
        if (ChooseFilesActivity.chooseType.equals("pdf_merge") || ChooseFilesActivity.chooseType.equals("pdf_split")) {
            files = FileUtils.listFilesWithExtensions(new File(file), new String[]{FileTypes.pdfType});
        } else {
            files = FileUtils.listSupportedFiles(new File(file));
        }
        final List<LocalFileBean> fileBeans = new ArrayList<>();
        for (File tmpFile : files) {
            if (tmpFile.isDirectory()) {
                final LocalFileBean folderBean = new LocalFileBean();
                folderBean.setAccount(AppPrefs.getAccount());
                folderBean.setAbsolutePath(tmpFile.getAbsolutePath());
                folderBean.setFileName(tmpFile.getName());
                folderBean.setFile(false);
                // Folders are inserted at the front, so they precede files but come out in reverse
                // listing order: folders A then B end up as B, A.
                fileBeans.add(0, folderBean);
            } else {
                LocalFileBean fileBean = LocalFileDao.findByAbsolutePath(tmpFile.getAbsolutePath());
                if (fileBean == null) {
                    fileBean = new LocalFileBean();
                }
                fileBean.setAccount(AppPrefs.getAccount());
                fileBean.setAbsolutePath(tmpFile.getAbsolutePath());
                fileBean.setFileName(tmpFile.getName());
                fileBean.setLocalModifyTime(tmpFile.lastModified());
                // A size already stored in the database is kept; the on-disk length fills it only
                // when it is 0.
                if (fileBean.getSize() == 0) {
                    fileBean.setSize(tmpFile.length());
                }
                fileBean.setFile(true);
                // The name is lowercased and trimmed first, so report.PDF counts as a PDF here.
                if (!AppPrefs.isLoginExpired() && (tmpFile.getName().toLowerCase().trim().endsWith(".pdf") ||
                        tmpFile.getName().toLowerCase().trim().endsWith(".zip"))) {
                    if (fileBean.isSaved()) {
                        LocalFileDao.updateFile(fileBean);
                    } else {
                        LocalFileDao.saveFile(fileBean);
                    }
                }
                if (ChooseFilesActivity.chooseType.equals("pdf_merge") || ChooseFilesActivity.chooseType.equals("pdf_split")) {
                    if (fileBean.getFileName().endsWith(FileTypes.pdfType)) {
                        fileBeans.add(fileBean);
                    }
                } else {
                    fileBeans.add(fileBean);
                }
            }
        }
        return fileBeans;
    }

    public String getPath() {
        return path;
    }

}
