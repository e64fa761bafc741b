/*
 * Sends a Google Play purchase to the server for verification. The lazily created singleton keeps
 * the application Context. submitGooglePay obtains an ApiService from RetrofitClient with selector
 * 0, and the static builder rejects an empty token before calling verifyGooglePay with the token
 * and the caller's GooglePayBody. The result is a BaseResponse with no typed payload, delivered
 * through the shared scheduler transformer.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.request.GooglePayBody;

/**
 * Google 支払いリポジトリ
 * <p>
 */

public class GooglePayRepository {

    private static volatile GooglePayRepository instance;
    private Context context;


    // 初期化処理
    private GooglePayRepository(Application application) {
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static GooglePayRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (GooglePayRepository.class) {
                if (instance == null) {
                    instance = new GooglePayRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * Google で支払います。
     *
     * @param token トークン
     * @param body　googlePayBody
     * @return Google で支払います。
     */
    public Observable<BaseResponse> submitGooglePay(String token, GooglePayBody body) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestGooglePay(token, body, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse> requestGooglePay(String token, GooglePayBody body, ApiService apiService
    ) throws Exception {
        // An empty or null token ends the stream with an error, and the purchase body is never
        // sent.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The body is forwarded unchanged; no field of GooglePayBody is checked here.
        return apiService.verifyGooglePay(token, body);
    }
}
