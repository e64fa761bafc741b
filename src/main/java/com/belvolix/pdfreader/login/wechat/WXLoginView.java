package com.belvolix.pdfreader.login.wechat;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;

/**
 * The screen WeChat returns to after authorisation.
 */
public interface WXLoginView extends MvpView {
	void notifyLoginSuccess();

	void dismissDialog();

	void finish();
}
