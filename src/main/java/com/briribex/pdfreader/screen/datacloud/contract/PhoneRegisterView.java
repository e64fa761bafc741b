/*
 * View contract for phone registration that exposes only a callback for a successful login.
 */
package com.briribex.pdfreader.screen.datacloud.contract;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;

public interface PhoneRegisterView extends MvpView {
    void onLoginSuccess();
}
