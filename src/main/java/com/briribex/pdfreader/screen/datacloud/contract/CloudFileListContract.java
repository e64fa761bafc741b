/*
 * Declares the two interfaces that CloudFilePresenter talks to. View2 receives loading, refresh
 * and path updates and supplies the host activity and an RxLifecycle transformer. Callback
 * receives the parsed results of a file listing and of a share-link request.
 */
package com.briribex.pdfreader.screen.datacloud.contract;

import android.app.Activity;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.trello.rxlifecycle2.LifecycleTransformer;

import briribex.kmdatacenter.bean.response.CloudFilesResponse;
import briribex.kmdatacenter.bean.response.ShareCloudFileResponse;

public interface CloudFileListContract {

    interface View2 extends MvpView {

        void showFiles(CloudFilesResponse resp);

        void setCurrentPage(int currentPage);

        void setCurrentPath(String path);

        /**
         * CloudFilePresenter.showShareDialog uses this activity to start the share chooser.
         */
        Activity getActivity2();

        void setPathAndPage(String path, int currentPage);

        void setRefreshing(boolean isRefreshing);

        void showLoading();

        void hideLoading();

        <T> LifecycleTransformer<T> bindLifecycle();
    }

    /**
     * CloudFilePresenter calls these only when the first comma-separated part of the response code
     * is "0".
     */
    interface Callback {

        void onFilesLoaded(CloudFilesResponse cloudFilesBeans);

        void onShareLinkCreated(ShareCloudFileResponse shareCloudFileResponse);
    }
}
