/*
 * Sends the device-info update for a logged-in user as an Rx chain. An ApiService comes from
 * RetrofitClient.observeApi, the request is built from it, and the schedulers transformer from
 * RxTransformers is applied. The repository is one lazily created shared instance that keeps no
 * state.
 */
package briribex.kmdatacenter.action;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.request.DevicesBody;

/**
 * 查询设备信息
 */

public class DevicesRepository {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile DevicesRepository instance;

    public static DevicesRepository getInstance() {
        if (instance == null) {
            synchronized (DevicesRepository.class) {
                if (instance == null) {
                    instance = new DevicesRepository();
                }
            }
        }
        return instance;
    }

    private DevicesRepository() {

    }

    public Observable<BaseResponse> queryDevices(Context context, final String token, final Boolean isLogin, final String xiaomiId) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestDevices(isLogin, xiaomiId, context, token, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }

    private static ObservableSource requestDevices(Boolean isLogin, String xiaomiId, Context context, String token, ApiService apiService) throws Exception {
        // Both conditions must hold. Otherwise the stream ends with an error and updateDeviceInfo
        // is never called, so subscribers get onError rather than a response.
        if (isLogin && !TextUtils.isEmpty(xiaomiId)) {
            return apiService.updateDeviceInfo(token, new DevicesBody(context));
        }
        return Observable.error(new Throwable("It's not logined or xiaomiId is Empty!"));
    }
}
