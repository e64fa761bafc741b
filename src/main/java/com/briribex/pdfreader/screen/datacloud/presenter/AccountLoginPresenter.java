/*
 * Drives email-account registration and third-party sign-in for RegisterEmailFragment through
 * RxJava chains. Registration registers, then logs in with the same credentials, then fetches the
 * member profile; third-party sign-in skips the register step and starts from a ThirdLoginBody
 * built from the view's getters. Each stage parses the response code, moves on when it is in the
 * 2xx range and otherwise becomes an error. The last stage writes login, member, subscription and
 * cloud-full state into AppPrefs. Results come back on the main thread, where the view is told of
 * success, HTTP error bodies become a toast, and the progress UI is closed; MessageEvents with
 * progress tags show or hide loading and can finish the hosting activity.
 */
package com.briribex.pdfreader.screen.datacloud.presenter;

import android.content.Context;
import android.content.Intent;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.datacloud.view.fragment.RegisterEmailFragment;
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

public class AccountLoginPresenter extends BasePresenter<RegisterEmailFragment> {

    @Override
    public void initData() {

    }

    /**
     * Does nothing unless a view is attached. The account goes in the second argument of the
     * repository's register and the first is left empty. Requests run on an io thread and results
     * arrive on the main thread.
     */
    public void register(String account, String password) {
        if (isViewAttached()) {
            // doOnSubscribe sits below subscribeOn, so the progress dialog is shown on the thread
            // that calls register, before the io work begins.
            RegisterRepository.getInstance(MyApplication.getInstance()).register("",account,password)
                    .flatMap((BaseResponse response)->{
                        return loginAfterRegister(account, password, response);
                    })
                    .map(response -> {
                        // Yields true once the member data is saved, or false for a non-2xx member
                        // code; the filter that follows drops the value if the view has gone.
                        return saveMemberInfo(response);
                    })
                    .filter(b -> isViewAttachedFlag(b))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getView().bindToLifecycle())
                    .doOnSubscribe(b -> showRegisterProgress(b))
                    .subscribe(new GuardedSubscriber<Boolean>() {
                        @Override
                        public void onItem(Boolean b) {
                            super.onItem(b);
                            // b is false when the member fetch returned a non-2xx code; then no
                            // success callback is made.
                            if (b && isViewAttached()) {
                                getView().onLoginSuccess();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);

                            // Only HTTP failures produce a toast. Errors raised here for non-2xx
                            // codes, or a NumberFormatException from a non-numeric code, arrive as
                            // other Throwables and get nothing beyond the base handling.
                            if (throwable instanceof HttpException) {
                                HttpException error = (HttpException) throwable;
                                int errCode = error.code();
                                ResponseBody responseBody = error.response().errorBody();
                                if (responseBody != null) {
                                    try {
                                        // The error body is read once; an IOException while
                                        // reading only prints the trace and shows no message.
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
                            // Closes the dialog opened by showRegisterProgress, if the view is
                            // still attached.
                            if (isViewAttached()) {
                                getView().dismissDialog();
                            }
                        }
                    });

        }

    }

    /**
     * The code is parsed as an integer and divided by 100, so "201" gives 2 and goes on to log in
     * with the account and password just registered, while "409" gives 4 and becomes an error
     * carrying the code and message.
     */
    private static ObservableSource<? extends BaseResponse> loginAfterRegister(String account, String password, BaseResponse response) throws Exception {
        // 状态码 2xx 表示请求成功
        if (Integer.parseInt(response.getCode()) / 100 == 2) {
            return LoginRepository.getInstance(MyApplication.getInstance()).login(account,password)
                    .flatMap((BaseResponse loginResponse)->{
                        return handleLoginResponse(loginResponse);
                    });
        } else {
            return Observable.error(new Throwable("register failed: " + response.getCode() + "  " + response.getMsg()));
        }
    }

    /**
     * On a 2xx login, stores the login response and a false login-time flag in AppPrefs before
     * fetching the member profile with the returned access token. These prefs stay written even if
     * that fetch later fails.
     */
    private static ObservableSource<? extends BaseResponse> handleLoginResponse(BaseResponse loginResponse) throws Exception {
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
     * Returns true after writing the member bean and cloud-full flag. For a non-2xx code it
     * returns false and writes nothing, and a non-numeric code throws and ends the chain in
     * onError.
     */
    private static Boolean saveMemberInfo(BaseResponse response) throws Exception {
        if (Integer.parseInt(response.getCode()) / 100 == 2) {
            MemberBean memberBean = ((MemberResponse) response.getData()).getAttributes();
            //保存用户付费信息
            if (((MemberResponse) response.getData()).getSubs_set_pricings() != null
                    && !((MemberResponse) response.getData()).getSubs_set_pricings().isEmpty()){
                // Only the first entry is stored; an empty list leaves the stored one unchanged.
                MemberPayPackageBean memberPayPackageBean = ((MemberResponse) response.getData()).getSubs_set_pricings().get(0);
                AppPrefs.setSubscribeMemberBean(memberPayPackageBean);
            }
            //保存用户数据信息
            AppPrefs.setMemberBean(memberBean);
            // Equal values count as full, so 5 used of 5, or 0 of 0, sets the flag true.
            if (memberBean.getUsed_space() >= memberBean.getTotal_space()){
                AppPrefs.setCloudStates(true);// 云空间已满
            }else {
                AppPrefs.setCloudStates(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The value is ignored and only attachment is checked, so a false result still passes while
     * the view is present.
     */
    private boolean isViewAttachedFlag(Boolean b) throws Exception {
        return isViewAttached();
    }

    private void showRegisterProgress(Disposable disposable) throws Exception {
        getView().showDialog(R.string.registe_login);
    }

    public void openMainHome(Context context) {
        context.startActivity(new Intent(context, MainHomeActivity.class));
    }

    /**
     * A view must be attached when this is called, because its getters are read to build the
     * ThirdLoginBody before any attachment filter runs.
     */
    public void loginWithThirdParty() {
        // The second filter sits between subscribeOn and observeOn, so its attachment check runs
        // on the io thread.
        Observable.just(new ThirdLoginBody(mContext,getView().getLoginType(),getView().getAccessToken(),getView().getOpenId()))
                .filter(thirdLoginBody -> isViewAttachedForThirdLogin(thirdLoginBody))
                .flatMap(thirdLoginBody->thirdLogin(thirdLoginBody))
                .map(response -> saveThirdLoginMember(response))
                .subscribeOn(Schedulers.io())
                .filter(b -> checkThirdLoginResult(b))
                .compose(getView().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(b -> showThirdLoginProgress(b))
                .subscribe(new GuardedSubscriber<Boolean>() {
                    // The fixed account-type tag is written before b is checked, so it is stored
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
                        if (isViewAttached()) {
                            // Hides the loading shown by showThirdLoginProgress, not the
                            // registration dialog.
                            getView().hideLoading();
                        }
                    }
                });
    }

    private boolean isViewAttachedForThirdLogin(ThirdLoginBody thirdLoginBody) throws Exception {
        return isViewAttached();
    }

    /**
     * Applies the same 2xx gate as the registration path, but starts from the third-party login
     * response instead of a register call.
     */
    private static ObservableSource<? extends BaseResponse> thirdLogin(ThirdLoginBody thirdLoginBody) throws Exception {
        return LoginRepository.getInstance(MyApplication.getInstance()).thirdPartyLogin(thirdLoginBody)
                .flatMap((BaseResponse loginResponse)->{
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
     * Does the same work as saveMemberInfo, but writes the member bean before the subscription
     * entry.
     */
    private static Boolean saveThirdLoginMember(BaseResponse response) throws Exception{
        if (Integer.parseInt(response.getCode()) / 100 == 2) {
            MemberBean memberBean = ((MemberResponse) response.getData()).getAttributes();
            //保存用户数据信息
            AppPrefs.setMemberBean(memberBean);
            if (((MemberResponse) response.getData()).getSubs_set_pricings() != null
                    && !((MemberResponse) response.getData()).getSubs_set_pricings().isEmpty()){
                MemberPayPackageBean memberPayPackageBean = ((MemberResponse) response.getData()).getSubs_set_pricings().get(0);
                AppPrefs.setSubscribeMemberBean(memberPayPackageBean);
            }
            if (memberBean.getUsed_space() >= memberBean.getTotal_space()){
                AppPrefs.setCloudStates(true);// 云空间已满
            }else {
                AppPrefs.setCloudStates(false);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean checkThirdLoginResult(Boolean b) throws Exception {
        return isViewAttached();
    }

    private void showThirdLoginProgress(Disposable disposable) throws Exception {
        getView().showLoading();
    }

    /**
     * Tags are matched ignoring case. The payload is unboxed, so it must be a non-null Boolean.
     * LOGIN_SHOW_PROGRESS shows loading only for true. LOGIN_HIDE_PROGRESS hides loading only for
     * true, but finishes the host activity either way.
     */
    public void onMessageEvent(MessageEvent event) {
        String tag = event.getTag();
        if ("LOGIN_SHOW_PROGRESS".equalsIgnoreCase(tag)) {
            Boolean isShow = (Boolean) event.getEvent();
            if (isShow && isViewAttached()) {
                getView().showLoading();
            }
        } else if ("LOGIN_HIDE_PROGRESS".equalsIgnoreCase(tag)) {
            Boolean isFinish = (Boolean) event.getEvent();
            if (isViewAttached()) {
                if (isFinish) getView().hideLoading();
                if(getView().getActivity() != null) getView().getActivity().finish();
            }
        }
    }

}
