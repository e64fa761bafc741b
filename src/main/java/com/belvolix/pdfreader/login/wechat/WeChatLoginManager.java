package com.belvolix.pdfreader.login.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Holds the app's WeChat API (registered in MyApplication) for login and payment.
 */
public class WeChatLoginManager {
	private IWXAPI api;

	private static class SingletonHolder {
		private static final WeChatLoginManager instance = new WeChatLoginManager();
	}

	private WeChatLoginManager() {
	}

	public static WeChatLoginManager getInstance() {
		return SingletonHolder.instance;
	}

	public void setApi(IWXAPI api) {
		this.api = api;
	}

	public IWXAPI getApi() {
		return api;
	}

	public IWXAPI getWxApi() {
		return api;
	}

	/**
	 * Asks WeChat for an authorisation code; the answer reaches WXEntryActivity. False when WeChat
	 * is missing or the request could not be sent.
	 */
	public boolean login(Activity activity) {
		if (api == null || !api.isWXAppInstalled()) {
			return false;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = activity.getPackageName() + "_login";
		return api.sendReq(req);
	}
}
