/*
 * Builds a WeChat Pay request from the order's Android signing fields and sends it through the
 * shared WeChat API held by WeChatLoginManager. One lazily created instance keeps the result
 * listener between startPay and the later callback. WXPayEntryActivity fetches that listener with
 * getListener and clears it with setListener(null) once it finishes.
 */
package com.belvolix.pdfreader.pay.wxpay;

import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.belvolix.pdfreader.pay.listener.PayResultListener;
import com.belvolix.pdfreader.pay.listener.PayStarter;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;

import briribex.kmdatacenter.bean.response.CreateOrderResponse;

/**
 * 微信支付 Manager
 */

public class WxPayManager implements PayStarter {
	private PayResultListener listener;
	private CreateOrderResponse.AttributesBean.WxpayOrderBean.WxPayInfoBean wxPayInfo;
	private String packageSign;

	/**
	 * The holder class defers creating the instance until getInstance first runs, and class
	 * initialisation makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static final WxPayManager instance = new WxPayManager();
	}

	private WxPayManager() {
		packageSign = "Sign=WXPay";
	}

	public static WxPayManager getInstance() {
		return SingletonHolder.instance;
	}


	@Override
	public void startPay(CreateOrderResponse.AttributesBean orderInfo, PayResultListener listener) {
		this.wxPayInfo = orderInfo.getWxpay_order().getWx_android_sign();
		// Stored so the pay entry activity can reach it when WeChat returns; a later call replaces
		// the previous listener.
		this.listener = listener;
		PayReq request = new PayReq();
		request.appId = wxPayInfo.getAppid();
		request.partnerId = wxPayInfo.getPartnerid();
		request.prepayId = wxPayInfo.getPrepayid();
		request.packageValue = packageSign != null ? packageSign : "Sign=WXPay";
		request.nonceStr = wxPayInfo.getNoncestr();
		request.timeStamp = wxPayInfo.getTimestamp();
		request.sign = wxPayInfo.getSign();
		// The return value only says whether the request was dispatched; the payment outcome
		// arrives later in WXPayEntryActivity.onResp.
		boolean isSended = WeChatLoginManager.getInstance().getWxApi().sendReq(request);
		if (isSended) {
			Logger.t("PayCallback").d("WxPay  微信支付 请求 isSended! ");
		}
	}


	public PayResultListener getListener() {
		return listener;
	}

	public void setListener(PayResultListener listener) {
		this.listener = listener;
	}


}
