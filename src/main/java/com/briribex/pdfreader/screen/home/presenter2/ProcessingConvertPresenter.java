/*
 * Shows tasks still in progress. It loads tasks with status "created,processing,worked". For
 * non-OCR mode it also puts local tasks saved with status "submiting" at the front. Completion
 * events show a result toast and reload page 1. "converting_refresh" shows the refreshing state
 * and reloads after 2 seconds through reloadTasks, which rechecks attachment first.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.dao.ConvertTaskDao;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.screen.home.presenter.ConvertTaskManager;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertingFragment;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;

public class ProcessingConvertPresenter extends BasePresenter<ConvertingFragment> {

    private ConvertTaskManager model;

    public ProcessingConvertPresenter() {
    }

    @Override
    public void initData() {
        model = new ConvertTaskManager();
        getView().showEmpty(true);
        loadProcessingTasks(1);
    }

    public void loadProcessingTasks(int page) {
        Observable.just(model)
                .filter(convertTaskManager -> model != null && isViewAttached())
                .flatMap(convertTaskManager -> convertTaskManager.getTaskList(page, "created,processing,worked", getView().isOcrMode()))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getView().bindToLifecycle())
                .doOnSubscribe(disposable -> getView().showRefreshing())
                .filter(o -> isViewAttached() && model != null)
                .subscribe(new BaseResponseSubscriber<List<ConvertTaskBean>>(mContext) {
                    @Override
                    protected void onSuccess(List<ConvertTaskBean> object) {
                        // local tasks still being submitted are shown first
                        if (!getView().isOcrMode()) object.addAll(0, ConvertTaskDao.findTasksByStatus
                                ("submiting"));
                        // The merged list is stored in model, and the view is refreshed from
                        // model.getTasks() rather than from object directly.
                        model.setTasks(object);
                        getView().refreshData(model.getTasks());
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        getView().stopRefreshing();
                    }
                });
    }

    @Override
    public void detachView() {
        super.detachView();
        model = null;
    }

    public void onTaskEvent(MessageEvent event) {
        String status = event.getTag();
        if ("convert_success".equalsIgnoreCase(status)) {
            boolean success = (boolean) event.getEvent();
            // Both completion tags always reload, whatever the outcome, because either outcome
            // takes the task out of the processing list.
            ToastUtils.showMessage(mContext, success ? R.string.convert_download_success : R.string.convert_failed_content);
            loadProcessingTasks(1);
        } else if ("ocr_success".equalsIgnoreCase(status)) {
            boolean success = (boolean) event.getEvent();
            ToastUtils.showMessage(mContext, success ? R.string.ocr_download_success : R.string.ocr_failed_content);
            loadProcessingTasks(1);
        } else if ("converting_refresh".equalsIgnoreCase(status)) {
            if (isViewAttached()) {
                getView().showRefreshing();
                // Waits 2000 ms before reloading.
                getView().getView().postDelayed(this::reloadTasks, 2000);
            }
        }
    }

    private void reloadTasks() {
        // Rechecks state because the fragment may have detached during the 2-second delay, and
        // detachView nulls model.
        if (model != null && isViewAttached()) loadProcessingTasks(1);
    }
}
