package com.belvolix.pdfreader.pay;

import android.app.Activity;
import android.content.Context;

import com.belvolix.pdfreader.pay.listener.PayResultListener;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.orhanobut.logger.Logger;

/**
 * Result of a WeChat or Alipay payment for the screen that started it. A success posts
 * "plan_update" so member data is reloaded; either way the paying screen closes, as after a
 * Google purchase. Callers override onPayResult or onResult and call super.
 */
public class PayListener implements PayResultListener {
	private final Context context;

	public PayListener(Context context) {
		this.context = context;
	}

	@Override
	public void onSuccess(boolean success, String info) {
		onResult(true, info);
	}

	@Override
	public void onFailure(boolean success, String info) {
		onResult(false, info);
	}

	public void onResult(boolean success, String msg) {
		onPayResult(success, msg);
	}

	public void onPayResult(boolean isSuccess, String reason) {
		Logger.t("PayCallback").d("pay result: " + isSuccess + " " + reason);
		if (isSuccess) {
			EventBusHelper.getInstance().post(new MessageEvent<>("plan_update", true));
		}
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}
}
