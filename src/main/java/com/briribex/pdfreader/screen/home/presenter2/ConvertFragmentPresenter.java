/*
 * Drives the convert page. initData restores a HomeDataManager from the fragment arguments,
 * requests member info, starts loading the target formats for the first file suffix into
 * convertFiles, and gives the view a FileTypeAdapter that wraps that same list. selectFormat
 * records the chosen position and format and refreshes the price for the current file count.
 * updateMemberPoints repeats that price refresh once member data arrives. submitConvertTasks saves
 * one "submiting" ConvertTaskBean per selected file, skipping duplicates of active tasks, then
 * starts the conversion service and closes the page shortly after.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.annotation.SuppressLint;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.dao.ConvertTaskDao;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.model.SupportConvertFile;
import com.briribex.pdfreader.screen.datacloud.adapter.FileTypeAdapter;
import com.briribex.pdfreader.screen.home.presenter.HomeDataManager;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertPageFragment;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.response.MemberResponse;

public class ConvertFragmentPresenter extends BasePresenter<ConvertPageFragment> {

    private FileTypeAdapter adapter;
    private HomeDataManager model;
    private String currentFormat;
    /**
     * The adapter is built on this list instance, and loadFiles clears and refills it in place. Do
     * not reassign it, or the adapter and selectFormat would index different lists.
     */
    private List<SupportConvertFile> convertFiles = new ArrayList<>();
    /**
     * 100 is the "no format chosen yet" marker. updateMemberPoints only indexes convertFiles when
     * this differs from 100, so the marker must stay outside any real position.
     */
    private int selectedPosition = 100;

    public ConvertFragmentPresenter() {
    }

    @Override
    public void initData() {
        model = new HomeDataManager();
        model.restoreState(getView().getArguments());
        loadMemberInfo();
        // Formats are loaded only for the first suffix, and only when a non-empty suffix list
        // exists. The adapter is created after this load is started.
        if (null != model.getFileSuffixes() && model.getFileSuffixes().size() > 0) loadFiles((String) model.getFileSuffixes().get(0));
        adapter = new FileTypeAdapter(convertFiles);
        // Passes half the format count, rounded up. For example, 5 formats give (5+1)/2 = 3, and 4
        // give 2.
        getView().setFileAdapter(adapter, (convertFiles.size() + 1) / 2);
    }

    @Override
    public void detachView() {
        super.detachView();
        model = null;
    }

    /**
     * 加载不同的convert 的文件类型
     */
    @SuppressLint("CheckResult")
    public void loadFiles(final String fileSuffix) {
        // The first filter drops the work once the view is detached or detachView has nulled
        // model. doOnNext replaces the list contents, and a null result leaves the list empty.
        // Results are delivered on the main thread and stop with the fragment lifecycle.
        Observable.just(model)
                .filter(homeDataManager -> isViewAttached() && model != null)
                .flatMap(homeDataManager -> homeDataManager.getSupportConvertFiles(mContext, fileSuffix)
                        .doOnNext(list -> {
                            convertFiles.clear();
                            if (null != list) convertFiles.addAll(list);
                        })).filter(o -> isViewAttached())
                .compose(getView().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    adapter.loadFiles(convertFiles, true);
                    // Uses the same half-rounded-up position as initData, so 7 formats select
                    // position 4.
                    getView().setSelectedPosition((convertFiles.size() + 1) / 2);
                });
    }

    @SuppressLint("CheckResult")
    public void loadMemberInfo() {
        // The response object is not read. updateMemberPoints takes the member data from AppPrefs
        // instead.
        Observable.just(model)
                .filter(homeDataManager -> model != null && isViewAttached())
                .flatMap(homeDataManager -> homeDataManager.getMemberInfo())
                .filter(memberBeanBaseResponse -> isViewAttached())
                .compose(getView().bindToLifecycle())
                .subscribe(memberBeanBaseResponse ->
                        updateMemberPoints(memberBeanBaseResponse));
    }

    /**
     * Ignores its argument and works only from the stored MemberBean. It writes the bean back,
     * shows its points, and re-prices the selected format if one was chosen. The file count is 0
     * when model has no file list.
     */
    private void updateMemberPoints(BaseResponse<MemberResponse> memberBeanBaseResponse) {
        MemberBean mMemberBean = AppPrefs.getMemberBean();
        if (mMemberBean != null) {
            AppPrefs.setMemberBean(mMemberBean);
            getView().setUserCredits(String.valueOf(mMemberBean.getPoints()));
            if (selectedPosition != 100)
                getView().updateConvertPrice(convertFiles.get(selectedPosition), null == model.getFiles() ? 0 : model.getFiles().size());
        }
    }

    /**
     * position must be a valid index into both the adapter and convertFiles. The upper-case label
     * is only for display. The lower-case label becomes currentFormat, which submitConvertTasks
     * uses as the target type.
     */
    public void selectFormat(int position) {
        if (isViewAttached()) {
            selectedPosition = position;
            getView().setConverterTypeName(adapter.getLabel(position).toUpperCase());
            currentFormat = adapter.getLabel(position).toLowerCase();
            //刷新当前选择要消耗的点数
            getView().updateConvertPrice(convertFiles.get(position), null == model.getFiles() ? 0 : model.getFiles().size());
        }
    }

    public String getCurrentFormat() {
        return currentFormat;
    }

    public void submitConvertTasks() {
        if (isViewAttached() && model != null) {
            AnalyticsTracker.getInstance()
                    .sendEvent(getClass(), "17PDF_CONVERT", "BtnClick_Convert", "ConvertFragmentPresenter_onSubmitConvertTask");
            // Each file is checked and saved on its own, so one duplicate only skips that file.
            for (LocalFileBean fileBean : model.getFiles()) {
                File localFile = new File(fileBean.getAbsolutePath());
                // Source type is the text after the last dot: "a.b.docx" gives "docx". A name with
                // no dot gives lastIndexOf -1, plus 1 is 0, so the type is the whole name.
                String type = fileBean.getFileName().substring(fileBean.getFileName().lastIndexOf(".") + 1);
                String fileName = fileBean.getFileName();

                // The timestamp is in seconds. The status string "submiting" must match the value
                // ProcessingConvertPresenter queries with findTasksByStatus, or these local tasks
                // would not appear in the processing list.
                ConvertTaskBean convertTaskBean = new ConvertTaskBean(AppPrefs.getMemberId(),
                        "",
                        type,
                        getCurrentFormat(),
                        fileBean.getUuid(),
                        fileBean.getDownload_link(),
                        fileName,
                        System.currentTimeMillis() / 1000,
                        "",
                        "",
                        true,
                        "",
                        0,
                        "submiting",
                        localFile.length(),
                        localFile.getAbsolutePath(),
                        0);

                // skip files that already have a task with the same source and target type
                if (ConvertTaskDao.findActiveTasks(convertTaskBean.getOriginal_filename(), convertTaskBean.getSource_type(), convertTaskBean.getTarget_type()).size() > 0) {
                    // A toast is shown for every skipped file, so several duplicates produce
                    // several toasts.
                    ToastUtils.showToast(mContext, "列表中已存在该文件:" + convertTaskBean.getOriginal_filename());
                    continue;
                }
                ConvertTaskDao.saveTask(convertTaskBean);
            }
            // The service starts even when every file was skipped.
            AppUtils.startConvertService(mContext);

            if (isViewAttached()) {
                getView().showCloudMessageDialog();
                // onSubmitSuccess runs 200 ms later through the fragment's root view. It shows the
                // submitted toast and closes the fragment.
                getView().getView().postDelayed(this::onSubmitSuccess, 200);
            }
        }
    }

    private void onSubmitSuccess() {
        ToastUtils.showToast(mContext, R.string.submitted_to_convert_task);
        getView().closeFragment();
    }

    public void onPlanUpdated(MessageEvent event) {

        // Only the "plan_update" tag, in any letter case, reloads member info and so the credits
        // and price.
        if ("plan_update".equalsIgnoreCase(event.getTag())) {
            Logger.t("PayCallback").d("ConvertFragmentPresenter:  支付成功, 该页面刷新!");
            loadMemberInfo();
        }
    }
}
