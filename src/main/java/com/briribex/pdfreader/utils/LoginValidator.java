/*
 * Form checks for the register, reset-password, email-login, email and phone screens. Each method
 * tests its fields in a fixed order, shows a toast for the first failure and returns false. It
 * returns true only when all checks pass. Most of them test the network last, against the
 * application context rather than the caller's, while checkNetwork uses the context passed in.
 */
package com.briribex.pdfreader.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;

import briribex.kmdatacenter.util.NetworkUtils;

/**
 * description:校验登录，注册，找回密码界面数据是否符合要求
 */

public class LoginValidator {

    /**
     * Order: phone empty, code empty, password empty, password shorter than 6, then no network.
     * The phone is only tested for emptiness, not for format.
     */
    public static boolean validateRegister(Context context, String phone, String yzCode, String password) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, R.string.register_hint_phone_not_empty);
            return false;
        } else if (TextUtils.isEmpty(yzCode)) {
            ToastUtils.showToast(context, R.string.register_yzcode_not_empty);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(context, R.string.register_new_psd_not_empty);
            return false;
        } else if (password.length() < 6) {
            ToastUtils.showToast(context, R.string.register_psd_not_less_six);
            return false;
        } else if (!NetworkUtils.isNetworkAvailable(MyApplication.getAppContext())) {
            ToastUtils.showToast(context, R.string.login_check_net);
            return false;
        }
        return true;
    }

    /**
     * Same order as validateRegister without the verification code check.
     */
    public static boolean validateResetPassword(Context context, String phone, String newPsw) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, R.string.register_hint_phone_not_empty);
            return false;
        } else if (TextUtils.isEmpty(newPsw)) {
            ToastUtils.showToast(context, R.string.register_new_psd_not_empty);
            return false;
        } else if (newPsw.length() < 6) {
            ToastUtils.showToast(context, R.string.register_psd_not_less_six);
            return false;
        } else if (!NetworkUtils.isNetworkAvailable(MyApplication.getAppContext())) {
            ToastUtils.showToast(context, R.string.login_check_net);
            return false;
        }
        return true;
    }

    public static boolean checkNetwork(Context context) {
        // 请求登陆前检查网络
        if (NetworkUtils.isNetworkAvailable(context)) {
            return true;
        } else {
            ToastUtils.showToast(context, R.string.login_check_net);
            return false;
        }
    }

    /**
     * There is no emptiness check on the password. A null password throws NullPointerException at
     * length(), and an empty one fails the six-character rule.
     */
    public static boolean validateEmailLogin(Context context, String email, String password) {
        // 检查邮箱和密码长度字符
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(context, R.string.email_find_fail_email_not_null);
            return false;
        } else if (!StringUtils.isEmail(email)) {
            ToastUtils.showToast(context, R.string.email_find_fail_email_format_error);
            return false;
        } else if (password.length() < 6) {
            ToastUtils.showToast(context, R.string.register_psd_not_less_six);
            return false;
        } else if (!NetworkUtils.isNetworkAvailable(MyApplication.getAppContext())) { // 检查网络
            ToastUtils.showToast(context, R.string.login_check_net);
            return false;
        }
        return true;
    }

    /**
     * Format is judged by StringUtils.isEmail, and the network is checked after that.
     */
    public static boolean validateEmail(Context context, CharSequence email) {
        // 检查邮箱
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(context, R.string.email_find_fail_email_not_null);
            return false;
        } else if (!StringUtils.isEmail(email)) {
            ToastUtils.showToast(context, R.string.email_find_fail_email_format_error);
            return false;
        } else if (!NetworkUtils.isNetworkAvailable(MyApplication.getAppContext())) { // 检查网络
            ToastUtils.showToast(context, R.string.login_check_net);
            return false;
        }
        return true;
    }

    /**
     * Unlike the other validators, this one checks the network before the number's format. An
     * offline user with a malformed number therefore sees the network toast. Format is judged by
     * StringUtils.isPhone.
     */
    public static boolean validatePhone(Context context, String phone) {
        // 检查手机号
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, R.string.register_hint_phone_not_empty);
            return false;
        } else if (!NetworkUtils.isNetworkAvailable(MyApplication.getAppContext())) { // 检查网络
            ToastUtils.showToast(context, R.string.login_check_net);
            return false;
        } else {
            if (StringUtils.isPhone(phone)) return true;
            else {
                ToastUtils.showToast(context, R.string.register_hint_phone_not_error);
                return false;
            }
        }
    }
}
