/*
 * Shows finished conversion tasks. It loads one page of "success" tasks, OCR or not as the view
 * reports, shows refreshing until the request finishes, and reloads page 1 whenever a conversion
 * or OCR event reports success.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.screen.home.presenter.ConvertTaskManager;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertSuccessFragment;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;

public class FinishedConvertPresenter extends BasePresenter<ConvertSuccessFragment> {

    private ConvertTaskManager model;

    public FinishedConvertPresenter() {
    }

    @Override
    public void initData() {
        model = new ConvertTaskManager();
        loadSuccessTasks(1);
    }

    public void loadSuccessTasks(int page) {
        // Both filters stop the work once detachView has nulled model or the view is gone.
        // setTaskList replaces the shown list with the page.
        Observable.just(model)
                .filter(convertTaskManager -> model != null && isViewAttached())
                .flatMap(convertTaskManager -> convertTaskManager.getTaskList(page, "success", getView().isOcrTask()))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getView().bindToLifecycle())
                .doOnSubscribe(disposable -> getView().showRefreshing())
                .filter(o -> isViewAttached())
                .subscribe(new BaseResponseSubscriber<List<ConvertTaskBean>>(mContext) {
                    @Override
                    protected void onSuccess(List<ConvertTaskBean> object) {
                        getView().setTaskList(object);
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        getView().hideRefreshing();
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
        // Failures are ignored because they add nothing to the finished list. A non-boolean
        // payload throws ClassCastException on the cast.
        if ("convert_success".equalsIgnoreCase(status) || "ocr_success".equalsIgnoreCase(status)) {
            boolean success = (boolean) event.getEvent();
            if (success) loadSuccessTasks(1);
        }
    }
}
