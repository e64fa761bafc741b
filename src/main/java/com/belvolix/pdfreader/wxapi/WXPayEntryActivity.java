/*
 * Screen WeChat opens to deliver payment results, forwarding them to the listener stored by
 * WxPayManager. Each intent, first or new, is parsed by the shared WeChat API with this activity
 * as the handler. A success code notifies the listener and closes after 500 ms. Code -1 notifies
 * and closes at once, and any other code closes without a callback. The stored listener is cleared
 * once the activity finishes.
 */
package com.belvolix.pdfreader.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.belvolix.pdfreader.pay.listener.PayResultListener;
import com.belvolix.pdfreader.pay.wxpay.WxPayManager;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//parse the Intent.
		WeChatLoginManager.getInstance().getWxApi().handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WeChatLoginManager.getInstance().getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Incoming requests are not handled; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Only pay responses are acted on; other response types leave the screen open.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayResultListener listener = WxPayManager.getInstance().getListener();
			switch (baseResp.errCode) {
				case 0:
					Logger.t("PayCallback").d("WXPayEntryActivity onResp 微信支付成功 ");
					// The listener may be null if it was already cleared or never set, so each
					// callback is guarded.
					if (listener != null) {
						listener.onSuccess(true, String.valueOf(baseResp.errCode));
					}
					// Finishing is delayed 500 ms through the base class handler, unlike the
					// failure branch, which finishes immediately.
					handler.postDelayed(() -> closeSelf(), 500);
					break;
				case -1:
					Logger.t("PayCallback").d("WXPayEntryActivity onResp 微信支付失败 ");
					if (listener != null) {
						listener.onFailure(true, String.valueOf(baseResp.errCode));
					}
					finish();
					break;
				default:
					finish();
			}
		}
	}

	private void closeSelf() {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing only when finishing keeps the listener across ordinary stops, such as the
		// screen being covered.
		if (isFinishing()) {
			WxPayManager.getInstance().setListener(null);
		}
	}

}
