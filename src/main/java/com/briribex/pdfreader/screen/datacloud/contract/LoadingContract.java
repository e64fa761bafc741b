/*
 * Declares a view that can show and hide a loading state, show an error, react to a refresh, and
 * supply an RxLifecycle transformer.
 */
package com.briribex.pdfreader.screen.datacloud.contract;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.trello.rxlifecycle2.LifecycleTransformer;

public interface LoadingContract {

    interface View2 extends MvpView {

        void showLoading();

        void hideLoading();

        void showError();

        void onRefresh();

        <T> LifecycleTransformer<T> bindLifecycle();
    }
}
