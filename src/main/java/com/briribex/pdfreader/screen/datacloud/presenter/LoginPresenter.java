/*
 * Runs the account login and the third-party login for the login screen and reacts to
 * login-related event-bus messages. Each login is an RxJava chain: the login request, then on a
 * 2xx code the login response is stored and a member lookup is made with the new access token. The
 * member result is written to AppPrefs, with the first subscription pricing and a storage-full
 * flag, and the chain emits true, or false for a non-2xx member code. Work runs on the io
 * scheduler and results arrive on the main thread, bound to the view's lifecycle with loading
 * shown on subscribe. A true result calls the view's onSubmit, HTTP errors become toasts from the
 * parsed error body, and markCompleted calls the view's showError.
 */
package com.briribex.pdfreader.screen.datacloud.presenter;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.datacloud.contract.SharedFileContract;
import com.briribex.pdfreader.screen.datacloud.view.fragment.LoginFragment;
import com.briribex.pdfreader.screen.dialog.LoginDevicesLimitDialog;
import com.briribex.pdfreader.utils.ApiErrorMessages;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import briribex.kmdatacenter.action.LoginRepository;
import briribex.kmdatacenter.action.MemberRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.request.ThirdLoginBody;
import briribex.kmdatacenter.bean.response.LoginResponse;
import briribex.kmdatacenter.bean.response.MemberResponse;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class LoginPresenter extends BasePresenter<SharedFileContract.View2> {
  @Override
  public void initData() {

  }

  /**
   * 账号密码登录
   */
  public void loginWithAccount(String email, String password) {
    // getView() is used while the chain is built, for bindLifecycle, so the view must be attached
    // when this is called.
    LoginRepository.getInstance(MyApplication.getInstance())
        .login(email, password)
        .flatMap(baseResponse -> handleLoginResponse(baseResponse))
        .map(baseResponse -> handleMemberResponse(baseResponse))
        .filter(isSuccess -> checkAttached(isSuccess))
        .compose(getView().bindLifecycle())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(o -> showLoading(o))
        .subscribe(new GuardedSubscriber<Boolean>() {
          @Override
          public void onError(Throwable throwable) {
            super.onError(throwable);
            // Only HttpException produces a message here; any other error gets no handling beyond
            // the superclass.
            if (throwable instanceof HttpException) {
              HttpException httpException = (HttpException) throwable;
              int code = httpException.code();
              ResponseBody response = httpException.response().errorBody();
              if (response != null) {
                try {
                  String error = response.string();
                  String err = ApiErrorMessages.parseError(mContext, code, error);
                  // Errors whose body contains exceed_max_device get no toast; every other error
                  // shows the parsed message.
                  if (!error.contains("exceed_max_device")) {
                    ToastUtils.show(mContext, err);
                  }
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
          }

          // mainthread
          @Override
          protected void markCompleted() {
            super.markCompleted();
            if (isViewAttached()) {
              getView().showError();
            }
          }

          // mainthread
          @Override
          public void onItem(Boolean aBoolean) {
            super.onItem(aBoolean);
            // A false result, from a non-2xx member code, leaves the screen as it is with no error
            // raised.
            if (aBoolean) {
              getView().onSubmit();
            }
          }
        });
  }

  //处理登录结果并请求会员信息
  private static ObservableSource<BaseResponse<MemberResponse>> handleLoginResponse(BaseResponse<LoginResponse> response) throws Exception {
    // The status family comes from integer division: "200" or "201" give 2, and "401" gives 4. A
    // code that is not a number throws NumberFormatException, which ends the chain in onError.
    int statusCode = Integer.parseInt(response.getCode()) / 100;
    if (statusCode == 2) {
      AppPrefs.setLoginTime(false);
      // The login response is stored before the member request, so it stays saved even if the
      // member lookup then fails.
      AppPrefs.saveLoginResponse(response.getData());
      LoginResponse loginResponse = response.getData();
      return MemberRepository.getInstance().getMember(MyApplication.getAppContext(),
          loginResponse.getAttributes().getAccess_token(), true);
    } else {
      // A non-2xx login code becomes a plain Throwable, not an HttpException, so onError shows no
      // toast for it.
      return Observable.error(new Throwable("login http: " + response.getCode()));
    }
  }

  //处理会员信息
  private static Boolean handleMemberResponse(BaseResponse<MemberResponse> response)
      throws Exception {
    int statusCode = Integer.parseInt(response.getCode()) / 100;
    if (statusCode == 2) {
      MemberBean member = ((MemberResponse) response.getData()).getAttributes();
      //获取当前订阅绑定信息
      if (((MemberResponse) response.getData()).getSubs_set_pricings() != null
          && !((MemberResponse) response.getData()).getSubs_set_pricings().isEmpty()) {
        // Only the first pricing entry is kept; a null or empty list leaves the stored entry as it
        // was.
        AppPrefs.setSubscribeMemberBean(
            ((MemberResponse) response.getData()).getSubs_set_pricings().get(0));
      }
      AppPrefs.setMemberBean(member);
      // The flag is set once used space reaches total: 5 of 5 gives true, 4 of 5 gives false.
      if (member.getUsed_space() >= member.getTotal_space()) {
        AppPrefs.setCloudStates(true);
      } else {
        AppPrefs.setCloudStates(false);
      }
      return true;
    } else {
      return false;
    }
  }

  private boolean checkAttached(Boolean aBoolean) throws Exception {
    return isViewAttached();
  }

  private void showLoading(Disposable disposable) throws Exception {
    getView().showLoading();
  }

  /**
   * 第三方登录
   */
  public void loginWithThirdParty() {
    // The body is built at once from the view's phone number, password and code, when the method
    // is called and not when the chain is subscribed, so the view must be attached at that moment.
    Observable.just(new ThirdLoginBody(mContext, getView().getPhoneNumber(), getView().getPassword(),
        getView().getVerificationCode()))
        .filter(thirdLoginBody -> checkThirdLoginAttached(thirdLoginBody))
        .flatMap(thirdLoginBody -> thirdLogin(thirdLoginBody))
        .map(baseResponse -> handleThirdMemberResponse(baseResponse))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .filter(isSuccess -> isAttachedAfterLogin(isSuccess))
        .compose(getView().bindLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(o -> showThirdLoginLoading(o))
        .subscribe(new GuardedSubscriber<Boolean>() {
          @Override
          public void onError(Throwable throwable) {
            super.onError(throwable);
            if (throwable instanceof HttpException) {
              HttpException httpException = (HttpException) throwable;
              int code = httpException.code();
              ResponseBody response = httpException.response().errorBody();
              if (response != null) {
                try {
                  String error = response.string();
                  String err = ApiErrorMessages.parseError(mContext, code, error);
                  // Unlike the account login, every parsed HTTP error is toasted here, including
                  // device-limit errors.
                  ToastUtils.show(mContext, err);
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
          }

          // mainthread
          @Override
          protected void markCompleted() {
            super.markCompleted();
            if (isViewAttached()) {
              getView().showError();
            }
          }

          // mainthread
          @Override
          public void onItem(Boolean aBoolean) {
            super.onItem(aBoolean);
            //记录当前登录方式为QQ登录
            AppPrefs.setLoginAccountType("LOGIN_ACCOUNT_TYPE_QQ");
            if (aBoolean && isViewAttached()) {
              getView().onSubmit();
            }
          }
        });
  }

  private boolean checkThirdLoginAttached(ThirdLoginBody thirdLoginBody) throws Exception {
    return isViewAttached();
  }

  //first request登录 - request login
  private static ObservableSource<BaseResponse<MemberResponse>> thirdLogin(ThirdLoginBody thirdLoginBody) throws Exception {
    return LoginRepository.getInstance(MyApplication.getInstance())
        .thirdPartyLogin(thirdLoginBody)
        .flatMap(baseResponse -> handleThirdLoginResponse(baseResponse));
  }

  //处理登录结果并请求会员信息
  private static ObservableSource<BaseResponse<MemberResponse>> handleThirdLoginResponse(BaseResponse<LoginResponse> response)
      throws Exception {
    // Same status rule as the account login: the login is stored and the member is looked up only
    // for a 2xx code; otherwise a plain Throwable ends the chain.
    int statusCode = Integer.parseInt(response.getCode()) / 100;
    if (statusCode == 2) {
      AppPrefs.setLoginTime(false);
      AppPrefs.saveLoginResponse(response.getData());
      LoginResponse loginResponse = response.getData();
      return MemberRepository.getInstance().getMember(MyApplication.getAppContext(),
          loginResponse.getAttributes().getAccess_token(), true);
    } else {
      return Observable.error(new Throwable("login http: " + response.getCode()));
    }
  }

  //处理会员信息
  private static Boolean handleThirdMemberResponse(BaseResponse<MemberResponse> response)
      throws Exception {
    int statusCode = Integer.parseInt(response.getCode()) / 100;
    if (statusCode == 2) {
      MemberBean member = ((MemberResponse) response.getData()).getAttributes();
      // The member is stored before the pricing entry here, the reverse of handleMemberResponse;
      // the stored values end up the same.
      AppPrefs.setMemberBean(member);
      //获取当前订阅绑定信息
      if (((MemberResponse) response.getData()).getSubs_set_pricings() != null
          && !((MemberResponse) response.getData()).getSubs_set_pricings().isEmpty()) {
        AppPrefs.setSubscribeMemberBean(
            ((MemberResponse) response.getData()).getSubs_set_pricings().get(0));
      }
      if (member.getUsed_space() >= member.getTotal_space()) {
        AppPrefs.setCloudStates(true);
      } else {
        AppPrefs.setCloudStates(false);
      }
      return true;
    } else {
      return false;
    }
  }

  private boolean isAttachedAfterLogin(Boolean aBoolean) throws Exception {
    return isViewAttached();
  }

  private void showThirdLoginLoading(Disposable disposable) throws Exception {
    getView().showLoading();
  }

  /**
   * Tags here are matched case-sensitively. LOGIN_HIDE_PROGRESS always calls onResendCode while
   * attached and calls showError only when its payload is true.
   */
  public void onMessageEvent(MessageEvent event) {
    String tag = event.getTag();
    if ("LOGIN_SHOW_PROGRESS".equals(tag)) {
      boolean flag = (boolean) event.getEvent();
      if (flag && isViewAttached()) {
        getView().showLoading();
      }
    } else if ("LOGIN_HIDE_PROGRESS".equals(tag)) {
      if (isViewAttached()) {
        boolean isDefeat = (boolean) event.getEvent();
        if (isDefeat) getView().showError();
        getView().onResendCode();
      }
    } else if ("login_devices_limit".equals(tag)) {
      if (isViewAttached()) {
        try {
          // The view is cast to LoginFragment to reach its child fragment manager; any exception,
          // including a failed cast, is caught and printed so the event cannot break the caller.
          LoginDevicesLimitDialog.newInstance(true).showDialog(((LoginFragment)getView()).getChildFragmentManager(), "DialogLoginDevicesLimit");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
