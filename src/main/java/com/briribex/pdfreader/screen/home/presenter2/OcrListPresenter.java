/*
 * Loads the saved OCR image records into the OCR list screen. initData creates the OcrImageLoader
 * and calls loadOcrList, which also runs on every "ocr_list_refresh" event. Each load turns on the
 * refresh indicator at subscription and shows an empty state for an empty list. Otherwise it
 * creates the OcrImageAdapter on the first load and swaps its data on later ones. Results are
 * dropped once the view detaches, and detachView clears the loader so later loads emit nothing.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.screen.home.presenter.OcrImageLoader;
import com.briribex.pdfreader.screen.home.view.activity.OCRImgActivity;
import com.briribex.pdfreader.screen.home.view.adapter.OcrImageAdapter;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import briribex.kmdatacenter.api.request.GuardedSubscriber;

/**
 * OCR列表相关的业务逻辑操作
 */
public class OcrListPresenter extends BasePresenter<OCRImgActivity> {

    private OcrImageAdapter ocrAdapter;
    private OcrImageLoader ocrModel;

    @Override
    public void initData() {
        ocrModel = new OcrImageLoader();
        loadOcrList();
    }

    public void loadOcrList(){
        // hasModel stops the chain when the loader was cleared or the view detached, so a refresh
        // event after detach does nothing.
        Observable.just(ocrModel)
                .filter(this::hasModel)
                .flatMap(OcrListPresenter::loadRecords)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isViewReady)
                .doOnSubscribe(this::showLoading)
                .compose(getView().bindToLifecycle())
                .subscribe(new GuardedSubscriber<List<DBOcrImgBean>>() {
                    @Override
                    public void onItem(List<DBOcrImgBean> bean) {
                        super.onItem(bean);
                        if (bean.size() == 0) {
                            getView().showEmptyState(true);
                        } else {
                            getView().showEmptyState(false);
                            // The adapter is created once and reused, so later refreshes only
                            // replace its data.
                            if (ocrAdapter == null) {
                                ocrAdapter = new OcrImageAdapter(bean);
                                getView().showList(ocrAdapter);
                            } else {
                                ocrAdapter.setBeans(bean);
                            }
                        }
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        // The refresh indicator is turned off when the subscriber marks the stream
                        // completed.
                        getView().setRefreshing(false);
                    }
                });
    }

    private boolean hasModel(OcrImageLoader ocrModel) throws Exception {
        return (ocrModel != null) && isViewAttached();
    }

    /**
     * Static so it works only on the loader passed down the chain.
     */
    private static Observable<List<DBOcrImgBean>> loadRecords(OcrImageLoader ocrModel) throws Exception {
        return ocrModel.loadOcrImages();
    }

    private boolean isViewReady(List<DBOcrImgBean> bean) throws Exception {
        return isViewAttached();
    }

    private void showLoading(Disposable disposable) throws Exception {
        getView().setRefreshing(true);
    }

    /**
     * 清除OCR模块的业务数据
     */
    @Override
    public void detachView(){
        super.detachView();
        ocrModel = null;
    }

    public void onMessageEvent(MessageEvent event) {
        String tag = event.getTag();
        if ("ocr_list_refresh".equalsIgnoreCase(tag)) {
            loadOcrList();
        }
    }
}
