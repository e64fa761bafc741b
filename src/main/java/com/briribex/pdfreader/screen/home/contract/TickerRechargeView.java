package com.briribex.pdfreader.screen.home.contract;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;

import java.util.List;

import briribex.kmdatacenter.bean.response.GetSubscribeResponse;

/**
 * View side of the credits (points) purchase screen.
 */
public interface TickerRechargeView extends MvpView {

    void showPricings(List<GetSubscribeResponse.PricingsBean> data);

    void showLoading();

    void hideLoading();
}
