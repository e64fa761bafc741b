/*
 * Callback pair through which a payment flow reports its outcome and detail text.
 */
package com.belvolix.pdfreader.pay.listener;

/**
 * 支付结果 监听
 */
public interface PayResultListener {
	void onSuccess(boolean success, String info);

	void onFailure(boolean success, String info);

}
