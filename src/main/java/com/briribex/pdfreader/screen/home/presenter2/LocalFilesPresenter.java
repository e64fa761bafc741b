/*
 * Lists files on the device for a picker, querying only PDFs when the chooser type is "pdf_merge"
 * or "pdf_split" and all supported types otherwise. loadFiles first shows what the device query
 * returns at once, then starts a media-store scan whose finish re-queries and replaces the list.
 * Sorting comes from a popup controller and selection from the adapter. onMessage handles
 * event-bus tags for search cancel, tab change, media refresh and confirmation, where selected
 * entries are converted to LocalFileBean and passed to the fragment's callback. detachView cancels
 * a running scan.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.os.AsyncTask;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.adapter.LocalFileAdapter2;
import com.briribex.pdfreader.screen.home.view.fragment.LocalFileFragment;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileSearchTask;
import com.briribex.pdfreader.utils.file.MediaStoreScanTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFilesPresenter extends BasePresenter<LocalFileFragment> {
    /**
     * Built in initData with an empty list and handed to the view before the first load, so
     * loadFiles can set data on it directly.
     */
    private LocalFileAdapter2 adapter;
    private SortPopupWindowControler sortControler;

    /**
     * Kept so that loadFiles does not start a second scan while one runs and detachView can cancel
     * it.
     */
    private AsyncTask<Void, Void, List<DevicesTypeFileInfo>> loadTask;
    /**
     * Last query result, replaced on every reload.
     */
    List<DevicesTypeFileInfo> files = new ArrayList<>();

    @Override
    public void initData() {
        adapter = new LocalFileAdapter2(this, mContext, new ArrayList<>());
        getView().setFileAdapter(adapter);
        loadFiles();

        sortControler = new SortPopupWindowControler(mContext, this::onSortChanged, "choose_local_file");
    }


    private void onSortChanged(SortPopupWindowControler.SortBy sort, SortPopupWindowControler.SortType type) {
        // Unlike the chooser presenters, the adapter is sorted only while the view is attached.
        if (isViewAttached()) {
            getView().updateSortIcon(sort, type);

            if (adapter != null) {
                adapter.sort(sort, type);
            }
        }
    }


    public void loadFiles() {
        if (!isViewAttached()) return;

        // The refresh indicator is cleared only in the scan's finish callback, so while a scan is
        // already running it stays on until that scan ends.
        getView().setRefreshing(true);

        // Compared case-insensitively against the activity's static chooseType; either value
        // limits both the query and the scan to FileTypes.pdfType.
        boolean isMerge = ChooseFilesActivity.chooseType.equalsIgnoreCase("pdf_merge");
        boolean isSplit = ChooseFilesActivity.chooseType.equalsIgnoreCase("pdf_split");
        //查询本地文件
        files = (isMerge || isSplit) ? DevicesTypeFileInfo.onQueryByFilter(FileTypes.pdfType) : DevicesTypeFileInfo.onQueryAll();
        // The current query result is shown right away, before any scan.
        getView().setEmptyViewVisible(files.size() == 0);
        adapter.setData(files);

        // A new scan starts only when no task exists or the last one was cancelled or has
        // finished. A task that is still running is not replaced.
        boolean emptyTask = loadTask == null || loadTask.isCancelled()
                || loadTask.getStatus() == AsyncTask.Status.FINISHED;

        if (emptyTask) {
            // When the scan finishes, the list is queried again rather than taken from mfiles, so
            // it comes from the same query as the first display.
            loadTask = new MediaStoreScanTask(mContext, (isMerge || isSplit) ? new String[]{FileTypes.pdfType} : FileTypes.dottedExtensions, true, new FileSearchTask.FileSearchListener() {
                @Override
                public void onSearchFinished(List<DevicesTypeFileInfo> mfiles) {
                    // If the view has gone by then, the result is dropped and the refresh
                    // indicator is not touched.
                    if (isViewAttached()) {
                        //重新查询本地文件
                        files = (isMerge || isSplit) ? DevicesTypeFileInfo.onQueryByFilter(FileTypes.pdfType) : DevicesTypeFileInfo.onQueryAll();
                        // 显示结果
                        getView().setEmptyViewVisible(files.size() == 0);
                        getView().setRefreshing(false);
                        adapter.setData(files);
                    }
                }

                @Override
                public void onSearchStart() {

                }
            }).startQuery(true);
        }
    }

    public ArrayList<DevicesTypeFileInfo> getSelectedFiles() {
        // Never null: an empty list when no adapter exists.
        return adapter == null ? new ArrayList<>() : adapter.getSelectedFiles();
    }

    /**
     * 全选
     */
    public void selectAll(boolean check) {
        if (isViewAttached()) {
            // The label shows the opposite action; the event and the adapter change happen only
            // while attached.
            getView().setSelectAllText(check ? mContext.getString(R.string.select_all_not) : mContext.getString(R.string.select_all));
            //广播选中状态
            EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", check));
            if (adapter != null) {
                adapter.selectAll(check);
            }
        }

    }

    public void showSortPopup() {
        if (isViewAttached()) {
            getView().showSortPopup(sortControler);
        }
    }

    public void notifySearch() {
        // Posts the adapter so a search subscriber can work on the current list.
        EventBusHelper.getInstance().post(new MessageEvent<>("RX_CHOOSE_LOCAL_FILE_SEARCH", adapter));
    }

    @Override
    public void detachView() {
        super.detachView();
        // Only a task not already cancelled is cancelled and forgotten, so the next loadFiles can
        // start a new scan.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void onMessage(MessageEvent messageEvent) {

        String tag = messageEvent.getTag();

        // 取消搜索
        if ("CHOOSE_SEARCH_CANCEL".equalsIgnoreCase(tag)) {
            // A cancelled search reloads the list and may start a new scan.
            boolean isCancel = (Boolean) messageEvent.getEvent();
            if (isCancel) {
                loadFiles();
            }
        }
        //tab选中
        else if ("CHOOSER_TAB_SELECTED_LOCAL".equalsIgnoreCase(tag)) {
            boolean isCheck = (Boolean) messageEvent.getEvent();
            // A true flag resets selection through selectAll(false); false does nothing.
            if (isCheck) {
                selectAll(!isCheck);
            }
        }
        //媒体库刷新
        else if ("MediaStore_Refresh".equalsIgnoreCase(tag)) {
            String flag = (String) messageEvent.getEvent();
            if (isViewAttached()) {
                // "media_data" runs the full load with a scan, while "local_data" only re-queries
                // and refreshes the list, with no scan and no refresh indicator.
                if ("media_data".equals(flag)) {
                    loadFiles();
                }
                if ("local_data".equals(flag)) {
                    boolean isMerge = ChooseFilesActivity.chooseType.equalsIgnoreCase("pdf_merge");
                    boolean isSplit = ChooseFilesActivity.chooseType.equalsIgnoreCase("pdf_split");
                    files = (isMerge || isSplit) ? DevicesTypeFileInfo.onQueryByFilter(FileTypes.pdfType) : DevicesTypeFileInfo.onQueryAll();
                    getView().setEmptyViewVisible(files.size() == 0);
                    adapter.setData(files);
                }
            }
        }
        //确认选择文件
        else if ("ChooseFilesActivity_child_LOCAL".equalsIgnoreCase(tag)) {
            boolean isFinished = (Boolean) messageEvent.getEvent();
            if (isFinished) {
                //取到选中的文件
                List<DevicesTypeFileInfo> list = getSelectedFiles();
                // Each selected entry becomes a LocalFileBean; an empty selection shows a toast
                // instead.
                if (list.size() > 0) {
                    List<LocalFileBean> localBeans = new ArrayList<>();
                    for (DevicesTypeFileInfo fileInfo : list) {
                        LocalFileBean localFileBean = new LocalFileBean();
                        localFileBean.setId(fileInfo.getId());
                        localFileBean.setAbsolutePath(fileInfo.getData());
                        localFileBean.setFileName(fileInfo.getName());
                        // The size string is parsed as a double, so a non-numeric size throws
                        // NumberFormatException.
                        localFileBean.setSize(Double.parseDouble(fileInfo.getSize()));
                        File file = new File(fileInfo.getData());
                        // The modification time is read from the file on disk at the data path;
                        // File.lastModified gives 0 when the file is missing.
                        localFileBean.setLocalModifyTime(file.lastModified());
                        localFileBean.setPassword(fileInfo.getPassword());
                        localBeans.add(localFileBean);
                    }
                    // The analytics event is sent before the callback.
                    AnalyticsTracker.getInstance().sendEvent(
                            getClass(),
                            "17PDF_CONVERT",
                            "BtnClick_convertpage",
                            "convert_page_gav3v00");
                    if (getView() != null && getView().fileListCallback != null) {
                        getView().fileListCallback.onResult(localBeans);
                    }
                } else {
                    ToastUtils.show(mContext, "请选择文件");
                }
            }
        }
    }
}
