/*
 * Backs the cloud recharge screen: it creates payment orders and loads subscription price plans,
 * passing results to the CloudRechargePresenter view. Both chains drop responses once the view is
 * detached and are bound to the view's lifecycle. A response is handled only when its numeric code
 * divided by 100 equals 2, so "200" passes and "400" is ignored.
 */
package com.briribex.pdfreader.screen.home.presenter;

import android.text.TextUtils;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.screen.home.presenter2.CloudRechargePresenter;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.action.CreateOrderRepository;
import briribex.kmdatacenter.action.GetSubscribeRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.response.CreateOrderResponse;
import briribex.kmdatacenter.bean.response.GetSubscribeResponse;

public class PricingPresenter {
    private CloudRechargePresenter view;
    /**
     * Set from AppPrefs at each loadSubscriptionPricings call.
     */
    private String userToken;

    public PricingPresenter(CloudRechargePresenter view) {
        this.view = view;
    }

    /**
     * 调用创建订单 api
     */
    public void createOrder(int method){
        // doOnSubscribe shows the loading view as soon as the request is subscribed, before any
        // response or attach check; markFinished below hides it again.
        CreateOrderRepository.getInstance(MyApplication.getInstance())
                .createOrder("Pricing", AppPrefs.getLoginToken(), method)
                .doOnSubscribe(this::showLoading)
                .filter(this::isViewReady)
                .compose(view.bindLifecycle())
                .subscribe(new BaseResponseSubscriber<BaseResponse<CreateOrderResponse>>(MyApplication.getInstance()) {
                    @Override
                    protected void onSuccess(BaseResponse<CreateOrderResponse> response) {
                        // A code of "201" gives 2 and starts payment; "400" gives 4, so no payment
                        // starts but the loading view is still hidden in markFinished.
                        int responseCodeTag = Integer.parseInt(response.getCode()) / 100;
                        if (responseCodeTag == 2) {
                            view.startPayment(response.getData());
                        }
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        view.hideLoading();
                    }
                });
    }

    /**
     * 请求数据发出后显示 loading 视图
     * @param disposable 请求 disposable
     * @throws Exception 异常
     */
    private void showLoading(Disposable disposable) throws Exception {
        view.showLoading();
    }

    /**
     * 请求数据返回后，判断是否继续往下执行
     * @param response 返回数据
     * @return 是否继续往下执行
     * @throws Exception 异常
     */
    private boolean isViewReady(BaseResponse response) throws Exception {
        return view != null && view.isViewAttached();
    }
    /**
     * 载入付费优化 api
     */
    public void loadSubscriptionPricings(){
        // Without a token nothing is requested and the view receives no pricings.
        userToken = AppPrefs.getLoginToken();
        if(!TextUtils.isEmpty(userToken)){

            // The plan list is requested with FileTypes.pricingTag and a fixed client identifier.
            GetSubscribeRepository.getInstance(MyApplication.getInstance())
                    .getSubscribe(userToken,FileTypes.pricingTag,"17PDF_xiaomi_4.5.0")
                    .filter(this::isViewAttached)
                    .compose(view.bindLifecycle())
                    .subscribe(new BaseResponseSubscriber<BaseResponse<GetSubscribeResponse>>(MyApplication.getAppContext()) {
                        @Override
                        protected void onSuccess(BaseResponse<GetSubscribeResponse> response) {
                            int responseCodeTag = Integer.parseInt(response.getCode()) / 100;
                            if(responseCodeTag == 2){
                                List<GetSubscribeResponse.PricingsBean> beans = response.getData().getPricings();
                                List<GetSubscribeResponse.PricingsBean> pricingsBeans = new ArrayList<>();
                                // Only plans whose mode is exactly "space" are kept, in their
                                // original order: modes space, points, space give two plans.
                                for(int i = 0;i<beans.size();i++){
                                    if("space".equals(beans.get(i).getMode())){
                                        pricingsBeans.add(beans.get(i));
                                    }
                                }
                                // An empty list is still passed to the view when no plan matches.
                                view.showPricings(pricingsBeans);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    /**
     * 判断 view 是否已经初始化完成
     * @param baseResponse api 请求返回的数据
     * @return 是否继续往下执行
     * @throws Exception 异常
     */
    private boolean isViewAttached(BaseResponse baseResponse) throws Exception {
        return view != null && view.isViewAttached();
    }
}
