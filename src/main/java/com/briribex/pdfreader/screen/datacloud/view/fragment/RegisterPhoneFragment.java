/*
 * Lets a user register with a phone number: pick a dialing code, request a verification code, then
 * enter the code and a password; WeChat and QQ logins are offered beside it. onClick reads and
 * trims all three fields on each tap, checks them with LoginValidator and calls the
 * CloudLoginPresenter, passing the dialing code kept as the code view's tag. Registration runs in
 * two steps: the confirm button calls startRegister with phone and code, and the contract's
 * onRegisterRequested then submits phone and password on the UI thread. QQ results arrive through
 * onActivityResult at PhoneQqLoginListener. The fragment is on the event bus from onCreate until
 * onDestroy, which also calls Country.release().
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvolix.pdfreader.R;
import com.belvolix.pdfreader.login.qq.TencentAuthManager;
import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.screen.countrypick.Country;
import com.briribex.pdfreader.screen.countrypick.CountryPickerDialog;
import com.briribex.pdfreader.screen.datacloud.contract.EmailRegisterView;
import com.briribex.pdfreader.screen.datacloud.presenter.CloudLoginPresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.RegisterActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.LoginValidator;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.VerifyCodeButton;
import com.orhanobut.logger.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：提供用户通过手机号注册，输入手机号，发送验证码并倒计时，
 * 输入验证码和密码后点击注册；也可通过微信、QQ 登录。
 */
public class RegisterPhoneFragment extends MvpFragment<CloudLoginPresenter> implements View.OnClickListener,
        EmailRegisterView {

    /**
     * Countdown button that is started when a code is requested for a phone number that passes
     * validation.
     */
    private VerifyCodeButton codeButton;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private ToggleButton passwordToggle;
    private Button confirmButton;
    /**
     * phoneValid, passwordValid and codeValid are each true while their trimmed field is empty.
     * All three start true, so untouched fields count as empty for the confirm button.
     */
    private boolean phoneValid = true;
    private boolean passwordValid = true;
    private boolean codeValid = true;
    private TextView privacyPolicyView;
    private TextView servicePolicyView;
    /**
     * Host activity from onAttach, used for toasts, WeChat login, navigation, runOnUiThread and
     * finishing.
     */
    private Activity activity;
    private TextView signInView;
    /**
     * Shows "+code" and holds the bare dialing code as a String tag, which onClick casts and
     * passes to the presenter. setDefaultCountry fills the tag during initView, before any click.
     */
    private TextView countryCodeView;
    /**
     * Flag image. Tapping it opens the country picker, just as tapping the code text does.
     */
    private ImageView countryFlag;
    private LinearLayout chinaThirdLayout;
    private LinearLayout weChatLayout;
    private LinearLayout qqLayout;
    /**
     * Replaced on each QQ tap and given to Tencent both at login and in onActivityResult.
     */
    private PhoneQqLoginListener qqListener;
    /**
     * Token from the last QQ response, returned by getAccessToken.
     */
    private String accessToken;
    /**
     * Set to "tencent" on a QQ tap and null before that.
     */
    private String loginType;

    /**
     * Supplies the presenter through createPhonePresenter, which is protected and so can be
     * overridden.
     */
    @Override
    protected CloudLoginPresenter loadDataIfVisible() {

        return createPhonePresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // eventbus 开始监听事件
        EventBusHelper.getInstance().register(this);
    }

    protected CloudLoginPresenter createPhonePresenter() {
        return new CloudLoginPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_by_phone;
    }

    /**
     * Uses getView(), so it needs the layout from getLayoutId to be inflated already.
     */
    @Override
    public void initView() {
        privacyPolicyView = (TextView) getView().findViewById(R.id.privacy_policy);
        servicePolicyView = (TextView) getView().findViewById(R.id.service_policy);
        signInView = (TextView) getView().findViewById(R.id.register_signIn_tv);
        phoneInput = (EditText) getView().findViewById(R.id.register_fragment_phone);
        codeInput = (EditText) getView().findViewById(R.id.register_fragment_yz_code);
        codeButton = (VerifyCodeButton) getView().findViewById(R.id.register_fragment_count_time);
        passwordInput = (EditText) getView().findViewById(R.id.register_fragment_new_psd);
        passwordToggle = (ToggleButton) getView().findViewById(R.id.register_fragment_tb_show);
        confirmButton = (Button) getView().findViewById(R.id.register_fragment_confirm_register);
        chinaThirdLayout = (LinearLayout) getView().findViewById(R.id.id_china_third_regist_layout);
        // On the Google channel the third-party row is INVISIBLE, which keeps its space; on other
        // channels it is shown.
        if(ChannelUtils.isGoogleChannel()){
            chinaThirdLayout.setVisibility(View.INVISIBLE);
        } else {
            chinaThirdLayout.setVisibility(View.VISIBLE);
        }
        weChatLayout = (LinearLayout) getView().findViewById(R.id.ll_login_wei_chat);
        qqLayout = (LinearLayout) getView().findViewById(R.id.ll_login_qq);
        countryFlag = (ImageView) getView().findViewById(R.id.id_register_country_img);
        countryFlag.setOnClickListener(this);
        countryCodeView = (TextView) getView().findViewById(R.id.id_register_country_tv);
        countryCodeView.setOnClickListener(this);
        // The default country is set before the watchers and click handlers are attached, so the
        // tag is filled before any tap.
        setDefaultCountry();
        addTextWatchers();
        passwordToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                        togglePasswordVisibility(buttonView, isChecked)
        );
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        signInView.setOnClickListener(this);
        servicePolicyView.setOnClickListener(this);
        weChatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 密码可见
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD); // 密码隐藏
        }
        // Puts the cursor at the end after the input type change. For example, with "pass99" the
        // selection goes to index 6.
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    /**
     * There is one watcher per field. Each recomputes its own flag, and the button is at 0.6 alpha
     * while any of phone, code or password is empty, and at full alpha only when all three have
     * text. For example, with phone and password filled but the code empty, the button stays at
     * 0.6. The button stays clickable either way.
     */
    private void addTextWatchers(){
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneValid = TextUtils.isEmpty(phoneInput.getText().toString().trim());
                if (phoneValid || passwordValid || codeValid) {
                    confirmButton.setAlpha(0.6f);
                } else {
                    confirmButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeValid = TextUtils.isEmpty(codeInput.getText().toString().trim());
                if (phoneValid || passwordValid || codeValid) {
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
                if (phoneValid || passwordValid || codeValid) {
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

    @Override
    public void onClick(View v) {
        // All three fields are read and trimmed on every click, whichever view was tapped.
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.id_register_country_img:
            case R.id.id_register_country_tv:
                // Opens the picker as a child dialog. A chosen country updates the flag, the text
                // and the tag through showCountry.
                CountryPickerDialog.newInstance(null, country -> showCountry(country)).show(getChildFragmentManager(), "country");
                break;
            case R.id.ll_login_qq:
                // The dialog is closed here if QQ is missing; otherwise the listener's onError or
                // onCancel closes it, as does onComplete without a network connection.
                showLoading();
                loginType = "tencent";
                qqListener = new PhoneQqLoginListener();

                if (TencentAuthManager.getInstance().isQQInstalled(getContext())) {
                    TencentAuthManager.getInstance().getTencent().login(this, "all", qqListener);
                } else {
                    Toast.makeText(activity, getString(R.string.installQQ), Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
                break;
            case R.id.ll_login_wei_chat:
                showLoading();
                // If login returns false, the dialog is closed at once; if it returns true, it
                // stays open.
                if(!WeChatLoginManager.getInstance().login(activity))
                    hideLoading();
                break;
            case R.id.privacy_policy:
                // The page address gets a type parameter from StringUtils.getUrlParam.
                AppUtils.openUrl(getContext(), "https://reader.example/privacy?type=" + StringUtils.getUrlParam(activity));
                break;
            case R.id.register_fragment_confirm_register:
                KeyboardUtils.hideKeyboard(passwordInput);
                // validateRegister checks all three values, but only the dialing code, phone and
                // code go to startRegister. The password is sent later by submitRegistration.
                if (LoginValidator.validateRegister(getContext(), phone, code, password)) {
                    presenter.startRegister((String) countryCodeView.getTag(), phone, code);
                }
                break;
            case R.id.register_fragment_count_time:
                // 获取验证码并开始倒计时
                if (LoginValidator.validatePhone(getContext(), phone)) {
                    // The countdown starts before the code is requested, and only for a phone
                    // number that passes validatePhone. An invalid number neither starts the
                    // countdown nor calls startLogin.
                    codeButton.startCountdown();
                    presenter.startLogin((String) countryCodeView.getTag(), phone);
                }
                break;

            case R.id.register_signIn_tv:
                Intent intent = new Intent(activity, LoginActivity.class);
                // Passes the guidance flag on to the login screen. The cast requires the host
                // activity to be a RegisterActivity.
                intent.putExtra("guidancetoregister", ((RegisterActivity)activity).isFromGuidance());
                startActivity(intent);
                // Finishing this activity keeps back navigation on the login screen from returning
                // here.
                if(activity != null) activity.finish();
                break;
            case R.id.service_policy:
                AppUtils.openUrl(getContext(), "https://reader.example/terms?type=" + StringUtils.getUrlParam(activity));
                break;

        }
    }

    /**
     * A flag id of 0 clears the image instead of loading a resource. For example, code 44 shows
     * "+44" and stores the tag "44", without the plus sign.
     */
    private void showCountry(Country country) {
        if (country.flag != 0) {
            countryFlag.setImageResource(country.flag);
        } else {
            countryFlag.setImageBitmap(null);
        }
        countryCodeView.setText("+" + country.code);
        countryCodeView.setTag(String.valueOf(country.code));
    }

    /**
     * Does nothing once the fragment is detached. Otherwise submitRegistration runs on the UI
     * thread, because it reads views and sets field errors.
     */
    @Override
    public void onRegisterRequested() {
        if (isAdded()) {
            activity.runOnUiThread(() -> {
                submitRegistration();
            });
        }
    }

    /**
     * Reads phone and password again rather than reusing the click's values, so edits made between
     * the two steps are sent. The analytics event goes out first, on every call.
     */
    private void submitRegistration() {
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        AnalyticsTracker.getInstance().sendEvent(RegisterPhoneFragment.class, "17PDF_Onboarding", "17PDF_BtnClick", "17PDF_NonMember_SignUp_Telphone_gav3v01");
        // Becomes true if any field is empty. Both checks run before the decision, so an empty
        // phone and an empty password each get an error at once, and register is called only when
        // neither is empty.
        boolean verify = false;
        if (TextUtils.isEmpty(phone)) {
            verify = true;
            phoneInput.setError(getString(R.string.register_hint_phone_not_empty));
        }
        if (TextUtils.isEmpty(password)) {
            verify = true;
            passwordInput.setError(getString(R.string.register_new_psd_not_empty));
        }
        if (!verify) {
            presenter.register(phone, password);
        }
    }

    /**
     * Does nothing without an activity. Otherwise it opens home, finishes this screen and posts
     * "refreshCloud" and "login_success", each with true.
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

    /**
     * Passes the QQ login result to Tencent together with the current qqListener.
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
     * Always null; the QQ open id is kept only on the Tencent instance.
     */
    public String getOpenId(){return null;}

    /**
     * Handles the QQ login outcome: success passes the login to the presenter, while error and
     * cancel only close the dialog.
     */
    private class PhoneQqLoginListener implements IUiListener {

        public PhoneQqLoginListener() {
        }

        /**
         * Updates the shared Tencent instance only when token, expiry and open id are all
         * non-empty. A missing key throws in getString before any write, and the message is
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
            // Casts the response to JSONObject and reads the token again into the fragment field
            // that getAccessToken returns.
            saveQqToken((JSONObject)response);
            try {
                accessToken = ((JSONObject)response).getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With a network connection, the presenter continues the login and the dialog stays
            // open; without one, the dialog is closed.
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
    // 设置默认国家（中国或美国）
    private void setDefaultCountry() {
        // A Chinese locale gets +86 and any other locale gets +1. The tag holds the digits without
        // the plus sign, in the same form showCountry stores.
        boolean cn = DeviceInfoHelper.isChineseLocale();
        if (cn) {
            countryFlag.setImageResource(R.drawable.flag_cn);
            countryCodeView.setText("+86");
            countryCodeView.setTag(String.valueOf(86));
        } else {
            countryFlag.setImageResource(R.drawable.flag_us);
            countryCodeView.setText("+1");
            countryCodeView.setTag(String.valueOf(1));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and releases Country before super.onDestroy.
        EventBusHelper.getInstance().unregister(this);
        Country.release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events with no tag are dropped. Others go to the presenter only if it exists.
        if (event == null || TextUtils.isEmpty(event.getTag())) {
            return;
        }
        if(presenter != null) {
            presenter.onMessageEvent(event);
        }
    }

}
