/*
 * Drives a cloud recharge screen: initData reads the title from the launching intent, creates a
 * PricingPresenter with this presenter, and asks it for subscription pricings, so it must run
 * before createOrder. Pricings, loading state and payment are shown through the attached activity.
 * createOrder records whether the order is a subscription before asking the pricing model to
 * create it, and startPayment uses that flag to pick WxPayManager for subscriptions and a new
 * AliPayManager otherwise.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.content.Intent;

import com.belvolix.pdfreader.pay.PayListener;
import com.belvolix.pdfreader.pay.alipay.AliPayManager;
import com.belvolix.pdfreader.pay.wxpay.WxPayManager;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.presenter.PricingPresenter;
import com.briribex.pdfreader.screen.home.view.activity.CloudRechargeActivity;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.List;

import briribex.kmdatacenter.bean.response.CreateOrderResponse;
import briribex.kmdatacenter.bean.response.GetSubscribeResponse;

public class CloudRechargePresenter extends BasePresenter<CloudRechargeActivity> {

    private Intent intent;
    private String title;
    private PricingPresenter payModel;
    /**
     * Set by createOrder and read by startPayment, so a payment uses the flag from the most recent
     * createOrder call.
     */
    private boolean isSubscription;

    @Override
    public void initData() {
        // Reads the intent straight from the view, so initData needs an attached view.
        this.intent = getView().getIntent();
        title = intent.getStringExtra("title");
        payModel = new PricingPresenter(this);
        payModel.loadSubscriptionPricings();
    }

    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Null when no view is attached.
        return isViewAttached() ? getView().bindToLifecycle() : null;
    }

    /**
     * 显示套餐列表
     *
     * @param pricings 价格表
     */
    public void showPricings(List<GetSubscribeResponse.PricingsBean> pricings) {
        if (isViewAttached()) {
            getView().showPricings(pricings);
        }
    }

    /**
     * 创建订单
     *
     * @param productID 商品ID
     */
    public void createOrder(int productID, boolean isSubscription) {
        // Stored before the order is requested, so the flag is already in place when startPayment
        // runs for this order.
        this.isSubscription = isSubscription;
        payModel.createOrder(productID);
    }

    public void showLoading() {
        if (isViewAttached()) {
            getView().showLoading();
        }
    }

    public void hideLoading() {
        if (isViewAttached()) {
            getView().hideLoading();
        }
    }

    /**
     * 开始支付
     *
     * @param orderResponse 订单信息
     */
    public void startPayment(CreateOrderResponse orderResponse) {
        (isSubscription ? WxPayManager.getInstance() : new AliPayManager(getView())).startPay(orderResponse.getAttributes(), new PayListener(mContext) {
            // The order's attributes go to the chosen manager; the result is left to PayListener's
            // own handling.
            @Override
            public void onPayResult(boolean isSuccess, String dataReason) {
                super.onPayResult(isSuccess, dataReason);
            }
        });
    }
}
