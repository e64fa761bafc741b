/*
 * Connects the recharge screen to PricingPresenter2, which loads subscription pricings and creates
 * orders. initData reads the "title" extra from the screen's intent, then creates the pricing
 * model with this presenter and asks it to load the subscription. selectPlan records which payment
 * channel was picked and asks the model for an order at that position. startPayment later reads
 * that flag to choose the payment manager. The view-facing methods return early when the view is
 * detached.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.content.Intent;

import com.belvolix.pdfreader.pay.PayListener;
import com.belvolix.pdfreader.pay.alipay.AliPayManager;
import com.belvolix.pdfreader.pay.wxpay.WxPayManager;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.presenter.PricingPresenter2;
import com.briribex.pdfreader.screen.home.view.activity.TickerRechargeActivity;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.List;

import briribex.kmdatacenter.bean.response.CreateOrderResponse;
import briribex.kmdatacenter.bean.response.GetSubscribeResponse;

public class TickerRechargePresenter extends BasePresenter<TickerRechargeActivity> {


    private PricingPresenter2 rechargeModel;
    private boolean useAlternatePay;

    private String title;
    private Intent intent;


    @Override
    public void initData() {
        intent = getView().getIntent();
        title = intent.getStringExtra("title");

        rechargeModel = new PricingPresenter2(this);
        rechargeModel.loadSubscription();
    }

    /**
     * Returns null when detached, so any chain that composes this transformer must handle null.
     */
    public <T> LifecycleTransformer<T> bindLifecycle() {
        if (!isViewAttached()) {
            return null;
        }
        return  getView().bindToLifecycle();
    }

    /**
     * 显示计费
     */
    public void showPricings(List<GetSubscribeResponse.PricingsBean> pricings) {
        if (!isViewAttached()) {
            return;
        }
        getView().showPricings(pricings);
    }

    public void selectPlan(int adapterPosition, boolean alternatePay) {
        // Stored before the order is created because startPayment reads it when the order response
        // arrives.
        useAlternatePay = alternatePay;
        rechargeModel.createOrder(adapterPosition);
    }

    public void showLoading() {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
    }

    public void hideLoading() {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
    }

    public void startPayment(CreateOrderResponse response) {
        (useAlternatePay ? WxPayManager.getInstance() : new AliPayManager(getView()))
                .startPay(response.getAttributes(), new PayListener(mContext) {// 支付参数
            @Override
            public void onPayResult(boolean isSuccess, String errorMsg) {
                // Only delegates to the base PayListener; nothing else is done with the result
                // here.
                super.onPayResult(isSuccess, errorMsg);
            }
        });
    }
}
