/*
 * Runs the login screen: account and password sign-in, QQ and WeChat sign-in, and links to
 * registration and password reset. Input is checked here, and LoginPresenter performs the login,
 * then calls back onSubmit on success or showError on failure. For third-party login, the
 * presenter reads the login type and token through getPhoneNumber and getPassword, which return
 * loginType and accessToken. The host activity is captured in onAttach and finished on every exit
 * path. EventBus messages received here go straight to the presenter.
 */
package com.briribex.pdfreader.screen.datacloud.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolix.pdfreader.R;
import com.belvolix.pdfreader.login.qq.TencentAuthManager;
import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.datacloud.contract.SharedFileContract;
import com.briribex.pdfreader.screen.datacloud.presenter.LoginPresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.PhoneResetPasswordActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.RegisterActivity;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.LoginValidator;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.orhanobut.logger.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends MvpFragment implements View.OnClickListener ,SharedFileContract.View2{

    private ImageView closeImage;
    private TextView signInView;
    private EditText accountEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView forgetPasswordView;
    /**
     * Kept in a field because onActivityResult must hand the same listener to the Tencent SDK; it
     * is null until the QQ row is tapped.
     */
    private QqLoginListener qqListener;

    /**
     * Argument key; when it is true, onSubmit opens AgentWebActivity instead of the home screen.
     */
    private static final String FROM_H5 = "fromH5";
    /**
     * Taken from the host intent's "guidancetoregister" extra, and false when that extra is
     * absent. It is passed on to the register screen, and on close it forces the home screen to
     * open.
     */
    private boolean fromGuidance;
    private Intent intent;
    private Activity activity;
    private TextView timeView;
    /**
     * Updated by the two text watchers; the login button is fully opaque only while both flags are
     * false.
     */
    private boolean accountEmpty = true;
    private boolean passwordEmpty = true;
    /**
     * Token from QQ authorization, exposed to the presenter through getPassword.
     */
    private String accessToken;
    /**
     * "tencent" or "wechat", set when the matching row is tapped and exposed through
     * getPhoneNumber.
     */
    private String loginType;
    private LinearLayout qqLayout;
    private LinearLayout wechatLayout;
    private LinearLayout thirdLoginLayout;

    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Each call builds a new LoginPresenter.
        return createPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        fromGuidance = activity.getIntent().getBooleanExtra("guidancetoregister", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    public static LoginFragment newInstance() {
        LoginFragment loginFragment = new LoginFragment();
        return loginFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy.
        EventBusHelper.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Must run before the listeners below are set, because it assigns every view field they
        // use.
        initViews2();
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        signInView.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        timeView.setText(StringUtils.getSystemTime());
        // The keyboard "go" action on the password field does the same as the login button. It
        // returns true to consume that action and false for any other, which keeps the default
        // handling.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                //隐藏键盘
                KeyboardUtils.hideKeyboard(passwordEditText);

                String account = accountEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();

                // The presenter is called only when this check passes, so invalid input never
                // starts a request.
                if(LoginValidator.validateResetPassword(getContext(),account,password)) {

                    //校验通过后让Presenter发起登录
                    ((LoginPresenter) presenter).loginWithAccount(account, password);
                }
                return true;
            }
            return false;
        });
        addTextWatchers();
    }

    private void initViews2(){
        closeImage = (ImageView) getView().findViewById(R.id.register_close_image);
        signInView = (TextView)getView().findViewById(R.id.register_signIn_tv);
        timeView = (TextView) getView().findViewById(R.id.tv_system_time);
        accountEditText= (EditText)getView().findViewById(R.id.login_fragment_email);
        passwordEditText = (EditText)getView().findViewById(R.id.login_fragment_new_psd);
        loginButton = (Button) getView().findViewById(R.id.login_fragment_confirm_login);
        forgetPasswordView = (TextView) getView().findViewById(R.id.forget_password_tv);
        qqLayout = (LinearLayout) getView().findViewById(R.id.ll_login_qq);
        wechatLayout = (LinearLayout) getView().findViewById(R.id.ll_login_wei_chat);
        thirdLoginLayout = (LinearLayout)getView().findViewById(R.id.id_china_third_login_layout);
        // On the Google channel the third-party row is made INVISIBLE, which hides it but keeps
        // its space in the layout.
        thirdLoginLayout.setVisibility(ChannelUtils.isGoogleChannel() ? View.INVISIBLE : View.VISIBLE);
    }

    private void addTextWatchers() {
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field and trims it, so whitespace-only input counts as empty. For
                // example, "  " gives alpha 0.6. Only the alpha changes; the button stays
                // clickable and still validates input on tap.
                accountEmpty = TextUtils.isEmpty(accountEditText.getText().toString().trim());
                if (!accountEmpty && !passwordEmpty) {
                    loginButton.setAlpha(1f);
                } else {
                    loginButton.setAlpha(0.6f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEmpty = TextUtils.isEmpty(passwordEditText.getText().toString().trim());
                if (!accountEmpty && !passwordEmpty) {
                    loginButton.setAlpha(1f);
                } else {
                    loginButton.setAlpha(0.6f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.forget_password_tv:
                Intent forgetIntent = new Intent(getContext(), PhoneResetPasswordActivity.class);
                startActivity(forgetIntent);
                break;
            case R.id.ll_login_qq:
                // The loading dialog opens before authorization. If QQ is not installed, a toast
                // is shown and showError closes the dialog again.
                showLoading();
                loginType = "tencent";
                // A new listener is created on each tap and replaces the stored one.
                qqListener = new QqLoginListener(this);
                if (TencentAuthManager.getInstance().isQQInstalled(getContext()) ) {
                    TencentAuthManager.getInstance().getTencent().login(LoginFragment.this, "all", qqListener);
                } else {
                    Toast.makeText(activity, getString(R.string.installQQ), Toast.LENGTH_SHORT).show();
                    showError();
                }
                break;
            case R.id.ll_login_wei_chat:
                loginType = "wechat";
                // When login(activity) returns false, the host activity is finished after 1500 ms.
                if (!WeChatLoginManager.getInstance().login(activity)) {
                    handler.postDelayed(this::finishActivity,1500);
                }
                break;
            case R.id.login_fragment_confirm_login:
                //隐藏键盘
                KeyboardUtils.hideKeyboard(passwordEditText);

                String account = accountEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();

                if(LoginValidator.validateResetPassword(getContext(),account,password)) {

                    //校验通过后让Presenter发起登录
                    ((LoginPresenter) presenter).loginWithAccount(account, password);
                }
                break;
            case R.id.register_close_image:
                // Closing goes through the same path as onLoadReset.
                onLoadReset();
                break;
            case R.id.register_signIn_tv:
                // The guidance flag is passed on, and the login activity is finished so it does
                // not remain behind the register screen.
                if (!isAdded())
                    return;
                Intent registerIntent = new Intent(getContext(), RegisterActivity.class);
                registerIntent.putExtra("guidancetoregister", fromGuidance);
                startActivity(registerIntent);
                activity.finish();
                break;

        }
    }

    private void finishActivity(){
        activity.finish();
    }

    @Override
    public void showLoading() {
        showDialog(R.string.login_loading);
    }

    @Override
    public void showError() {
        dismissDialog();
    }

    @Override
    public void onSubmit() {
        if (!isAdded())
            return;

        KeyboardUtils.hideKeyboardFromActivity(activity);

        // If a home activity is already on the stack, this one returns RESULT_OK, posts
        // "refreshCloud" true (the cloud list then reopens the root) and "login_success", and
        // finishes without starting anything.
        if ( ActivityStack.getInstance().findActivity(MainHomeActivity.class) != null) {

            activity.setResult(Activity.RESULT_OK);
            //发快告诉云盘界面需要刷新
            EventBusHelper.getInstance().post(new MessageEvent<>("refreshCloud",true));
            EventBusHelper.getInstance().post(new MessageEvent<>("login_success", true));
            activity.finish();
            return;
        }

        intent = new Intent(activity, MainHomeActivity.class);
        // When the FROM_H5 argument is true, AgentWebActivity opens and no events are posted.
        // Otherwise home opens with CLEAR_TOP and NEW_TASK, and both refresh and success events
        // are posted.
        if(getArguments() != null && getArguments().getBoolean(FROM_H5)){
            intent = new Intent(activity,AgentWebActivity.class);
        }else {
            intent = new Intent(activity, MainHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EventBusHelper.getInstance().post(new MessageEvent<>("refreshCloud",true));
            EventBusHelper.getInstance().post(new MessageEvent<>("login_success", true));
        }

        startActivity(intent);

        activity.finish();
    }

    @Override
    public void onLoadReset() {
        super.onLoadReset();
        if (!isAdded())
            return;
        KeyboardUtils.hideKeyboard(signInView);

        if (fromGuidance || !AppPrefs.isLoginExpired()) {
            startActivity(new Intent(getContext(),MainHomeActivity.class));
        }
        activity.finish();
    }

    /**
     * Static nested class with an explicit fragment reference. It receives the Tencent SDK's
     * authorization callbacks; cancel and error each show a toast and close the loading dialog.
     */
    private static class QqLoginListener implements IUiListener {
        public QqLoginListener(LoginFragment fragment) {
            this.fragment = fragment;
        }

        private LoginFragment fragment;
        @Override
        public void onCancel() {
            ToastUtils.showToast(fragment.getContext(), "取消授权");
            fragment.showError();
        }
        @Override
        public void onError(UiError uiError) {
            ToastUtils.showToast(fragment.getContext(), "授权失败："+uiError.errorMessage);
            fragment.showError();
        }

        /**
         * Copies access_token, expires_in and openid into the shared Tencent instance only when
         * all three are non-empty. A missing key raises an exception, which is logged and
         * swallowed.
         */
        protected void handleToken(JSONObject obj) {
            try {
                String token  = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                String openId = obj.getString("openid");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)) {
                    Logger.d((Object) ("expires " + expires));
                    Logger.d((Object) ("openId " + openId));
                    TencentAuthManager.getInstance().getTencent().setAccessToken(token, expires);
                    TencentAuthManager.getInstance().getTencent().setOpenId(openId);
                }
            } catch(Exception e) {
                Logger.d((Object) ("errmsg:" + e.getMessage()));
            }
        }
        @Override
        public void onComplete(Object resultObject) {
            // The token is read again into the fragment. On a JSONException, accessToken keeps its
            // earlier value, which starts as null.
            handleToken((JSONObject)resultObject);
            try {
                fragment.accessToken = ((JSONObject)resultObject).getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The network is checked before the presenter starts the third-party login, which
            // reads loginType and accessToken through this view's getters. With no network, the
            // loading dialog is closed.
            if (LoginValidator.checkNetwork(fragment.getContext()))
                ((LoginPresenter) fragment.presenter).loginWithThirdParty();
            else
                fragment.showError();
        }
    }

    @Override
    public String getPhoneNumber() {
        return loginType;
    }

    @Override
    public String getVerificationCode() {
        // This screen has no verification-code step, so it returns null.
        return null;
    }

    @Override
    public String getPassword() {
        // Returns the QQ access token; it stays null unless a QQ authorization has completed.
        return accessToken;
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        // RxLifecycle ends the binding at the lifecycle event that mirrors the one current when it
        // is applied.
        return bindToLifecycle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the authorization result to the Tencent SDK with the stored listener so that its
        // callbacks fire; qqListener is null if QQ was never tapped.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    @Override
    public void onResendCode() {
        // Here this callback only finishes the host activity, and only while the fragment is
        // attached and an activity is held.
        if (!isAdded() || activity == null)
            return;
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Every event with a tag is forwarded unchanged to the presenter.
        if (messageEvent == null || TextUtils.isEmpty(messageEvent.getTag())) {
            return;
        }
        if (presenter != null) {
            ((LoginPresenter) presenter).onMessageEvent(messageEvent);
        }
    }
}
