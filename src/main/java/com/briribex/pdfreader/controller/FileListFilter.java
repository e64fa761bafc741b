/*
 * Filters the entries of one folder by document type. It rescans the folder off the main thread
 * and publishes the result on the event bus. getInstance holds one instance whose list is replaced
 * on each call. setPath must be called before applyFilter, because the scan reads the path field.
 * filterByType turns a type into suffix words, and applyFilter derives currentDirectory as a gate.
 * An Rx chain on the TaskExecutor's executor then lists the folder, builds LocalFileBean entries,
 * persists PDF and ZIP records, and applies the suffix filter. Back on the main thread it replaces
 * the list and posts "PDF_FILTRATE_RX".
 */
package com.briribex.pdfreader.controller;

import android.text.TextUtils;

import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import briribex.kmdatacenter.api.request.GuardedSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 從某目錄下的檔案列表過濾
 */

public class FileListFilter {

    private List<LocalFileBean> files;
    private static FileListFilter instance;
    /**
     * The folder that applyFilter scans, set through setPath. It is also the fallback for
     * currentDirectory when the list is empty.
     */
    private String path;
    /**
     * Only checked for emptiness before scanning. The scan itself reads path, not this value.
     */
    private String currentDirectory;

    private FileListFilter(List<LocalFileBean> files) {
        this.files = files;
    }

    public static FileListFilter getInstance(List<LocalFileBean> files) {
        if (instance == null) {
            synchronized (FileListFilter.class) {
                if (instance == null) {
                    instance = new FileListFilter(files);
                }
            }
        } else {
            instance.updateList(files);
        }
        return instance;
    }

    /**
     * The first suffix word decides how filterFiles behaves. "all" and "null" keep every entry,
     * "other" removes known document types, and any other word is matched as a name ending. A type
     * with no branch here gets "null" and so keeps everything.
     */
    public void filterByType(FiltratePopupWindowControler.FiltrateBy type) {
        ArrayList<String> suffix = new ArrayList<>();
        if (type == FiltratePopupWindowControler.FiltrateBy.ALL) {
            suffix.add("all");
        } else if (type == FiltratePopupWindowControler.FiltrateBy.PDF) {
            suffix.add("pdf");
        } else if (type == FiltratePopupWindowControler.FiltrateBy.DOCX) {
            suffix.add("doc");
            suffix.add("docx");
        } else if (type == FiltratePopupWindowControler.FiltrateBy.TXT) {
            suffix.add("txt");
        } else if (type == FiltratePopupWindowControler.FiltrateBy.PPTX) {
            suffix.add("ppt");
            suffix.add("pptx");
        } else if (type == FiltratePopupWindowControler.FiltrateBy.XLSX) {
            suffix.add("xls");
            suffix.add("xlsx");
        } else if (type == FiltratePopupWindowControler.FiltrateBy.HTML) {
            suffix.add("html");
        } else if (type == FiltratePopupWindowControler.FiltrateBy.OTHER) {
            suffix.add("other");
        } else {
            suffix.add("null");
        }
        applyFilter(suffix);
    }

    private void updateList(List<LocalFileBean> files) {
        this.files = files;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void applyFilter(final ArrayList<String> arrayList) {
        // Takes the parent folder of the first entry. Example: /sdcard/Docs/a.pdf gives
        // /sdcard/Docs. An empty list falls back to path, which may itself be null if setPath was
        // never called.
        if (files.size() != 0) {
            File folderFile = new File(files.get(0).getAbsolutePath());
            currentDirectory = folderFile.getParent();
        } else {
            currentDirectory = path;
        }
        // Emits the single path value. If currentDirectory is null or empty, the filter drops that
        // value, nothing is posted and the list stays unchanged. The lambda parameter path shadows
        // the field.
        Observable.just(path)
                .throttleFirst(600, TimeUnit.MICROSECONDS)
                .filter(path -> hasCurrentDirectory(path))
                .map(path -> loadFilesInPath(arrayList, path))
                .subscribeOn(Schedulers.from(TaskExecutor.getInstance().executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GuardedSubscriber<List<LocalFileBean>>() {
                    @Override
                    public void onItem(List<LocalFileBean> files) {
                        // Empties the old list object before swapping in the new one. Anyone still
                        // holding the list passed to getInstance sees it empty, and the filtered
                        // result is a different object.
                        FileListFilter.this.files.clear();
                        FileListFilter.this.files = files;
                        EventBusHelper.getInstance().post(new MessageEvent<>("PDF_FILTRATE_RX", files));
                    }
                });
    }

    private boolean hasCurrentDirectory(String path) throws Exception{
        return !TextUtils.isEmpty(currentDirectory);
    }

    private List<LocalFileBean> loadFilesInPath(final ArrayList<String> arrayList, final String path) throws Exception{
        // Builds an entry for each listed item. Folders get a bare bean and are inserted at index
        // 0, so they end up ahead of files in reverse listing order.
        List<File> fileList = FileUtils.listSupportedFiles(new File(path));
        List<LocalFileBean> localFiles = new ArrayList<>();
        for (File file : fileList) {
            if (file.isDirectory()) {
                LocalFileBean localFile = new LocalFileBean();
                localFile.setAccount(AppPrefs.getAccount());
                localFile.setAbsolutePath(file.getAbsolutePath());
                localFile.setFileName(file.getName());
                localFile.setFile(false);
                localFiles.add(0, localFile);
            } else {
                LocalFileBean localFile;
                // Reuses the stored record for this absolute path when one exists, so its saved
                // fields carry over. Its account, path, name and modify time are then refreshed
                // from disk.
                if ((localFile = LocalFileDao.findByAbsolutePath(file.getAbsolutePath())) == null) {
                    localFile = new LocalFileBean();
                }
                localFile.setAccount(AppPrefs.getAccount());
                localFile.setAbsolutePath(file.getAbsolutePath());
                localFile.setFileName(file.getName());
                localFile.setLocalModifyTime(file.lastModified());
                localFile.setFile(true);
                // Persists only while the login has not expired, and only for names ending in .pdf
                // or .zip after trimming and lowercasing. An existing record is updated, otherwise
                // a new one is saved.
                if (!AppPrefs.isLoginExpired()) {
                    if (file.getName().toLowerCase().trim().endsWith(".pdf")
                            || file.getName().toLowerCase().trim().endsWith(".zip")) {
                        if (localFile.isSaved()) {
                            LocalFileDao.updateFile(localFile);
                        } else {
                            LocalFileDao.saveFile(localFile);
                        }
                    }
                }
                localFiles.add(localFile);
            }
        }
        return filterFiles(arrayList, localFiles);
    }

    /**
     * Removes entries from a copy while walking the original backwards, so the loop indexes never
     * shift. "null" and "all" return the unfiltered list, folders included.
     */
    private List<LocalFileBean> filterFiles(ArrayList<String> arrayList, List<LocalFileBean> localFiles) {
        final List<LocalFileBean> fileList = new ArrayList<>();
        fileList.addAll(localFiles);

        if ("null".equals(arrayList.get(0))) {
            return localFiles;
        }
        if ("all".equals(arrayList.get(0))) {
            return localFiles;
        } else {
            for (int i = localFiles.size()-1; i >= 0; i--) {
                // Every other filter drops folders.
                if (!localFiles.get(i).isFile) {
                    fileList.remove(localFiles.get(i));
                    continue;
                }
                if ("other".equals(arrayList.get(0))) {
                    // Matches raw name endings with no dot and case-sensitively, so "notes.txt" is
                    // removed here.
                    if (localFiles.get(i).getFileName().endsWith("pdf")
                            || localFiles.get(i).getFileName().endsWith("doc")
                            || localFiles.get(i).getFileName().endsWith("docx")
                            || localFiles.get(i).getFileName().endsWith("txt")
                            || localFiles.get(i).getFileName().endsWith("ppt")
                            || localFiles.get(i).getFileName().endsWith("pptx")
                            || localFiles.get(i).getFileName().endsWith("xlsx")
                            || localFiles.get(i).getFileName().endsWith("html")
                            || localFiles.get(i).getFileName().endsWith("xls")) {
                        fileList.remove(localFiles.get(i));
                    }
                    continue;
                }

                // Keeps names ending in the first suffix or, for two-suffix types, the second.
                // Example: DOCX keeps "a.doc" and "a.docx". The match ignores case.
                boolean b = localFiles.get(i).getFileName().toLowerCase().endsWith(arrayList.get(0)) || ((arrayList.size() == 2) && localFiles.get(i).getFileName().toLowerCase().endsWith(arrayList.get(1)));
                if (!b) {
                    fileList.remove(localFiles.get(i));
                }
            }
            return fileList;
        }
    }
}
