/*
 * Handles password reset for the view. resetPassword calls the reset repository directly, while
 * the emailed-code flow goes through an SmsCodeManager made in initData. initData must run before
 * sendResetEmail, resetPasswordWithCode and detachView, since all three use that manager.
 */
package com.briribex.pdfreader.screen.datacloud.presenter;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.datacloud.contract.LoadingContract;
import com.briribex.pdfreader.screen.datacloud.controller.SmsCodeManager;
import com.briribex.pdfreader.utils.ToastUtils;

import io.reactivex.disposables.Disposable;

import briribex.kmdatacenter.action.ResetPasswordRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.response.ResetPasswordResponse;

public class ResetPasswordPresenter extends BasePresenter<LoadingContract.View2> {


    /**
     * Made and registered in initData; its onCodeVerified hook shows the view's error state while
     * attached.
     */
    SmsCodeManager resetModel;

    @Override
    public void initData() {
        resetModel = new SmsCodeManager() {
            @Override
            public void onCodeVerified() {
                if (isViewAttached()) {
                    getView().showError();
                }

            }
        };
        resetModel.register();
    }

    /**
     * Description 修改密码
     */
    public void resetPassword(String account, String newpassword) {
        if (!isViewAttached()) {
            return;
        }
        ResetPasswordRepository resetPasswordRepository = ResetPasswordRepository.getInstance(MyApplication.getInstance());
        // The attach check above covers onSubscribe, which calls getView() with no check of its
        // own to show loading.
        resetPasswordRepository.resetPassword(account, newpassword).compose(getView().bindLifecycle()).doOnSubscribe(disposable -> onSubscribe(disposable)).subscribe(new BaseResponseSubscriber<BaseResponse<ResetPasswordResponse>>(mContext) {

            @Override
            protected void onSuccess(BaseResponse<ResetPasswordResponse> resetPasswordResponseBaseResponse) {
                // Any 2xx code counts: "201" gives 201 / 100 = 2. A non-numeric code makes
                // parseInt throw. Other codes show nothing here; a 2xx with null data shows the
                // fail toast, and hideLoading runs only on a 2xx with data.
                if (Integer.parseInt(resetPasswordResponseBaseResponse.getCode()) / 100 == 2) {
                    ResetPasswordResponse result = resetPasswordResponseBaseResponse.getData();
                    if (result != null) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                        ToastUtils.show(ResetPasswordPresenter.this.mContext, R.string.reset_password_success);
                    } else {
                        ToastUtils.show(ResetPasswordPresenter.this.mContext, R.string.reset_password_fail);
                    }

                }
            }


            @Override
            protected void markFinished() {
                // The view is asked to refresh here whatever the response was.
                super.markFinished();
                if(isViewAttached()){
                    getView().onRefresh();
                }
            }
        });
    }

    /**
     * Declared to throw so it fits the doOnSubscribe consumer.
     */
    private void onSubscribe(Disposable doOnSubscribe) throws Exception {
        getView().showLoading();
    }

    public void sendResetEmail(String email, String redirectUri) {
        resetModel.requestVerificationCode(email, redirectUri);
    }

    public void resetPasswordWithCode(String email, String code, String newPassword) {
        resetModel.submitVerificationCode(email, code, newPassword);
    }


    @Override
    public void detachView() {
        super.detachView();
        // Unregistering after the base detach pairs with the register call in initData.
        resetModel.unregister();
    }
}
