/*
 * Declares a view that supplies phone number, password and verification code input. It reacts to
 * submit and resend-code actions, shows loading or an error, and provides an RxLifecycle
 * transformer.
 */
package com.briribex.pdfreader.screen.datacloud.contract;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.trello.rxlifecycle2.LifecycleTransformer;

public interface SharedFileContract {

    interface View2 extends MvpView {

        void showLoading();

        <T> LifecycleTransformer<T> bindLifecycle();

        void showError();

        void onSubmit();

        String getPhoneNumber();

        String getPassword();

        String getVerificationCode();

        void onResendCode();
    }
}
