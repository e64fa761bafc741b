/*
 * Resets a password by phone number. The user picks a country code, enters a phone number,
 * requests a verification code, then enters the code and a new password. Clicks are validated
 * through LoginValidator and passed to a ResetPasswordPresenter. The presenter answers through the
 * LoadingContract.View2 callbacks. The dialling code lives as a string in countryText's tag, is
 * set at start-up or by the picker, and is read by both requests. Confirming is two-step:
 * resetPasswordWithCode sends the phone and code, and a later showError callback sends the phone
 * with the new password.
 */
package com.briribex.pdfreader.screen.datacloud.view.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.countrypick.Country;
import com.briribex.pdfreader.screen.countrypick.CountryPickerDialog;
import com.briribex.pdfreader.screen.datacloud.contract.LoadingContract;
import com.briribex.pdfreader.screen.datacloud.presenter.ResetPasswordPresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.SendEmailActivity;
import com.briribex.pdfreader.utils.LoginValidator;
import com.briribex.pdfreader.widget.VerifyCodeButton;
import com.trello.rxlifecycle2.LifecycleTransformer;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;

/**
 * @apiNote 通过手机重置密码
 */

public class PhoneResetPasswordFragment extends MvpFragment implements View.OnClickListener, LoadingContract.View2 {
    private EditText phoneEdit, yzCodeEdit, newPsdEdit;
    private VerifyCodeButton countButton;
    private ToggleButton showPsdToggle;
    private Button confirmButton;
    /**
     * Set by the three TextWatchers and used only to dim the confirm button. The flags start
     * false, so a field not yet edited counts as filled. For example, typing only a phone number
     * gives alpha 1.0.
     */
    private boolean phoneEmpty, passwordEmpty, codeEmpty;
    private TextView emailFindText;
    private ImageView countryImage;
    private TextView countryText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_reset;
    }

    @Override
    protected BasePresenter loadDataIfVisible() {
        return newPresenter();
    }

    /**
     * Protected so a subclass can supply a different presenter. onClick and showError cast the
     * base presenter field to ResetPasswordPresenter.
     */
    protected ResetPasswordPresenter newPresenter() {
        return new ResetPasswordPresenter();
    }

    @Override
    public void initView() {
        phoneEdit = getView().findViewById(R.id.phone_reset_fragment_phone);
        yzCodeEdit = getView().findViewById(R.id.phone_reset_fragment_yz_code);
        countButton = getView().findViewById(R.id.register_fragment_count_time);
        newPsdEdit = getView().findViewById(R.id.phone_reset_fragment_new_psd);
        showPsdToggle = getView().findViewById(R.id.phone_reset_fragment_tb_show);
        confirmButton = getView().findViewById(R.id.phone_reset_fragment_confirm);
        emailFindText = (TextView) getView().findViewById(R.id.phone_email_find);
        countryImage = getView().findViewById(R.id.id_register_country_img);
        countryImage.setOnClickListener(this);
        countryText = (TextView) getView().findViewById(R.id.id_register_country_tv);
        countryText.setOnClickListener(this);
        // Runs before any click listener is set, so the tag read by onClick already holds a code.
        initDefaultCountry();

        // 添加TextWatcher
        addTextWatchers();
        showPsdToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordVisibilityChanged(buttonView, isChecked));
        countButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        emailFindText.setOnClickListener(this);
    }

    /**
     * Shows the password when the toggle is checked and masks it when unchecked.
     */
    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {                    //设置EditText的密码为可见的
            newPsdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {//设置密码为隐藏的
            newPsdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the caret. This puts it back after the last character,
        // for example at index 5 for "abc12".
        newPsdEdit.setSelection(newPsdEdit.getText().toString().length());
    }

    private void addTextWatchers() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher refreshes only its own flag, then recomputes the button alpha from
                // all three flags. Alpha 1.0 means all are non-blank after trim, and 0.6
                // otherwise. The alpha is purely visual: clicks still run the validator.
                phoneEmpty = TextUtils.isEmpty(phoneEdit.getText().toString().trim());
                if (!phoneEmpty && !passwordEmpty && !codeEmpty) {
                    confirmButton.setAlpha(1.0f);
                } else {
                    confirmButton.setAlpha(0.6f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        yzCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeEmpty = TextUtils.isEmpty(yzCodeEdit.getText().toString().trim());
                if (!phoneEmpty && !passwordEmpty && !codeEmpty) {
                    confirmButton.setAlpha(1.0f);
                } else {
                    confirmButton.setAlpha(0.6f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        newPsdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEmpty = TextUtils.isEmpty(newPsdEdit.getText().toString().trim());
                if (!phoneEmpty && !passwordEmpty && !codeEmpty) {
                    confirmButton.setAlpha(1.0f);
                } else {
                    confirmButton.setAlpha(0.6f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows a progress dialog with the loading string; onRefresh dismisses it.
     */
    @Override
    public void showLoading() {
        showDialog(R.string.loading);
    }

    @Override
    public void onRefresh() {
        dismissDialog();
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    public void hideLoading() {
        // The null check covers a callback that arrives after the fragment has been detached from
        // its activity.
        if (getActivity() != null) {
            // 结束当前页面
            getActivity().finish();
        }
    }

    @Override
    public void showError() {
        String phone = phoneEdit.getText().toString().trim();
        String password = newPsdEdit.getText().toString().trim();
        String code = yzCodeEdit.getText().toString().trim();
        boolean emptyCheck = false;

        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setError(getString(R.string.register_hint_phone_not_empty));
            emptyCheck = true;
        }

        if (TextUtils.isEmpty(password)) {
            newPsdEdit.setError(getString(R.string.register_new_psd_not_empty));
            emptyCheck = true;
        }

        // resetPassword is sent only when neither the phone nor the password is blank.
        if (!emptyCheck) {
            ((ResetPasswordPresenter) presenter).resetPassword(phone, password);
        }
    }

    @Override
    public void onClick(View v) {
        // All fields are trimmed before validation or sending, so " 123 " goes out as "123".
        String phone = phoneEdit.getText().toString().trim();
        String password = newPsdEdit.getText().toString().trim();
        String code = yzCodeEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.id_register_country_img:
            case R.id.id_register_country_tv:
                // The picker's callback goes to showCountry, which updates the flag, the label and
                // the tag together.
                CountryPickerDialog.newInstance(null, country -> showCountry(country))
                        .show(getChildFragmentManager(), "country");
                break;
            case R.id.phone_reset_fragment_confirm:
                // Checks the phone, code and password. The request itself carries only the country
                // code, phone and code; the password follows later from showError.
                if (LoginValidator.validateRegister(getContext(), phone, code, password)) {
                    ((ResetPasswordPresenter) presenter).resetPasswordWithCode((String) countryText.getTag(), phone, code);
                }
                break;

            case R.id.register_fragment_count_time:// 获取验证码
                if (LoginValidator.validatePhone(getContext(), phone)) {// 手机号码验证成功
                    // The countdown starts before the request is made, once validatePhone has
                    // passed.
                    countButton.startCountdown();
                    ((ResetPasswordPresenter) presenter).sendResetEmail((String) countryText.getTag(), phone);
                }
                break;
            case R.id.phone_email_find:
                // Switches to the email-based recovery screen without closing this fragment.
                Intent intent = new Intent(getActivity(), SendEmailActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showCountry(Country country) {
        // A flag of 0 means no drawable is available, so the image is cleared instead.
        if (country.flag != 0) {
            countryImage.setImageResource(country.flag);
        } else {
            countryImage.setImageBitmap(null);
        }
        // The label carries a plus sign and the tag holds the bare number; for example, code 44
        // gives "+44" and "44".
        countryText.setText("+" + country.code);
        countryText.setTag(String.valueOf(country.code));

    }

    @Override
    public void onDestroy() {
        // Country.release runs before the base class tears the fragment down.
        Country.release();
        super.onDestroy();
    }

    /**
     * 初始化国家和区号
     */
    private void initDefaultCountry() {
        // A Chinese locale defaults to +86 (tag "86"); any other locale defaults to +1 (tag "1").
        if (DeviceInfoHelper.isChineseLocale()) {
            countryImage.setImageResource(R.drawable.flag_cn);
            countryText.setText("+86");
            countryText.setTag(String.valueOf(86));
        } else {// 否则默认设置为 美国
            countryImage.setImageResource(R.drawable.flag_us);
            countryText.setText("+1");
            countryText.setTag(String.valueOf(1));
        }
    }
}
