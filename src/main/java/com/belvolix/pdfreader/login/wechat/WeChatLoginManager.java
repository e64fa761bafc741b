package com.belvolix.pdfreader.login.wechat;

import android.app.Activity;

import com.briribex.pdfreader.app.base.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

	/**
	 * Until MyApplication's background setup has registered the app's API, an unregistered one
	 * stands in, so callers never get null.
	 */
	public IWXAPI getApi() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(MyApplication.getAppContext(), null);
		}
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
