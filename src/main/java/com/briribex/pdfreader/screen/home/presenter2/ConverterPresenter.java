/*
 * Drives the file conversion screen, from loading the files to submit through to saving one
 * conversion task per file. initData creates a HomePresenter as the data helper and loads member
 * info. It then reads the files passed in the activity's intent into a ConverterAdapter and, when
 * setFilePaths was called first, requests supported types for the first path. The
 * "getDataSetFcfAdapter" event fills supportTypes and the FileTypeAdapter, which selectType reads
 * by position to set targetType. submitConvertTasks saves a ConvertTaskBean for each file not
 * already active, starts the conversion service and closes this screen and the file picker after
 * 500 ms.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.app.Activity;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.dao.ConvertTaskDao;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.model.SupportConvertFile;
import com.briribex.pdfreader.screen.datacloud.adapter.FileTypeAdapter;
import com.briribex.pdfreader.screen.home.presenter.HomePresenter;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConverterActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ConverterAdapter;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 转换模块相关的业务逻辑操作
 */
public class ConverterPresenter extends BasePresenter<ConverterActivity> {

    /**
     * Created in initData and cleared in detachView, which is why the event handlers check it for
     * null before reloading member info.
     */
    private HomePresenter converterModel;
    /**
     * Filled only by the "getDataSetFcfAdapter" event; its positions match submitAdapter's labels,
     * which selectType relies on when it reads both with the same index.
     */
    private List<SupportConvertFile> supportTypes = new ArrayList<>();
    private List<LocalFileBean> localFiles;
    private ConverterAdapter fileAdapter;
    private FileTypeAdapter submitAdapter;
    /**
     * Lower-case label of the chosen type, written into every saved task as its target type.
     */
    private String targetType;
    /**
     * Only the first entry is used, to ask which target types are supported.
     */
    private List<String> filePaths;
    private List<LocalFileBean> selectedFiles;

    @Override
    public void initData() {
        converterModel = new HomePresenter(this);
        converterModel.loadMemberInfo();
        // Files must be loaded before the adapter is built; if loading returns null the view is
        // handed a null adapter.
        loadLocalFiles(getView().getSelf());
        if (null != localFiles) {
            fileAdapter = new ConverterAdapter(mContext, localFiles);
        }
        getView().setFileAdapter(fileAdapter);
        // Null or empty paths skip the request, so supportTypes stays empty until an event fills
        // it.
        if (null != filePaths && filePaths.size() > 0) {
            converterModel.loadSupportedTypes(mContext, filePaths.get(0));
        }
    }

    public void loadLocalFiles(Activity activity) {
        localFiles = converterModel.loadFilesFromIntent(activity);
    }

    /**
     * Returns null when the view is detached, so callers composing with it need an attached view.
     */
    public <T> LifecycleTransformer<T> lifecycleTransformer() {
        if (isViewAttached()) {
            return getView().bindLifecycle();
        }
        return null;
    }

    /**
     * 设置转换积分
     *
     * @param selectedCount 选中文件数
     */
    public void showCount(int selectedCount) {
        if (isViewAttached()) {
            // The count is shown as plain text, e.g. 3 selected files give "3".
            String needCredit = selectedCount + "";
            getView().setSaveCredit(needCredit);
        }

    }

    /**
     * 选中转换类型
     *
     * @param position 位置
     */
    public void selectType(int position) {
        if (isViewAttached()) {
            // The same label is shown upper-case and stored lower-case, e.g. "Docx" displays
            // "DOCX" and stores "docx"; the credit need uses the type at that position and the
            // loaded file count, or 0 when no files were loaded.
            getView().setTypeName(submitAdapter.getLabel(position).toUpperCase());
            targetType = submitAdapter.getLabel(position).toLowerCase();
            getView().updateNeedCredit(supportTypes.get(position), localFiles == null ? 0 : localFiles.size());
        }
    }

    /**
     * 提交转换文件
     */
    public synchronized void submitConvertTasks() {
        if (!isViewAttached()) {
            return;
        }
        AnalyticsTracker.getInstance().sendEvent(this.getClass(), "17PDF_CONVERT", "BtnClick_Convert", "convert_file_gav3v00");
        // Tasks are built from the adapter's current list, not from localFiles.
        selectedFiles = fileAdapter.getFiles();
        for (int i = 0; i < selectedFiles.size(); i++) {
            File newFile = new File(selectedFiles.get(i).getAbsolutePath());
            //get the extension from the file name
            String originalType = selectedFiles.get(i).getFileName().substring(selectedFiles.get(i).getFileName().lastIndexOf(".") + 1);
            String fileName = selectedFiles.get(i).getFileName();
            // Creation time is in seconds, status starts as "submiting", and the size is read from
            // disk, which File.length reports as 0 for a missing file.
            ConvertTaskBean convertTaskBean = new ConvertTaskBean(AppPrefs.getMemberId(), "",
                    originalType, getTargetType(), selectedFiles.get(i).getUuid(),
                    selectedFiles.get(i).getDownload_link(), fileName, System.currentTimeMillis() / 1000
                    , "", "", true, "", 0, "submiting", newFile.length()
                    , newFile.getAbsolutePath(), 0);
            // Duplicates are matched on original file name, source type and target type; a match
            // only shows a toast and that file is skipped while the loop continues.
            List<ConvertTaskBean> dts = ConvertTaskDao.findActiveTasks(convertTaskBean.getOriginal_filename(),
                    convertTaskBean.getSource_type(), convertTaskBean.getTarget_type());
            if (dts.size() > 0) {
                ToastUtils.showToast(mContext, "列表中已存在该文件:" + convertTaskBean.getOriginal_filename());
            } else {
                ConvertTaskDao.saveTask(convertTaskBean);
            }

        }
        // Started once, after every new task has been saved.
        AppUtils.startConvertService(mContext);
        if (isViewAttached()) {
            // View is checked again because the loop and service start may outlast the attachment;
            // closing waits 500 ms.
            getView().handler.postDelayed(this::finishAfterSubmit, 500);
        }
    }

    private void finishAfterSubmit() {
        ToastUtils.showToast(mContext, R.string.submitted_to_convert_task);
        // The picker screen is closed too if it is still on the stack, so both screens leave
        // together.
        Activity activity = ActivityStack.getInstance().findActivity(ChooseFilesActivity.class);
        if (null != activity) {
            activity.finish();
        }
        getView().finish();
    }

    public String getTargetType() {
        return targetType;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    @Override
    public void detachView() {
        super.detachView();
        converterModel = null;
    }

    public void onMessageEvent(MessageEvent event) {
        String tag = event.getTag();
        if ("getDataSetFcfAdapter".equalsIgnoreCase(tag)) {
            supportTypes.clear();
            // Unchecked cast: the event payload is taken to be a list of SupportConvertFile.
            supportTypes.addAll((List<SupportConvertFile>) event.getEvent());
            submitAdapter = new FileTypeAdapter(supportTypes);
            // Two rows of types, columns rounded up, e.g. 5 types give 3 columns and 4 give 2.
            int columnsCount = (supportTypes.size() + 1) / 2;
            getView().showCloudFiles(submitAdapter, columnsCount);
        } else if ("convert_pay_success".equalsIgnoreCase(tag)) {
            if (null != converterModel) {
                converterModel.loadMemberInfo();
            }
        } else if ("plan_update".equalsIgnoreCase(tag)) {
            //支付成功之后通知页面刷新
            Logger.t("PayCallback").d((Object) "NewConverterPresenter:  支付成功, 该页面刷新!");
            if (null != converterModel) {
                converterModel.loadMemberInfo();
            }
        }
    }
}
