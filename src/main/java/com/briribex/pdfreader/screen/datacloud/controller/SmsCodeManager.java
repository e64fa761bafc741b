/*
 * Wraps an SMS verification SDK. The constructor initialises it and builds one event handler;
 * register and unregister attach and detach that handler, and the two request methods send a code
 * or submit one for checking. Results arrive in afterEvent. A success with event 3 calls the
 * subclass's onCodeVerified and shows a toast, a success with event 2 only shows a toast, and
 * failures are read as JSON error details and mapped to toasts. Call register before the requests
 * and unregister when done, so that events reach this handler.
 */
package com.briribex.pdfreader.screen.datacloud.controller;

import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.utils.ToastUtils;
import com.mob.MobSDK;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SmsCodeManager {

    /**
     * Single handler built in the constructor; register and unregister pass this same instance to
     * the SDK.
     */
    EventHandler eventHandler;

    public SmsCodeManager() {
        MobSDK.init(MyApplication.getAppContext());
        createEventHandler();
    }

    public void createEventHandler() {
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A result of -1 takes the success branch; any other value treats data as a
                // Throwable.
                if (result == -1) {
                    if (event == 3) {
                        onCodeVerified();
                        ToastUtils.showToast(MyApplication.getAppContext(), R.string.submit_code_success);
                    } else if (event == 2) {
                        ToastUtils.showToast(MyApplication.getAppContext(), R.string.receive_code_success);
                    }
                } else {
                    Throwable throwable = (Throwable) data;
                    // Without a message there is nothing to parse, so the failure is dropped
                    // without a toast.
                    if (throwable == null || (throwable!=null&&TextUtils.isEmpty(throwable.getMessage()))) return;
                    throwable.printStackTrace();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(throwable.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A message that is not valid JSON leaves jsonObject null and ends handling
                    // here.
                    if (jsonObject == null) return;
                    try {
                        String detail = jsonObject.optString("detail");
                        int status = jsonObject.optInt("status");
                        // Only a positive status with a non-empty detail is mapped; statuses other
                        // than 603, 467, 468 and 477 show no toast.
                        if (status > 0 && !TextUtils.isEmpty(detail)) {
                            if (status == 603) {//手機號碼不正確
                                ToastUtils.showToast(MyApplication.getAppContext(), R.string.input_right_phone);
                            } else if (status == 467) {
                                ToastUtils.showToast(MyApplication.getAppContext(), R.string.code_again);
                            } else if (status == 468) {
                                ToastUtils.showToast(MyApplication.getAppContext(), R.string.code_dimiss);
                            } else if (status == 477) {
                                ToastUtils.showToast(MyApplication.getAppContext(), R.string.code_limit);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public void requestVerificationCode(String countryNum, String phoneNum) {
        SMSSDK.getVerificationCode(countryNum, phoneNum);
    }

    public void submitVerificationCode(String countryNum, String phoneNum, String code) {
        SMSSDK.submitVerificationCode(countryNum, phoneNum, code);
    }

    public void register() {
        SMSSDK.registerEventHandler(eventHandler);
    }

    public void unregister() {
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    /**
     * Called from afterEvent for a success result with event 3, before the success toast is shown.
     */
    public abstract void onCodeVerified();
}
