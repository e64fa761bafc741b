/*
 * Loads the splash-screen advertisement for SplashFragment and hands the response to the view to
 * display and bind. Loading starts when a MessageEvent tagged Permission_isPass arrives, and is
 * skipped whenever no view is attached.
 */
package com.briribex.pdfreader.screen.datacloud.presenter;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.view.fragment.SplashFragment;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import briribex.kmdatacenter.action.AdvertisementRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.response.AdvertisementResponse;

public class AdvertisementPresenter extends BasePresenter<SplashFragment> {

    @Override
    public void initData() {

    }

    /**
     * Requests a single ad with fixed slot, size and channel strings. throttleFirst lets the first
     * emission through and drops any others within the next five minutes. Attachment is checked on
     * the main thread before the view is touched.
     */
    public void loadFlashAds() {
        if (!isViewAttached()) return;
        AdvertisementRepository.getInstance(MyApplication.getInstance()).getAdvertisement("flash_ads", "1600x512", "17PDF_xiaomi_4.5.0")
                .throttleFirst(5, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(response -> isViewAttachedForAds(response))
                .compose(getView().bindToLifecycle())
                .subscribe(new BaseResponseSubscriber<BaseResponse<AdvertisementResponse>>(mContext) {
                    @Override
                    protected void onSuccess(BaseResponse<AdvertisementResponse> response) {
                        if (response != null && isViewAttached()) {
                            getView().showAdImage(response);
                            getView().bindAdvertisement(response);
                        }
                    }
                });
    }

    private boolean isViewAttachedForAds(BaseResponse response) throws Exception {
        return isViewAttached();
    }


    /**
     * The tag match ignores case, and the event payload is not read.
     */
    public void onMessageEvent(MessageEvent event) {
        String tag = event.getTag();
        if ("Permission_isPass".equalsIgnoreCase(tag)) {
            loadFlashAds();
        }
    }

}
