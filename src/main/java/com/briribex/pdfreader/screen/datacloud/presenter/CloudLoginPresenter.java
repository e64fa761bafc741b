/*
 * Handles phone registration with SMS verification, and third-party sign-in, for
 * RegisterPhoneFragment. initData creates and registers an SmsCodeManager; startLogin asks it to
 * send a code and startRegister submits one. Once the code is verified the view is asked to
 * request registration, and register then chains register, login and member fetch, each gated on a
 * 2xx code. The member data, first subscription entry and cloud-full flag are saved to AppPrefs.
 * detachView unregisters the manager, and MessageEvents with progress tags show or hide loading or
 * finish the activity.
 */
package com.briribex.pdfreader.screen.datacloud.presenter;

import android.content.Context;
import android.content.Intent;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.datacloud.controller.SmsCodeManager;
import com.briribex.pdfreader.screen.datacloud.view.fragment.RegisterPhoneFragment;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.utils.ApiErrorMessages;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import briribex.kmdatacenter.action.LoginRepository;
import briribex.kmdatacenter.action.MemberRepository;
import briribex.kmdatacenter.action.RegisterRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.common.MemberPayPackageBean;
import briribex.kmdatacenter.bean.request.ThirdLoginBody;
import briribex.kmdatacenter.bean.response.LoginResponse;
import briribex.kmdatacenter.bean.response.MemberResponse;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class CloudLoginPresenter extends BasePresenter<RegisterPhoneFragment> {

    /**
     * Created in initData and used by startLogin, startRegister and detachView, so initData must
     * run before any of them.
     */
    SmsCodeManager smsCodeManager;

    /**
     * 初始化短信验证码管理
     */
    @Override
    public void initData() {
        // A verified code does not register by itself: it calls onRegisterRequested on the view if
        // one is attached, and does nothing otherwise.
        smsCodeManager = new SmsCodeManager() {

            @Override
            public void onCodeVerified() {
                if (isViewAttached()) {
                    getView().onRegisterRequested();
                }
            }

        };
        // Paired with the unregister in detachView.
        smsCodeManager.register();
    }

    /**
     * 设置密码注册
     *
     * @param phone
     * @param password
     */
    public void register(String phone, String password) {
        // Here the phone fills the first argument of the repository's register and the second is
        // empty, the reverse of the email flow. The login that follows uses the phone as the
        // account name.
        if (isViewAttached()) {
            RegisterRepository.getInstance(MyApplication.getInstance()).register(phone, "", password)
                    .flatMap((BaseResponse response) -> {
                        return loginAfterRegister(phone, password, response);
                    })
                    .map(response -> {
                        return saveMemberInfo(response);
                    })
                    .filter(b -> isViewAttachedFlag(b))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getView().bindToLifecycle())
                    .doOnSubscribe(b -> showRegisterProgress(b))
                    .subscribe(new GuardedSubscriber<Boolean>() {
                        // b is false when the member fetch gave a non-2xx code, and then the
                        // success callback is skipped.
                        @Override
                        public void onItem(Boolean b) {
                            super.onItem(b);
                            if (b && isViewAttached()) {
                                getView().onLoginSuccess();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);

                            // Only HTTP failures become a toast built from the parsed error body.
                            // Errors built here for non-2xx codes, or a NumberFormatException from
                            // a non-numeric code, get nothing beyond the base handling.
                            if (throwable instanceof HttpException) {
                                HttpException error = (HttpException) throwable;
                                int errCode = error.code();
                                ResponseBody responseBody = error.response().errorBody();
                                if (responseBody != null) {
                                    try {
                                        String errorBody = responseBody.string();
                                        String errorMsg = ApiErrorMessages.parseError(mContext, errCode, errorBody);
                                        ToastUtils.show(mContext, errorMsg);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        protected void markCompleted() {
                            super.markCompleted();
                            // Closes the registration dialog shown on subscribe.
                            if (isViewAttached()) {
                                getView().dismissDialog();
                            }
                        }
                    });

        }
    }

    /**
     * Integer division by 100 picks the status class. "200" or "204" give 2 and go on to log in
     * with the same phone and password, while "500" gives 5 and ends in an error carrying the code
     * and message.
     */
    private static ObservableSource<? extends BaseResponse> loginAfterRegister(String account, String password, BaseResponse response) throws Exception {
        // 状态码 2xx 表示请求成功
        if (Integer.parseInt(response.getCode()) / 100 == 2) {
            return LoginRepository.getInstance(MyApplication.getInstance()).login(account, password)
                    .flatMap((BaseResponse loginResponse) -> {
                        return handleLoginResponse(loginResponse);
                    });
        } else {
            return Observable.error(new Throwable("register failed: " + response.getCode() + "  " + response.getMsg()));
        }
    }

    /**
     * The login response and a false login-time flag are saved to AppPrefs before the member
     * fetch, so they stay stored even if that fetch fails.
     */
    private static ObservableSource<? extends BaseResponse> handleLoginResponse(BaseResponse loginResponse) throws Exception {
        if (Integer.parseInt(loginResponse.getCode()) / 100 == 2) {
            AppPrefs.setLoginTime(false);
            LoginResponse loginResponse1 = (LoginResponse) loginResponse.getData();
            AppPrefs.saveLoginResponse(loginResponse1);
            return MemberRepository.getInstance().getMember(MyApplication.getAppContext(), loginResponse1.getAttributes().getAccess_token(), true);
        } else {
            return Observable.error(new Throwable("login http: " + loginResponse.getCode()));
        }
    }

    /**
     * Returns true after saving, or false for a non-2xx code with nothing written; a non-numeric
     * code throws into onError.
     */
    private static Boolean saveMemberInfo(BaseResponse response) throws Exception {
        if (Integer.parseInt(response.getCode()) / 100 == 2) {
            //保存用户信息数据
            MemberBean memberBean = ((MemberResponse) response.getData()).getAttributes();
            AppPrefs.setMemberBean(memberBean);
            //保存用户付费信息
            if (((MemberResponse) response.getData()).getSubs_set_pricings() != null
                    && !((MemberResponse) response.getData()).getSubs_set_pricings().isEmpty()) {
                // Only the first entry is kept; an empty list leaves the stored one unchanged.
                MemberPayPackageBean memberPayPackageBean = ((MemberResponse) response.getData()).getSubs_set_pricings().get(0);
                AppPrefs.setSubscribeMemberBean(memberPayPackageBean);
            }
            // Used space equal to total counts as full: 10 of 10 sets true, 9 of 10 sets false.
            if (memberBean.getUsed_space() >= memberBean.getTotal_space()) {
                AppPrefs.setCloudStates(true);// 云空间已满
            } else {
                AppPrefs.setCloudStates(false);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean isViewAttachedFlag(Boolean b) throws Exception {
        return isViewAttached();
    }

    /**
     * Runs from doOnSubscribe, which sits below subscribeOn, so it runs on the thread that called
     * register.
     */
    private void showRegisterProgress(Disposable disposable) throws Exception {
        getView().showDialog(R.string.registe_login);
    }

    /**
     * 初始化手机短信发送
     *
     * @param phoneNo
     * @param countryCode
     */
    public void startLogin(String phoneNo, String countryCode) {
        // Sending and checking the code is left to the manager, and success comes back through
        // onCodeVerified.
        smsCodeManager.requestVerificationCode(phoneNo, countryCode);
    }

    /**
     * 提交验证码
     *
     * @param phoneNo
     * @param password
     * @param code
     */
    public void startRegister(String phoneNo, String password, String code) {
        smsCodeManager.submitVerificationCode(phoneNo, password, code);
    }

    public void openMainHome(Context context) {
        context.startActivity(new Intent(context, MainHomeActivity.class));
    }

    @Override
    public void detachView() {
        super.detachView();
        // Relies on initData having created smsCodeManager.
        smsCodeManager.unregister();
    }

    /**
     * 第三方登录
     */
    public void loginWithThirdParty() {
        // getView() is read to build the request body before any attachment check, so this must be
        // called while a view is attached. The attachment filter after subscribeOn runs on the io
        // thread.
        Observable.just(new ThirdLoginBody(mContext, getView().getLoginType(), getView().getAccessToken(), getView().getOpenId()))
                .filter(thirdLoginBody -> isViewAttachedForThirdLogin(thirdLoginBody))
                .flatMap(thirdLoginBody -> thirdLogin(thirdLoginBody))
                .map(response -> saveThirdLoginMember(response))
                .subscribeOn(Schedulers.io())
                .filter(b -> checkThirdLoginResult(b))
                .compose(getView().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(b -> showThirdLoginProgress(b))
                .subscribe(new GuardedSubscriber<Boolean>() {
                    // The fixed account-type tag is saved before b is checked, so it is written
                    // even when the member fetch was not 2xx.
                    @Override
                    public void onItem(Boolean b) {
                        super.onItem(b);
                        //保存上次的登录类型
                        AppPrefs.setLoginAccountType("LOGIN_ACCOUNT_TYPE_QQ");
                        if (b && isViewAttached()) {
                            getView().onLoginSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);

                        if (throwable instanceof HttpException) {
                            HttpException error = (HttpException) throwable;
                            int errCode = error.code();
                            ResponseBody responseBody = error.response().errorBody();
                            if (responseBody != null) {
                                try {
                                    String errorBody = responseBody.string();
                                    String errorMsg = ApiErrorMessages.parseError(mContext, errCode, errorBody);
                                    ToastUtils.show(mContext, errorMsg);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        // Hides the loading shown by showThirdLoginProgress.
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                    }
                });
    }

    private boolean isViewAttachedForThirdLogin(ThirdLoginBody thirdLoginBody) throws Exception {
        return isViewAttached();
    }

    /**
     * Passes the third-party login response to loginAfterThirdLogin. On a 2xx code that stores the
     * login response and fetches the member profile; otherwise it emits an error.
     */
    private static ObservableSource<? extends BaseResponse> thirdLogin(ThirdLoginBody thirdLoginBody) throws Exception {
        return LoginRepository.getInstance(MyApplication.getInstance()).thirdPartyLogin(thirdLoginBody)
                .flatMap((BaseResponse loginResponse) -> {
                    return loginAfterThirdLogin(loginResponse);
                });
    }

    private static ObservableSource<? extends BaseResponse> loginAfterThirdLogin(BaseResponse loginResponse) throws Exception {
        if (Integer.parseInt(loginResponse.getCode()) / 100 == 2) {
            AppPrefs.setLoginTime(false);
            AppPrefs.saveLoginResponse((LoginResponse) loginResponse.getData());
            LoginResponse loginResponse1 = (LoginResponse) loginResponse.getData();
            return MemberRepository.getInstance().getMember(MyApplication.getAppContext(), loginResponse1.getAttributes().getAccess_token(), true);
        } else {
            return Observable.error(new Throwable("login http: " + loginResponse.getCode()));
        }
    }

    /**
     * Mirrors saveMemberInfo: it returns true after saving the member, the first subscription
     * entry and the cloud-full flag, or false for a non-2xx code.
     */
    private static Boolean saveThirdLoginMember(BaseResponse response) throws Exception {
        if (Integer.parseInt(response.getCode()) / 100 == 2) {
            MemberBean memberBean = ((MemberResponse) response.getData()).getAttributes();
            //保存用户数据信息
            AppPrefs.setMemberBean(memberBean);
            if (((MemberResponse) response.getData()).getSubs_set_pricings() != null
                    && !((MemberResponse) response.getData()).getSubs_set_pricings().isEmpty()) {
                MemberPayPackageBean memberPayPackageBean = ((MemberResponse) response.getData()).getSubs_set_pricings().get(0);
                AppPrefs.setSubscribeMemberBean(memberPayPackageBean);
            }
            if (memberBean.getUsed_space() >= memberBean.getTotal_space()) {
                AppPrefs.setCloudStates(true);// 云空间已满
            } else {
                AppPrefs.setCloudStates(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes both true and false while the view is attached.
     */
    private boolean checkThirdLoginResult(Boolean b) throws Exception {
        return isViewAttached();
    }

    private void showThirdLoginProgress(Disposable disposable) throws Exception {
        getView().showLoading();
    }

    /**
     * Tags match ignoring case, and the payload is unboxed, so it must be a non-null Boolean.
     * LOGIN_HIDE_PROGRESS finishes the host activity either way; the payload only decides whether
     * hideLoading runs first. LOGIN_SHOW_PROGRESS shows loading only for true.
     */
    public void onMessageEvent(MessageEvent event) {
        String tag = event.getTag();
        if ("LOGIN_HIDE_PROGRESS".equalsIgnoreCase(tag)) {
            Boolean isFinish = (Boolean) event.getEvent();
            if (isViewAttached()) {
                if (isFinish) getView().hideLoading();
                if (getView().getActivity() != null) getView().getActivity().finish();
            }
        } else if ("LOGIN_SHOW_PROGRESS".equalsIgnoreCase(tag)) {
            Boolean isShow = (Boolean) event.getEvent();
            if (isShow && isViewAttached()) {
                getView().showLoading();
            }
        }
    }

}
