/*
 * Handles WeChat's reply to an authorisation request. onResp either starts loginWithCode or closes
 * the view. loginWithCode chains the token exchange, the third-party login and the member request
 * on an io thread, and delivers the outcome on the main thread. The two static handlers decide
 * success from the response code and store what they get in AppPrefs. isLoading is public so the
 * view can tell that a request is still running.
 */
package com.belvolix.pdfreader.login.wechat;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import briribex.kmdatacenter.action.LoginRepository;
import briribex.kmdatacenter.action.MemberRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.request.ThirdLoginBody;
import briribex.kmdatacenter.bean.response.LoginResponse;
import briribex.kmdatacenter.bean.response.MemberResponse;

/**
 * Turns WeChat's authorisation code into an account login: third-party login with the code, then
 * the member request, as LoginPresenter does for QQ.
 */
public class WXEntryPresenter extends BasePresenter<WXLoginView> implements IWXAPIEventHandler {
	// Placeholders, as the WeChat app id in MyApplication.
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	/** True while the login request runs. */
	public boolean isLoading;

	@Override
	public void initData() {
	}

	/**
	 * Any request WeChat sends into the app only closes the entry screen.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
		if (isViewAttached()) {
			getView().finish();
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Only a successful SendAuth reply carries a code, which is what makes the cast below
		// valid. Any other type or error code closes the screen.
		if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
			loginWithCode(((SendAuth.Resp) baseResp).code);
		} else if (isViewAttached()) {
			// Cancelled or refused in WeChat.
			getView().finish();
		}
	}

	private void loginWithCode(String code) {
		// Set before the chain starts and cleared in markCompleted. The chain runs on an io thread
		// and reports on the main thread, so the view methods below are called on the UI thread.
		isLoading = true;
		// WeChat's code is exchanged for its access token and open id, which sign in to the account.
		LoginRepository.getInstance(MyApplication.getInstance())
				.getWxAccessToken(WX_APP_ID, WX_APP_SECRET, code, "authorization_code")
				.flatMap(token -> LoginRepository.getInstance(MyApplication.getInstance())
						.thirdPartyLogin(new ThirdLoginBody(mContext, "wechat", token.getAccess_token(), token.getOpenid())))
				.flatMap(response -> handleLoginResponse(response))
				.map(response -> handleMemberResponse(response))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new GuardedSubscriber<Boolean>() {
					@Override
					public void onItem(Boolean success) {
						super.onItem(success);
						// A false result, meaning the member request was not 2xx, ends without
						// telling the view. Failures arrive in onError instead.
						if (success) {
							AppPrefs.setLoginAccountType("LOGIN_ACCOUNT_TYPE_WE_CHAT");
							if (isViewAttached()) {
								getView().notifyLoginSuccess();
							}
						}
					}

					@Override
					protected void markCompleted() {
						super.markCompleted();
						isLoading = false;
						if (isViewAttached()) {
							getView().dismissDialog();
						}
					}

					@Override
					public void onError(Throwable e) {
						// Reached when a request fails or when handleLoginResponse turns a non-2xx
						// login into an error. It is also reached when a code is not numeric,
						// because RxJava routes the exception thrown by parseInt inside map or
						// flatMap here. In every case the screen closes.
						super.onError(e);
						e.printStackTrace();
						if (isViewAttached()) {
							getView().finish();
						}
					}
				});
	}

	private static ObservableSource<BaseResponse<MemberResponse>> handleLoginResponse(BaseResponse<LoginResponse> response) {
		// Integer division keeps the hundreds digit: "200" or "201" gives 2 and continues, while
		// "401" gives 4 and becomes an error.
		if (Integer.parseInt(response.getCode()) / 100 == 2) {
			AppPrefs.setLoginTime(false);
			// The login data is stored before the member request starts, so it is kept even if
			// that request fails.
			AppPrefs.saveLoginResponse(response.getData());
			// The member request uses the account's access token from the login response, not
			// WeChat's token.
			return MemberRepository.getInstance().getMember(MyApplication.getAppContext(),
					response.getData().getAttributes().getAccess_token(), true);
		}
		return Observable.error(new Throwable("wechat login http: " + response.getCode()));
	}

	private static Boolean handleMemberResponse(BaseResponse<MemberResponse> response) {
		// Same 2xx test as the login, but a failure here yields false rather than an error.
		if (Integer.parseInt(response.getCode()) / 100 != 2) {
			return false;
		}
		MemberResponse data = response.getData();
		MemberBean member = data.getAttributes();
		AppPrefs.setMemberBean(member);
		// Only the first pricing entry is stored. A null or empty list leaves the stored
		// subscription untouched.
		if (data.getSubs_set_pricings() != null && !data.getSubs_set_pricings().isEmpty()) {
			AppPrefs.setSubscribeMemberBean(data.getSubs_set_pricings().get(0));
		}
		// Cloud is marked full once used space reaches the total: used 5 of total 5 gives true. A
		// total of 0 gives true for any non-negative usage.
		AppPrefs.setCloudStates(member.getUsed_space() >= member.getTotal_space());
		return true;
	}
}
