/*
 * Drives the local document list for DocumentFoldFragment. initData builds the adapter and sort
 * popup, then loadFiles shows the rows already in the database and starts a media store query,
 * plus a full disk search when asked. Each query refills the adapter from the database when it
 * finishes. Selection-mode actions (rename, share, info, delete, upload, convert, zip, copy, move)
 * act on the adapter's current selection and arrive as direct calls or through onEvent's
 * "LOCAL_FILE_MANGE_STATE" tag. Copy and move run on TaskExecutor and post back to the fragment's
 * root view to leave selection mode and reload. The two AsyncTask fields are shared by loadFiles
 * and detachView, which cancels them.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.dao.UploadingInfoDao;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.model.UploadingInfo;
import com.briribex.pdfreader.screen.activity.DirChooseActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.dialog.DialogZipFileActivity;
import com.briribex.pdfreader.screen.home.view.adapter.LocalFileAdapter3;
import com.briribex.pdfreader.screen.home.view.fragment.DocumentFoldFragment;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.screen.main.widget.RenameFileDialog;
import com.briribex.pdfreader.utils.AppUtils;
import briribex.kmdatacenter.util.NetworkUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.file.FileSearchTask;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.file.MediaStoreScanTask;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件业务
 */
public class LocalFilePresenter extends BasePresenter<DocumentFoldFragment> {

    /**
     * Created in initData. uploadSelected, deleteSelected, convertSelected, zipSelected and the
     * copy and move workers use it without a null check, so they assume initData has already run.
     */
    private LocalFileAdapter3 adapter;
    /**
     * Built once in initData with the "local_file" key and handed to the view each time
     * showSortPopup is called.
     */
    private SortPopupWindowControler sortPopupControler;
    /**
     * Holds the last disk search started by loadFiles(true), so a second search is not started
     * while one runs. detachView cancels it.
     */
    private AsyncTask<Void, Void, List<DevicesTypeFileInfo>> scanTask;
    /**
     * Holds the last media store query, under the same start-once-at-a-time rule as scanTask, and
     * is also cancelled in detachView.
     */
    private AsyncTask<Void, Void, List<DevicesTypeFileInfo>> refreshTask;

    public void postLocalFileSearch() {
        // The adapter itself is the payload, so a subscriber to "RX_LOCAL_FILE_SEARCH" searches
        // the same list this screen shows.
        EventBusHelper.getInstance().post(new MessageEvent<>("RX_LOCAL_FILE_SEARCH", this.adapter));
    }


    /**
     * The adapter must exist and be given to the view before loadFiles, because loadFiles calls
     * adapter.setFiles at once. Sort choices from the popup are routed to onSortChanged.
     */
    @Override
    public void initData() {
        // 初始化本地文件相关
        this.adapter = new LocalFileAdapter3(this, mContext, new ArrayList<DevicesTypeFileInfo>());
        getView().setFileAdapter(adapter);

        // 排序弹出框
        this.sortPopupControler = new SortPopupWindowControler(
                mContext, (sortBy, sortType) -> onSortChanged(sortBy, sortType), "local_file");

        // 初始加载文件列表
        loadFiles(true);
    }

    /**
     * Updates the view's sort icon first, then reorders the adapter's list in place. Choices made
     * while the view is detached are ignored.
     */
    private void onSortChanged(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType) {
        if (!isViewAttached()) return;
        getView().updateSortIcon(sortBy, sortType);
        if (this.adapter != null) adapter.sort(sortBy, sortType);
    }

    /**
     * @param scan 扫描磁盘以添加新文件
     */
    public void loadFiles(boolean scan) {
        // The early return also means no query or search is started for a detached view.
        if (!isViewAttached()) return;

        // The database rows are shown before any query runs, so the list and the empty view
        // reflect the stored data straight away.
        List<DevicesTypeFileInfo> devicesTypeFileInfos = DevicesTypeFileInfo.onQueryAll();
        int dataCount = devicesTypeFileInfos.size();// 数据库里的数据条数
        getView().setEmptyViewVisible(dataCount == 0);
        // The spinner is cleared only by the media store callback; the disk search callback never
        // touches it. If a media query is already running, no new one starts, and that running
        // query's callback clears the spinner.
        getView().setRefreshing(true);
        this.adapter.setFiles(devicesTypeFileInfos);

        // media store 媒体库查询
        boolean canDoTask = refreshTask == null || refreshTask.isCancelled()
                || refreshTask.getStatus() == AsyncTask.Status.FINISHED;
        // A new media store query starts only while refreshTask is null, was cancelled or has finished.
        if (canDoTask) {
            // The list handed to onSearchFinished is not used; the adapter is always refilled from
            // DevicesTypeFileInfo.onQueryAll().
            refreshTask = new MediaStoreScanTask(mContext, FileTypes.dottedExtensions, true, new FileSearchTask.FileSearchListener() {
                @Override
                public void onSearchStart() {}

                @Override
                public void onSearchFinished(List<DevicesTypeFileInfo> list) {
                    // The callback can arrive after the fragment has detached, so the view and
                    // adapter are touched only while it is attached.
                    if (isViewAttached()) {
                        List<DevicesTypeFileInfo> latest = DevicesTypeFileInfo.onQueryAll();
                        getView().setRefreshing(false);
                        getView().setEmptyViewVisible(latest.size() == 0);
                        adapter.setFiles(latest);
                    }
                }
            }).startQuery(true);
        }

        // brute force 暴力扫描
        if (scan) {
            // The same null, cancelled or finished rule applies to the disk search, tracked
            // separately in scanTask.
            canDoTask = scanTask == null || scanTask.isCancelled()
                    || scanTask.getStatus() == AsyncTask.Status.FINISHED;
            if (canDoTask) {
                // Refills the list the same way as the media query when done, but leaves the
                // refreshing state alone.
                scanTask = new FileSearchTask(FileTypes.dottedExtensions, true, new FileSearchTask.FileSearchListener() {
                    @Override
                    public void onSearchStart() {}

                    @Override
                    public void onSearchFinished(List<DevicesTypeFileInfo> list) {
                        if (isViewAttached()) {
                            List<DevicesTypeFileInfo> latest = DevicesTypeFileInfo.onQueryAll();
                            getView().setEmptyViewVisible(latest.size() == 0);
                            adapter.setFiles(latest);
                        }
                    }
                }, true).startSearch(true);
            }
        }
    }

    /**
     * Exposes the fragment's RxLifecycle transformer, so code holding only the presenter can tie
     * its streams to the fragment's lifecycle.
     */
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return getView().bindToLifecycle();
    }

    public void showSortPopup() {
        if (!isViewAttached()) return;
        getView().showSortPopup(this.sortPopupControler);
    }

    /**
     * 文件管理模式控制
     */
    public void enterSelectMode() {
        // Swipe is turned off while items are being selected. Posting false under
        // "is_Show_Bottom_TabLayout" is undone by exitSelectMode, which posts true.
        if (!isViewAttached()) return;
        getView().setManageMode(true);
        adapter.setManageMode(true);
        adapter.setSwipeEnabled(false);
        EventBusHelper.getInstance().post(new MessageEvent("is_Show_Bottom_TabLayout", false));
    }

    public void showRenameDialog(DevicesTypeFileInfo info) {
        if (!isViewAttached()) return;
        // The dialog works on a File built from the stored path, and its result list goes to
        // applyRename.
        RenameFileDialog renameDialog = new RenameFileDialog();
        renameDialog.setFile(new File(info.getData()));
        renameDialog.setCallback(list -> applyRename(info, list));
        renameDialog.show(getView().getChildFragmentManager(), "RenameDialog");
    }

    /**
     * The callback list carries the renamed File first. The old path is read before setData
     * because the database row is matched by its old "data" value. A refresh may already have
     * dropped that row (the old file is gone from the disk), so the renamed file is then saved as
     * a new row.
     */
    private void applyRename(DevicesTypeFileInfo info, List list) {
        try {
            String oldFilePath = info.getData();
            File file1 = (File) list.get(0);
            info.setData(file1.getAbsolutePath());
            info.setName(file1.getName());
            // The time is stored as whole seconds in text, so a lastModified of 1500000000999 ms
            // becomes "1500000000".
            info.setTime(String.valueOf(file1.lastModified() / 1000));
            info.clearSavedState();
            info.saveOrUpdate("data = ?", oldFilePath);
            if (isViewAttached()) adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure, for example an empty or non-File result list, is only printed, and the
            // adapter is not notified.
            e.printStackTrace();
        }
    }

    public void exitSelectMode() {
        // Reverses enterSelectMode and also clears the selection through selectAll(false). The
        // adapter is null-checked here, unlike in most selection actions.
        if (!isViewAttached()) return;
        getView().setManageMode(false);
        if (adapter != null) {
            adapter.setManageMode(false);
            adapter.selectAll(false);
            adapter.setSwipeEnabled(true);
        }

        getView().postManageEvent(false);
        EventBusHelper.getInstance().post(new MessageEvent("is_Show_Bottom_TabLayout", true));
    }

    /**
     * 上传单个文件
     *
     * @param file
     */
    public void uploadFile(DevicesTypeFileInfo file) {
        // With an expired login only LoginActivity opens and no upload record is written.
        if (AppPrefs.isLoginExpired()) {
            Intent upLoginPage = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(upLoginPage);
        } else {
            File file1 = new File(file.getData());
            UploadingInfo up = new UploadingInfo();
            up.setAbsolutePath(file1.getAbsolutePath());
            up.setFileName(file1.getName());
            up.setId(file.getId());
            // The stored time is seconds in text, so "1500000000" becomes 1500000000000 ms.
            // Non-numeric text makes Long.parseLong throw NumberFormatException.
            up.setLocalModifyTime(Long.parseLong(file.getTime()) * 1000); // 秒转为毫秒
            up.setUploadState("5");
            up.setAccount(AppPrefs.getAccount());

            // The record is saved whatever the network state; only starting the upload service and
            // the submitted notice depend on connectivity.
            UploadingInfoDao.saveUpload(up);
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                getView().showUploadSubmitted();
                AppUtils.startUpLoadService(mContext);
            } else {
                ToastUtils.show(mContext, R.string.net_work_disable);
            }
        }
    }

    /**
     * 上传所有选中文件
     */
    public void uploadSelected() {
        if (adapter.selectedItems == null) {
            return;
        }

        List<DevicesTypeFileInfo> mList = adapter.getFiles();
        // A single selection goes through uploadFile. More than one is handled by the loop below,
        // which starts the service once after all records are saved.
        if (adapter.selectedItems.size() == 1) {
            DevicesTypeFileInfo dti = adapter.getSelectedFiles().get(0);
            uploadFile(dti);
        } else {
            for (int i = 0; i < mList.size(); i++) {
                // selectedItems is keyed by list position as text, so the item at index 3 is
                // selected when the key "3" exists.
                if (adapter.selectedItems.containsKey(i + "")) {
                    DevicesTypeFileInfo file = mList.get(i);
                    // Login is checked for each selected item. When it has expired, LoginActivity
                    // opens and the method returns before the network step.
                    if (AppPrefs.isLoginExpired()) {
                        Intent upLoginPage = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(upLoginPage);
                        return;
                    } else {
                        File file1 = new File(file.getData());
                        UploadingInfo up = new UploadingInfo();
                        up.setAbsolutePath(file1.getAbsolutePath());
                        up.setFileName(file1.getName());
                        up.setId(file.getId());
                        up.setLocalModifyTime(Long.parseLong(file.getTime()) * 1000); // 秒转为毫秒
                        up.setAccount(AppPrefs.getAccount());
                        up.setUploadState("5");

                        UploadingInfoDao.saveUpload(up);
                    }
                }
            }

            if (NetworkUtils.isNetworkAvailable(mContext)) {
                getView().showUploadSubmitted();
                AppUtils.startUpLoadService(mContext);
            } else {
                ToastUtils.show(mContext, R.string.net_work_disable);
            }
        }
    }

    /**
     * 删除所有选中的文件
     */
    public void deleteSelected() {
        // Does nothing with no selection; confirming and deleting are left to
        // adapter.confirmDelete.
        if (adapter.selectedItems.size() < 1) return;
        ArrayList<DevicesTypeFileInfo> selectedList = adapter.getSelectedFiles();
        adapter.confirmDelete(selectedList);
    }


    /**
     * 显示选中文件详情
     */
    public void showFileInfoSelected() {
        if (adapter == null) return;
        // Details are shown only when exactly one file is selected.
        if (adapter.selectedItems.size() != 1) return;
        ArrayList<DevicesTypeFileInfo> selectedList = adapter.getSelectedFiles();
        showFileDetail(selectedList.get(0));
    }

    /**
     * 分享选中文件
     */
    public void shareSelected() {
        if (adapter == null) return;
        if (adapter.selectedItems.size() != 1) return;
        ArrayList<DevicesTypeFileInfo> selectedList = adapter.getSelectedFiles();
        DevicesTypeFileInfo info = selectedList.get(0);
        File file = new File(info.getData());
        String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase());
        AppUtils2.shareFile(mContext, mContext.getResources().getString(R.string.fileManager_share), mime != null ? mime : "*/*", file);
    }

    /**
     * 全选或取消全选文件
     */
    public void selectAll(boolean fullSelect) {
        if (!isViewAttached()) return;
        // After everything is selected the label switches to the opposite action, and the reverse
        // when the selection is cleared.
        getView().setSelectAllText(fullSelect ? mContext.getString(R.string.select_all_not) : mContext.getString(R.string.select_all));
        adapter.selectAll(fullSelect);
    }

    /**
     * 在文件列表选择文件时保持文件个数一致
     *
     * @param selectCount
     */
    public void postMultiFileCount(int selectCount) {
        // Broadcasts the current selection count under "PDF_MASSAGE_MULTI_FILE" so other screens
        // can show the same number.
        EventBusHelper.getInstance().post(new MessageEvent<>("PDF_MASSAGE_MULTI_FILE", selectCount));
    }

    /**
     * 压缩文件
     *
     * @param list
     */
    public void zipFiles(List<DevicesTypeFileInfo> list) {
        File zipFile = new File(StoragePaths.getAppDirectory(), "Archive.zip");
        int i = 1;
        // Picks the first free name in the app directory: Archive.zip, then Archive(1).zip,
        // Archive(2).zip and so on. If Archive.zip and Archive(1).zip exist, the target is
        // Archive(2).zip. The file is only named here; nothing is created.
        if (zipFile.exists()) {
            while (true) {
                String zipName = "Archive(" + i + ")" + ".zip";
                zipFile = new File(StoragePaths.getAppDirectory(), zipName);
                if (zipFile.exists()) {
                    i++;
                } else {
                    break;
                }
            }
        }
        String zipName = zipFile.getAbsolutePath();
        List<String> listPath = new ArrayList<>();
        Intent intent = new Intent(mContext, DialogZipFileActivity.class);
        for (int j = 0; j < list.size(); j++) {
            listPath.add(list.get(j).getData());
        }
        // The cast holds because listPath was created as an ArrayList. DialogZipFileActivity gets
        // the source paths and the chosen archive path.
        intent.putStringArrayListExtra("files", (ArrayList<String>) listPath);
        intent.putExtra("zipName", zipName);
        mContext.startActivity(intent);
    }

    /**
     * 显示文件信息详情
     */
    public void showFileDetail(DevicesTypeFileInfo info) {
        if (!isViewAttached()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_documenthint, null);
        TextView name = (TextView) view.findViewById(R.id.dialog_decivicesfolod_name);
        TextView location = (TextView) view.findViewById(R.id.dialog_decivicesfolod_location);
        TextView time = (TextView) view.findViewById(R.id.dialog_decivicesfolod_time);
        name.setText(info.getName());
        location.setText(info.getData());
        // The stored time text is formatted by StringUtils.formatTime for display.
        time.setText(StringUtils.formatTime(info.getTime() + ""));
        builder.setView(view);
        builder.show();
    }


    // ======================
    // 移动(复制)文件
    // ======================

    public void moveSelected() {
        // The access check is made on the app directory, not the destination. The destination is
        // picked in DirChooseActivity, and onEvent's "LOCAL_MOVE_RESULT" branch is where a path
        // turns into moveFilesTo.
        if (checkFileAccess(new File(StoragePaths.getAppDirectory()))) {
            Intent intent = new Intent(mContext, DirChooseActivity.class);
            intent.putExtra("PDF_COPY_OR_MOVE_TYPE", "LOCAL_MOVE");
            mContext.startActivity(intent);
        }
    }

    public void moveSelectedAndRemove() {
        if (checkFileAccess(new File(StoragePaths.getAppDirectory()))) {
            Intent intent = new Intent(mContext, DirChooseActivity.class);
            intent.putExtra("PDF_COPY_OR_MOVE_TYPE", "LOCAL_MOVE");
            // Differs from moveSelected only by the REMOVE_SELECT flag passed to
            // DirChooseActivity.
            intent.putExtra("REMOVE_SELECT", true);
            mContext.startActivity(intent);
        }
    }

    public void copySelected() {
        // Same as moveSelected but in "LOCAL_COPY" mode. A path arriving under "LOCAL_COPY_RESULT"
        // in onEvent goes to copyFilesTo.
        if (checkFileAccess(new File(StoragePaths.getAppDirectory()))) {
            Intent intent = new Intent(mContext, DirChooseActivity.class);
            intent.putExtra("PDF_COPY_OR_MOVE_TYPE", "LOCAL_COPY");
            mContext.startActivity(intent);
        }
    }

    public void copySelectedAndRemove() {
        if (checkFileAccess(new File(StoragePaths.getAppDirectory()))) {
            Intent intent = new Intent(mContext, DirChooseActivity.class);
            intent.putExtra("PDF_COPY_OR_MOVE_TYPE", "LOCAL_COPY");
            intent.putExtra("REMOVE_SELECT", true);
            mContext.startActivity(intent);
        }
    }

    public void convertSelected() {
        List<DevicesTypeFileInfo> list = adapter.getSelectedFiles();
        // Only a single selection is converted. The size text is parsed as a double and the
        // seconds-based time is scaled to milliseconds.
        if (list.size() == 1) {
            List<LocalFileBean> mList = new ArrayList<>();
            LocalFileBean bean = new LocalFileBean();
            bean.setId(list.get(0).getId());
            bean.setAbsolutePath(list.get(0).getData());
            bean.setFileName(list.get(0).getName());
            bean.setSize((Double.parseDouble(list.get(0).getSize())));
            bean.setLocalModifyTime(Long.parseLong(list.get(0).getTime()) * 1000); // 秒转为毫秒
            mList.add(bean);

            // Any name ending in "zip", with or without a dot, is refused with a toast.
            if (bean.getFileName().endsWith("zip")) {
                ToastUtils.show(mContext, "该格式不支持转档");
            } else {
                convertFiles(mList);
            }
        }
    }

    /**
     * @param list 选中的文件集合
     */
    public void convertFiles(List<LocalFileBean> list) {
        // Uses the same login gate as uploading. An analytics click event is sent before the list
        // is passed to AppUtils.showFileList.
        if (AppPrefs.isLoginExpired()) {
            Intent upLoginPage = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(upLoginPage);
        } else {
            // 转档
            AnalyticsTracker.getInstance().sendEvent(getClass(), "17PDF_CONVERT", "BtnClick_convertpage", "convert_page_" + "gav3v00");
            AppUtils.showFileList(list);
        }
    }

    //复制指定文件到列表对应的目录中
    public void copyFilesTo(final String destination) {
        // The copy runs on a TaskExecutor thread, so doCopy must not touch views directly.
        TaskExecutor.getInstance().execute(() -> doCopy(destination));
    }

    private void doCopy(String destinationPath) {
        File tagFile = new File(destinationPath);
        // This runs on the worker thread; canWriteTo puts its error dialog on the UI thread
        // itself.
        if (!canWriteTo(tagFile)) return;
        // The selection is read when the copy starts on the worker thread, not when the
        // destination was chosen.
        ArrayList<DevicesTypeFileInfo> filesToCopy = this.adapter.getSelectedFiles();
        List<File> selectedFiles = new ArrayList<>();

        for (int i = 0; i < filesToCopy.size(); i++) {
            selectedFiles.add(new File(filesToCopy.get(i).getData()));
        }

        // The copy is given the fileManager_fuben string resource along with the files and the
        // destination path.
        FileUtils.copyFilesInBackground(null, selectedFiles,
                destinationPath, mContext.getResources().getString(R.string.fileManager_fuben));

        // The refresh is posted to the root view so exitSelectMode and loadFiles run on the UI
        // thread.
        // Read once: detachView may clear the view between a check and its use.
        final DocumentFoldFragment host = view;
        if (host != null) host.getView().post(() -> refreshAfterCopy());
    }

    /**
     * Selection mode is left before the reload. loadFiles(false) skips the disk search and only
     * runs a media store query if none is running.
     */
    private void refreshAfterCopy() {
        exitSelectMode();
        loadFiles(false);
    }

    public boolean checkFileAccess(File directory) {
        boolean noReadPermission = !FileUtils.canRead(directory).booleanValue();
        boolean noWritePermission = !FileUtils.canWrite(directory).booleanValue();
        // Fails only when the directory can be neither read nor written; either permission alone
        // passes. The dialog goes through runOnUiThread because this may be called off the UI
        // thread.
        if (noReadPermission && noWritePermission && isViewAttached()) {
            getView().getActivity().runOnUiThread(() -> showCopyErrorDialog());
            return false;
        }
        return true;
    }

    private void showCopyErrorDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.fileManager_error_tip);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.fileManager_error_tip_conent);
        dialog.setPositiveButton(R.string.okay, (sdialog, which) -> dismissCopyError(sdialog, which));
        AlertDialog progressDialog = dialog.create();
        progressDialog.show();
    }

    private static void dismissCopyError(DialogInterface sdialog, int which) {
        sdialog.dismiss();
    }

    //移动到指定目录
    public void moveFilesTo(final String destination) {
        File tagFile = new File(destination);
        // Unlike copying, the write check runs on the calling thread before the work is queued.
        if (!canWriteTo(tagFile)) return;
        TaskExecutor.getInstance().execute(() -> doMove(destination));
    }

    private void doMove(String destinationPath) {
        // The selection is read on the worker thread when the move starts.
        ArrayList<DevicesTypeFileInfo> filesToCopy = this.adapter.getSelectedFiles();
        List<File> selectedFiles = new ArrayList<>();

        for (DevicesTypeFileInfo info : filesToCopy) {
            selectedFiles.add(new File(info.getData()));
        }

        // Selected rows leave the adapter on the UI thread after the files are moved.
        FileUtils.copyFilesToDirectory(this.mContext, null,
                selectedFiles, destinationPath);

        final DocumentFoldFragment host = view;
        if (host != null) host.getView().post(() -> refreshAfterMove());
    }

    private void refreshAfterMove() {
        // The selected rows are removed before exitSelectMode, because exitSelectMode clears the
        // selection with selectAll(false) and removeSelected would then find nothing.
        this.adapter.removeSelected();
        exitSelectMode();
        loadFiles(false);
    }

    public boolean canWriteTo(File directory) {
        // The view field is read once so the null check and its use see the same fragment.
        final DocumentFoldFragment host = view;
        // Returns false only when the directory is not writable and a fragment exists to show the
        // dialog; otherwise it returns true.
        if (!FileUtils.canWrite(directory).booleanValue() && host != null) {
            host.getActivity().runOnUiThread(() -> showMoveErrorDialog());
            return false;
        }
        return true;
    }

    private void showMoveErrorDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.fileManager_error_tip);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.fileManager_error_tip_conent);
        dialog.setPositiveButton(R.string.okay, (sdialog, which) -> dismissMoveError(sdialog, which));
        AlertDialog progressDialog = dialog.create();
        progressDialog.show();
    }

    private static void dismissMoveError(DialogInterface sdialog, int which) {
        sdialog.dismiss();
    }

    @Override
    public void detachView() {
        // The tasks are cancelled after the view detaches and then set to null, so the next
        // loadFiles starts fresh ones.
        super.detachView();
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
            scanTask = null;
        }
        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }


    // ======================
    // EventBus
    // ======================
    public void onEvent(MessageEvent event) {
        // Tags are matched without regard to case, and only the first matching branch runs.
        String tag = event.getTag();
        if ("SEARCH_CANCEL".equalsIgnoreCase(tag)
                || "LocalFileModel_refresh_ui".equalsIgnoreCase(tag)) {
            /**then load local files from system*/
            loadFiles(false);
        } else if ("LOCAL_COPY_RESULT".equalsIgnoreCase(tag)) {
            String copyFilesPath = (String) event.getEvent();
            if (copyFilesPath != null) {
                copyFilesTo(copyFilesPath);
            } else {
                ToastUtils.show(mContext, "复制失败");
            }
        } else if ("PDF_LOCAL_REMOVE_SELECT".equalsIgnoreCase(tag)) {
            // The payload is unboxed to a boolean; true clears the adapter's selection.
            boolean isCanCel = ((boolean) event.getEvent());
            if (isCanCel) {
                adapter.clearSelection();
            }
        } else if ("LOCAL_MOVE_RESULT".equalsIgnoreCase(tag)) {
            String moveFilesPath = (String) event.getEvent();
            if (moveFilesPath != null) {
                moveFilesTo(moveFilesPath);
            } else {
                ToastUtils.show(mContext, "移动失败");
            }
        } else if ("PDF_CANCEL_RX".equalsIgnoreCase(tag)) {
            exitSelectMode();
        } else if ("MediaStore_Refresh".equalsIgnoreCase(tag)) {
            if (!isViewAttached()) return;
            String refreshAction = (String) event.getEvent();
            // "media_data" reruns the media store query. "local_data" only reloads the database
            // rows, without scanning and without the refreshing spinner.
            if ("media_data".equals(refreshAction)) {
                loadFiles(false);
            }
            if ("local_data".equals(refreshAction)) {
                List<DevicesTypeFileInfo> dataList = DevicesTypeFileInfo.onQueryAll();
                int size = dataList.size();
                getView().setEmptyViewVisible(size == 0);
                adapter.setFiles(dataList);
            }
        } else if ("LOCAL_FILE_MANGE_STATE".equalsIgnoreCase(tag)) {
            String mangeType = (String) event.getEvent();
            switch (mangeType) {
                case "FileMangeRename":
                    // Rename runs only with exactly one selected file.
                    if (this.adapter == null) break;
                    if (this.adapter.selectedItems.size() != 1) break;
                    showRenameDialog(this.adapter.getSelectedFiles().get(0));
                    break;
                case "FileMangeShare":
                    shareSelected();
                    break;
                case "FileMangeCopy":
                    copySelected();
                    break;
                case "FileMangeMove":
                    moveSelected();
                    break;
                case "FileMangeInfo":
                    showFileInfoSelected();
                    break;
                case "FileMangeDelete":
                    deleteSelected();
                    break;
                case "FileMangeUpload":
                    uploadSelected();
                    break;
                case "FileMangeConvert":
                    convertSelected();
                    break;
                case "FileMangeZip":
                    zipSelected();
                    break;
            }
        }
    }

    public void zipSelected() {
        // Does nothing with no selection; otherwise the selected files go to zipFiles, which picks
        // the archive name.
        if (this.adapter.selectedItems.size() < 1) return;
        ArrayList<DevicesTypeFileInfo> selectedList = adapter.getSelectedFiles();
        zipFiles(selectedList);
    }

}
