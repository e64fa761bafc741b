/*
 * Registers an account by posting a RegisterBody built from the stored context, the account, the
 * password and the sub value. Unlike most repositories here, no scheduler transformer is applied,
 * so the caller chooses the threads.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.bean.request.RegisterBody;
import briribex.kmdatacenter.bean.response.RegisterResponse;

/**
 * 用户注册
 */

public class RegisterRepository {
    private Context context;

    private static volatile RegisterRepository instance;

    public static RegisterRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (RegisterRepository.class) {
                if (instance == null) {
                    instance = new RegisterRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * The application context is kept because requestRegister needs it to build each RegisterBody.
     */
    private RegisterRepository(Application application) {
        this.context = application.getApplicationContext();
    }

    /**
     * Arguments arrive as password, account but are handed on as account, password.
     * requestRegister's order is the one RegisterBody receives.
     */
    public Observable<BaseResponse<RegisterResponse>> register(String password, String account, String sub) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestRegister(account, password, sub, apiService));
    }


    private ObservableSource requestRegister(String account, String password,
                              String sub, ApiService apiService) throws Exception {
        return apiService.register(new RegisterBody(context, account, password, sub));
    }
}
