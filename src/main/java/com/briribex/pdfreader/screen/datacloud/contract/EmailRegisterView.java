/*
 * View contract for email registration: it reports a register request and a successful login.
 */
package com.briribex.pdfreader.screen.datacloud.contract;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;

public interface EmailRegisterView extends MvpView {
    void onRegisterRequested();

    void onLoginSuccess();
}
