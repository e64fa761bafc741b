/*
 * Account actions for the settings screen: logout and avatar upload. Logout calls the server and,
 * on a 2xx code, clears stored user data, refreshes the cloud view and restarts the home activity.
 * Avatar upload has two steps: fetch an upload token for the logged-in member, then upload the
 * file with that token, storing the new avatar URL and closing the screen on success. The view
 * shows a loading dialog for the upload, and showNameDialog is what the code calls to close it.
 */
package com.briribex.pdfreader.screen.person.presenter;

import android.content.Context;
import android.content.Intent;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.person.profile.AccountSettingPresenter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import briribex.kmdatacenter.action.LogoutRepository;
import briribex.kmdatacenter.action.UpTokenRepository;
import briribex.kmdatacenter.action.UploadUserImageRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.api.request.ProgressSubscriber;
import briribex.kmdatacenter.bean.response.GetUpTokenResponse;
import briribex.kmdatacenter.bean.response.UploadUserImageResponse;
import briribex.kmdatacenter.util.NetworkUtils;

public class AccountPresenter {
    private AccountSettingPresenter view;

    public AccountPresenter(AccountSettingPresenter view) {
        this.view = view;
    }

    public void logout(Context context) {

        LogoutRepository.getInstance().logout(context, AppPrefs.getLoginToken())
                .compose(view.bindLifecycle())
                .subscribe(new GuardedSubscriber<BaseResponse>() {
                    @Override
                    public void onItem(BaseResponse baseResponse) {
                        // Success is judged by the hundreds digit of the code: "200" or "204"
                        // gives 2 and logs out locally, "401" gives 4 and does nothing, and a
                        // non-numeric code makes parseInt throw.
                        if (Integer.parseInt(baseResponse.getCode()) / 100 == 2) {
                            ToastUtils.show(context, context.getString(R.string.cloudInfo_logout_ok));
                            AppPrefs.clearUserData();
                            view.postRefreshCloud();
                            Intent intent = new Intent(context, MainHomeActivity.class);
                            // CLEAR_TOP removes activities above an existing home activity, and
                            // NEW_TASK lets startActivity work when the context is not an
                            // activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    }
                });

    }


    public void requestUploadToken(final Context context, final File file) {

        // The subscribeOn nearest the source, the main thread, sets where the token request is
        // subscribed and where showLoading runs; the later io one only moves the subscription up
        // to that point. The filter drops null responses and any response that arrives while the
        // network is down.
        UpTokenRepository.getInstance().getUpToken(context, AppPrefs.getLoginToken(), AppPrefs.getMemberBean().getId())
                .doOnSubscribe((disposable) -> showLoading(disposable))
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter((baseResponse) -> isNetworkAvailableAndValid(context, baseResponse))
                .compose(view.bindLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribe(new GuardedSubscriber<BaseResponse<GetUpTokenResponse>>() {
                    // Set once the upload has started, so markCompleted knows that the upload
                    // callbacks now handle closing the loading dialog.
                    private boolean uploading;

                    @Override
                    public void onItem(BaseResponse<GetUpTokenResponse> getUpTokenResponseBaseResponse) {

                        if (Integer.parseInt(getUpTokenResponseBaseResponse.getCode()) / 100 == 2) {
                            String uptoken = getUpTokenResponseBaseResponse.getData().getRelationships().getUptoken().getData().getAttributes().getToken();
                            uploadFile(context, AppPrefs.getLoginToken(), uptoken, file);
                            uploading = true;
                        }
                    }

                    // No network, an error or a refused token ends here without an upload, so the
                    // loading dialog is closed.
                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        if (!uploading) {
                            view.showNameDialog();
                        }
                    }

                });
    }

    private void showLoading(Disposable disposable) throws Exception {
        view.showAvatarDialog();
    }

    private static boolean isNetworkAvailableAndValid(Context context, BaseResponse baseResponse) throws Exception {
        return NetworkUtils.isNetworkAvailable(context) && baseResponse != null;
    }


    private void uploadFile(final Context context, String logintoken, String uptoken, File file) {

        // drop the 7-character prefix of the login token
        String token = logintoken.substring(7).trim();
        UploadUserImageRepository.getInstance().uploadUserImage(context, token, uptoken, file, new ProgressSubscriber<UploadUserImageResponse>() {
            @Override
            public void onResult(UploadUserImageResponse uploadUserImageResponse) {
                if (uploadUserImageResponse != null) {
                    // The new avatar's JPG URL is saved to preferences before the loading dialog
                    // closes and the screen finishes; a null result leaves both open.
                    PrefsHelper.getInstance().putString2(context, "newUrl", "newUrl", uploadUserImageResponse.getAttributes().getAvatar_urls().getJpg());
                    view.showNameDialog();
                    view.close();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the loading dialog closes but the screen stays open, and the error
                // message is shown as a toast.
                ToastUtils.show(context, error.getMessage());
                view.showNameDialog();
            }

            @Override
            public void onProgress(int loadedBytes, long totalBytes) {

            }
        });
    }
}
