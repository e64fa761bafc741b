/*
 * Sends a password reset for an account as an Rx chain. The API client comes from
 * RetrofitClient.observeApi, the request body holds only the account and the new password, and the
 * schedulers transformer is applied. There is no token check here, so the request is built for
 * whatever values are passed. A single instance is created lazily from the Application.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.request.ResetPasswordBody;
import briribex.kmdatacenter.bean.response.ResetPasswordResponse;

/**
 * 重置密码
 */

public class ResetPasswordRepository {
    private Context context;

    private static volatile ResetPasswordRepository instance;

    /**
     * Only the first caller's Application is used; later ones are ignored.
     */
    public static ResetPasswordRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (ResetPasswordRepository.class) {
                if (instance == null) {
                    instance = new ResetPasswordRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * Stores the application context, which observeApi receives on every reset.
     */
    private ResetPasswordRepository(Application application) {
        this.context = application.getApplicationContext();
    }

    public Observable<BaseResponse<ResetPasswordResponse>> resetPassword(final String account, final String password) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestResetPassword(account, password, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }

    private static ObservableSource requestResetPassword(final String account, final String password,
                                      ApiService apiService) throws Exception {
        return apiService.resetPassword(new ResetPasswordBody(account, password));
    }
}
