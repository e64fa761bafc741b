/*
 * Drives the account settings screen: initData creates an AccountPresenter from this presenter,
 * and the AccountSettingActivity is reached only through getView after an isViewAttached check.
 * Logout is gated on network availability, a cloud refresh is broadcast on the event bus, and
 * finishWithResult packs the avatar path and user name into the activity result before starting an
 * upload through the model. initData must run before syncWithNetwork or finishWithResult, because
 * both use the model it creates.
 */
package com.briribex.pdfreader.screen.person.profile;

import android.content.Intent;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.person.presenter.AccountPresenter;
import com.briribex.pdfreader.screen.person.view.AccountSettingActivity;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.File;

import briribex.kmdatacenter.util.NetworkUtils;

public class AccountSettingPresenter extends BasePresenter<AccountSettingActivity> {

    AccountPresenter model;

    @Override
    public void initData() {
        model = new AccountPresenter(this);
    }

    /**
     * Returns a transformer that ends a stream when the activity is destroyed, or null when no
     * view is attached, so callers can use it only while the view is present.
     */
    public <T> LifecycleTransformer<T> bindLifecycle() {
        if (isViewAttached()) {
            return getView().bindToDestroy();
        } else {
            return null;
        }
    }

    public void syncWithNetwork(){
        // Without a connection the logout call is skipped and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            model.logout(mContext);
        } else {
            ToastUtils.showToast(mContext, mContext.getString(R.string.NetWork_is_turn_on));
        }
    }

    public void postRefreshCloud(){
        // Posts an event keyed "refreshCloud" carrying false on the shared event bus.
        EventBusHelper.getInstance().post(new MessageEvent<>("refreshCloud", false));
    }

    /**
     * Sets the activity result from the chosen avatar path and user name,
     * uploading the avatar file when one was chosen.
     */
    public void finishWithResult(boolean isNameDialog, String currentImageUrl,
                                 String currentUserName, boolean isAvatarDialog) {

        if(!isViewAttached()) {
            return;
        }

        // The four checks below are independent; a combination matching none of them, such as both
        // flags false with a non-null image, sets no result and leaves the activity open.
        if (isAvatarDialog && !isNameDialog && currentImageUrl == null) {
            getView().finish();
        }

        // Name dialog with a chosen image: returns path and name with result code -1 (RESULT_OK)
        // and starts the upload, but does not finish the activity here.
        if (!isAvatarDialog && isNameDialog && currentImageUrl != null) {
            Intent intent = new Intent();
            intent.putExtra("filePath",currentImageUrl);
            intent.putExtra("username",currentUserName);
            getView().setResult(-1, intent);
            model.requestUploadToken(mContext, new File(currentImageUrl));
        }

        if (!isAvatarDialog && !isNameDialog && currentImageUrl == null) {
            Intent intent = new Intent();
            // An empty name falls back to the stored member's name when one is saved; a null name
            // is passed through unchanged.
            intent.putExtra("username",
                    "".equals(currentUserName) && AppPrefs.getMemberBean() != null
                            ? AppPrefs.getMemberBean().getName() : currentUserName);
            getView().setResult(-1, intent);
            getView().finish();
        }

        if (isAvatarDialog && isNameDialog && currentImageUrl!=null) {
            Intent intent = new Intent();
            intent.putExtra("filePath",currentImageUrl);
            // With both dialogs the name comes from the stored member rather than from the
            // argument.
            intent.putExtra("username",AppPrefs.getMemberBean().getName());
            getView().setResult(-1, intent);
            model.requestUploadToken(mContext, new File(currentImageUrl));
        }
    }

    public void showNameDialog(){
        if(isViewAttached()) {
            getView().hideUploading();
        }
    }

    public void showAvatarDialog() {
        if(isViewAttached()) {
            getView().showUploading();
        }
    }

    public void close() {
        if(isViewAttached()) {
            getView().finish();
        }
    }

}
