/*
 * Lets a user create an account with an email and password, or sign in through WeChat or QQ
 * instead. initView binds the views and routes every click to onClick, which validates input and
 * hands it to the AccountLoginPresenter, or starts a third-party login. A QQ login runs through
 * EmailQqLoginListener: Tencent delivers the result via onActivityResult, the listener stores the
 * token and asks the presenter to continue with loginWithThirdParty, and onLoginSuccess from the
 * view contract opens the home screen and closes this one. The fragment is on the event bus from
 * onCreate to onDestroy and forwards events with a non-empty tag to the presenter.
 */
package com.briribex.pdfreader.screen.datacloud.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvolix.pdfreader.R;
import com.belvolix.pdfreader.login.qq.TencentAuthManager;
import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.screen.datacloud.contract.PhoneRegisterView;
import com.briribex.pdfreader.screen.datacloud.presenter.AccountLoginPresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.RegisterActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.LoginValidator;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.orhanobut.logger.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：提供邮箱注册界面，输入邮箱和密码，点击确认注册；也可通过微信、QQ 登录。
 */
public class RegisterEmailFragment extends MvpFragment<AccountLoginPresenter>
        implements View.OnClickListener, PhoneRegisterView {

    private ToggleButton passwordToggle;
    private EditText passwordInput;
    private EditText emailInput;
    private Button confirmButton;
    /**
     * True while the trimmed email text is empty. It starts true so that an untouched field counts
     * as empty when the confirm button's alpha is computed.
     */
    private boolean emailValid = true;
    /**
     * True while the trimmed password is empty, with the same starting value and use as
     * emailValid.
     */
    private boolean passwordValid = true;
    private TextView privacyPolicyView;
    private TextView servicePolicyView;
    /**
     * Host activity captured in onAttach and used for toasts, WeChat login, navigation, network
     * checks and finishing the screen.
     */
    private Activity activity;
    private TextView signInView;
    private LinearLayout chinaThirdLayout;
    private LinearLayout weChatLayout;
    private LinearLayout qqLayout;
    /**
     * Token from the last QQ login response, returned by getAccessToken.
     */
    private String accessToken;
    /**
     * Set to "tencent" when the QQ option is tapped and null before that.
     */
    private String loginType;
    /**
     * A new listener is created on each QQ tap. The same field is passed to Tencent both at login
     * and in onActivityResult.
     */
    private EmailQqLoginListener qqListener;

    /**
     * Supplies the presenter by delegating to createEmailPresenter, which is protected and so can
     * be overridden.
     */
    @Override
    protected AccountLoginPresenter loadDataIfVisible() {

        return createEmailPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so onMessageEvent only receives events between
        // the two calls.
        EventBusHelper.getInstance().register(this);
    }

    protected AccountLoginPresenter createEmailPresenter() {
        return new AccountLoginPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_by_email;
    }

    /**
     * Looks up views through getView(), so it needs the layout from getLayoutId to be inflated
     * already.
     */
    @Override
    public void initView() {
        privacyPolicyView = (TextView) getView().findViewById(R.id.privacy_policy);
        servicePolicyView = (TextView) getView().findViewById(R.id.service_policy);
        emailInput = (EditText) getView().findViewById(R.id.register_fragment_email);
        passwordInput = (EditText) getView().findViewById(R.id.register_fragment_new_psd);
        passwordToggle = (ToggleButton) getView().findViewById(R.id.register_fragment_tb_show);
        confirmButton = (Button) getView().findViewById(R.id.register_fragment_confirm_register);
        signInView = (TextView) getView().findViewById(R.id.register_signIn_tv);
        weChatLayout = (LinearLayout) getView().findViewById(R.id.ll_login_wei_chat);
        qqLayout = (LinearLayout) getView().findViewById(R.id.ll_login_qq);
        chinaThirdLayout = (LinearLayout) getView().findViewById(R.id.id_china_third_regist_layout);
        // Both branches hide the third-party row. INVISIBLE on the Google channel keeps its space
        // in the layout, while GONE on other channels collapses it.
        if(ChannelUtils.isGoogleChannel()){
            chinaThirdLayout.setVisibility(View.INVISIBLE);
        }else {
            chinaThirdLayout.setVisibility(View.GONE);
        }
        addTextWatchers();
        confirmButton.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        servicePolicyView.setOnClickListener(this);
        signInView.setOnClickListener(this);
        weChatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        passwordToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                        togglePasswordVisibility(buttonView, isChecked)
        );
    }

    // 处理密码显示/隐藏
    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the plain text. Unchecked masks it again with the text class combined with
        // the password variation.
        if (isChecked) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 密码可见
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD); // 密码隐藏
        }
        // Puts the cursor at the end after the type change. For example, with "abc123" the
        // selection goes to index 6.
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_qq:
                // The loading dialog opens first. It is closed here if QQ is missing; otherwise
                // the listener's onError or onCancel closes it, as does onComplete when there is
                // no network.
                showLoading();
                loginType = "tencent";
                qqListener = new EmailQqLoginListener();

                if (TencentAuthManager.getInstance().isQQInstalled(getContext())) {
                    TencentAuthManager.getInstance().getTencent().login(this, "all", qqListener);
                } else {
                    Toast.makeText(activity, getString(R.string.installQQ), Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
                break;
            case R.id.ll_login_wei_chat:
                showLoading();
                // If login returns false, the dialog is closed at once; if it returns true, the
                // dialog stays open.
                if(!WeChatLoginManager.getInstance().login(activity))
                    hideLoading();
                break;
            case R.id.privacy_policy:
                // The page address gets a type parameter built from the activity by
                // StringUtils.getUrlParam.
                AppUtils.openUrl(getContext(), "https://reader.example/privacy?type=" + StringUtils.getUrlParam(activity));
                break;
            case R.id.register_fragment_confirm_register:
                KeyboardUtils.hideKeyboard(passwordInput);
                // The analytics event is sent before validation, so every tap is counted, whether
                // or not the input is valid.
                AnalyticsTracker.getInstance().sendEvent(RegisterEmailFragment.class, "17PDF_Onboarding", "17PDF_BtnClick", "17PDF_NonMember_SignUp_Email_gav3v01");
                // Both values are trimmed before validation and sending. For example, a password
                // typed as "  ab " is sent as "ab".
                String e = emailInput.getText().toString().trim();
                String p = passwordInput.getText().toString().trim();
                // Registration is requested only when validateEmailLogin passes; otherwise this
                // case does nothing more.
                if (LoginValidator.validateEmailLogin(getContext(), e, p)) {
                    presenter.register(e, p);
                }
                break;

            case R.id.register_signIn_tv:
                Intent intent = new Intent(activity, LoginActivity.class);
                // Carries the guidance flag on to the login screen. The cast requires the host
                // activity to be a RegisterActivity.
                intent.putExtra("guidancetoregister", ((RegisterActivity)activity).isFromGuidance());
                startActivity(intent);
                // Finishing this activity means pressing back on the login screen does not return
                // here.
                if(activity != null) activity.finish();
                break;
            case R.id.service_policy:
                AppUtils.openUrl(getContext(), "https://reader.example/terms?type=" + StringUtils.getUrlParam(activity));
                break;
        }
    }

    /**
     * Does nothing without an activity. Otherwise it opens home, finishes this screen and posts
     * "refreshCloud" and "login_success" events, each carrying true.
     */
    @Override
    public void onLoginSuccess() {
        if(activity != null) {
            presenter.openMainHome(activity);
            activity.finish();
            EventBusHelper.getInstance().post(new MessageEvent<>("refreshCloud", true));
            EventBusHelper.getInstance().post(new MessageEvent<>("login_success", true));
        }
    }

    private void addTextWatchers(){
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailValid = TextUtils.isEmpty(emailInput.getText().toString().trim());
                if (emailValid || passwordValid) {
                    confirmButton.setAlpha(0.6f);
                } else {
                    confirmButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordValid = TextUtils.isEmpty(passwordInput.getText().toString().trim());
                if(emailValid || passwordValid){
                    confirmButton.setAlpha(0.6f);
                } else {
                    confirmButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hands the QQ login result to Tencent along with the current qqListener, so the result
     * reaches the listener's callbacks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    public void showLoading() {
        showDialog(R.string.login_loading);
    }

    public void hideLoading() {
        dismissDialog();
    }

    public String getLoginType() {
        return loginType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Always null; the QQ open id is stored only on the Tencent instance by saveQqToken.
     */
    public String getOpenId(){return null;}

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, ending event delivery begun in onCreate.
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events with no tag are dropped. Others reach the presenter only if it exists.
        if (event == null || TextUtils.isEmpty(event.getTag())) {
            return;
        }
        if(presenter != null) {
            presenter.onMessageEvent(event);
        }
    }

    /**
     * Receives the QQ login outcome. Success hands the login on to the presenter; error and cancel
     * only close the loading dialog.
     */
    private class EmailQqLoginListener implements IUiListener {

        public EmailQqLoginListener() {
        }

        /**
         * Writes token, expiry and open id to the shared Tencent instance only when all three are
         * non-empty. A missing key makes getString throw before any write, and the message is
         * logged.
         */
        protected void saveQqToken(JSONObject jsonObject) {
            try {
                String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)) {
                    Logger.d("expires " + expires);
                    Logger.d("openId " + openId);
                    TencentAuthManager.getInstance().getTencent().setAccessToken(accessToken, expires);
                    TencentAuthManager.getInstance().getTencent().setOpenId(openId);
                }
            } catch (Exception e) {
                Logger.d("errmsg:" + e.getMessage());
            }
        }


        @Override
        public void onComplete(Object response) {
            // Casts the response to JSONObject, then reads the token a second time into the
            // fragment field so getAccessToken can return it.
            saveQqToken((JSONObject)response);
            try {
                accessToken = ((JSONObject)response).getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With a network connection, the presenter continues the third-party login and the
            // dialog stays open; without one, the dialog is closed.
            if (LoginValidator.checkNetwork(activity))
                presenter.loginWithThirdParty();
            else
                hideLoading();
        }

        @Override
        public void onError(UiError error) {
            hideLoading();
        }

        @Override
        public void onCancel() {
            hideLoading();
        }
    }
}
