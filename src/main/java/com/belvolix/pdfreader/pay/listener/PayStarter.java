/*
 * Contract for launching a payment from a created order's attributes, with the outcome reported
 * through a PayResultListener.
 */
package com.belvolix.pdfreader.pay.listener;

import briribex.kmdatacenter.bean.response.CreateOrderResponse;

/**
 * 支付 starter
 */
public interface PayStarter {

	void startPay(CreateOrderResponse.AttributesBean orderInfo, PayResultListener listener);
}
