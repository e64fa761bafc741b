/*
 * Pairs the view calls that CloudFileLoader makes (loading indicator, folder display and lifecycle
 * binding for its streams) with the callback that receives each successfully loaded page.
 */
package com.briribex.pdfreader.screen.home.contract;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.trello.rxlifecycle2.LifecycleTransformer;

import briribex.kmdatacenter.bean.response.CloudFilesResponse;

public interface CloudFilesContract {

    interface CloudFilesPresenter extends MvpView {
        void showFolder(String folder);

        void showLoading();

        void hideLoading();

        <T> LifecycleTransformer<T> bindLifecycle();
    }

    interface CloudFilesCallback {
        void onFilesLoaded(CloudFilesResponse response);
    }

}
