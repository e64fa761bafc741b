/*
 * Screen WeChat returns to after an authorization request, routing the result into a
 * WXEntryPresenter that drives login. Each intent, first or new, is handed to the shared WeChat
 * API with that presenter as the event handler. While the presenter reports loading, a loading
 * dialog shows from onStart until onStop. On success it posts events for other screens, closes
 * other activities and shows a toast.
 */
package com.belvolix.pdfreader.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belvolix.pdfreader.R;
import com.belvolix.pdfreader.login.wechat.WXEntryPresenter;
import com.belvolix.pdfreader.login.wechat.WXLoginView;
import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends MvpActivity implements WXLoginView {

	@Override
	protected BasePresenter createPresenter() {
		return clearFragments();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// The presenter is built and attached here, ahead of super.onCreate, so it is ready to act
		// as the handler for the intent parsed next.
		presenter = clearFragments();
		((WXEntryPresenter) presenter).attachView(this, this);
		//parse the Intent.
		WeChatLoginManager.getInstance().getWxApi().handleIntent(getIntent(), (IWXAPIEventHandler) presenter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the newest callback.
		setIntent(intent);
		WeChatLoginManager.getInstance().getWxApi().handleIntent(intent, (IWXAPIEventHandler) presenter);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Restores the loading dialog when the screen becomes visible again mid-login, since
		// onStop always dismisses it.
		if (((WXEntryPresenter) presenter).isLoading) {
			showLoadingDialog(R.string.login_loading);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissDialog();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_login;
	}

	@Override
	public void initView() {
	}

	protected WXEntryPresenter clearFragments() {
		return new WXEntryPresenter();
	}

	public void notifyLoginSuccess() {
		// Moved onto the UI thread because the toast and finishing activities must run there.
		runOnUiThread(() -> showLoginSuccess());
	}

	private void showLoginSuccess() {
		// Two events are posted, one to refresh cloud data and one announcing login, each carrying
		// true.
		EventBusHelper.getInstance().post(new MessageEvent<>("refreshCloud", true));

		EventBusHelper.getInstance().post(new MessageEvent<>("login_success", true));
		// Closes all stacked activities except the main one before the toast confirms success.
		ActivityStack.getInstance().finishAllExceptMain();
		ToastUtils.show(this, R.string.login_successed);
	}

}
