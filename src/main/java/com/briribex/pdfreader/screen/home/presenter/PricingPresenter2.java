/*
 * Requests order creation and the pricing list from the server and passes the results to a
 * TickerRechargePresenter acting as the view. Both requests drop responses once the view is
 * detached and are bound to the view's lifecycle. Each treats a response code from 200 to 299 as
 * success. createOrder wraps its request in showLoading and hideLoading, and loadSubscription
 * forwards only the points-mode pricings.
 */
package com.briribex.pdfreader.screen.home.presenter;

import android.text.TextUtils;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.screen.home.presenter2.TickerRechargePresenter;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.action.CreateOrderRepository;
import briribex.kmdatacenter.action.GetSubscribeRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.response.CreateOrderResponse;
import briribex.kmdatacenter.bean.response.GetSubscribeResponse;

public class PricingPresenter2 {

    private TickerRechargePresenter pricingView;
    /**
     * Login token read by the most recent loadSubscription call.
     */
    private String userToken;

    public PricingPresenter2(TickerRechargePresenter view) {
        pricingView = view;
    }
    /**
     * Loading is shown when the request is subscribed and hidden in markFinished. A created order
     * goes straight to startPayment.
     */
    public void createOrder(int planId){
        CreateOrderRepository.getInstance(MyApplication.getInstance()).createOrder(
                "Pricing",
                AppPrefs.getLoginToken(),
                planId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        pricingView.showLoading();
                    }
                })
                .filter(new Predicate<BaseResponse>() {
                    @Override
                    public boolean test(BaseResponse baseResponse) throws Exception {
                        // Responses that arrive after the view detaches are dropped here, so
                        // onSuccess only runs while the view is attached.
                        return pricingView != null && pricingView.isViewAttached();
                    }
                })
                .compose(pricingView.<BaseResponse<CreateOrderResponse>>bindLifecycle())
                .subscribe(new BaseResponseSubscriber<BaseResponse<CreateOrderResponse>>(MyApplication.getInstance()) {
                    @Override
                    protected void onSuccess(BaseResponse<CreateOrderResponse> baseResponse) {
                        // Success is any code whose hundreds digit is 2: "201" gives 201/100 = 2,
                        // while "404" gives 4 and is ignored. A non-numeric code throws
                        // NumberFormatException.
                        int intCode = Integer.parseInt(baseResponse.getCode());
                        if (intCode/100 == 2) {
                            CreateOrderResponse response = baseResponse.getData();
                            pricingView.startPayment(response);
                        }
                    }
                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        pricingView.hideLoading();
                    }
                });
    }
    public void loadSubscription() {
        // Without a login token no request is made and the view is left unchanged.
        userToken = AppPrefs.getLoginToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }
        GetSubscribeRepository.getInstance(MyApplication.getInstance())
                .getSubscribe(
                        userToken,
                        FileTypes.pricingTag,
                        "17PDF_xiaomi_4.5.0")
                .filter(new Predicate<BaseResponse>() {
                    @Override
                    public boolean test(BaseResponse baseResponse) throws Exception {
                        return pricingView != null && pricingView.isViewAttached();
                    }
                })
                .compose(pricingView.<BaseResponse<GetSubscribeResponse>>bindLifecycle())
                .subscribe(new BaseResponseSubscriber<BaseResponse<GetSubscribeResponse>>(MyApplication.getAppContext()) {
                    @Override
                    protected void onSuccess(BaseResponse<GetSubscribeResponse> baseResponse) {
                        int intCode = Integer.parseInt(baseResponse.getCode());
                        if (intCode / 100 == 2) {
                            List<GetSubscribeResponse.PricingsBean> pricings = baseResponse.getData().getPricings();
                            List<GetSubscribeResponse.PricingsBean> pricingsList = new ArrayList<>();
                            // Keeps only pricings whose mode is exactly "points", in server order.
                            // Modes [points, other, points] pass two items, and when none pass, an
                            // empty list is still sent.
                            for (int i = 0; i < pricings.size(); i++) {
                                if ("points".equals(pricings.get(i).getMode())) {
                                    pricingsList.add(pricings.get(i));
                                }
                            }
                            pricingView.showPricings(pricingsList);
                        }
                    }
                });
    }
}
