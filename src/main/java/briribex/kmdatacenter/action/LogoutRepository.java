/*
 * Logs the user out on the server. The singleton stores no Context, so logout takes one per call
 * and uses it twice: to get an ApiService from RetrofitClient with selector 0 and to build the
 * LoginOutBody. An empty token fails the stream before any request, and the shared scheduler
 * transformer is applied.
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
import briribex.kmdatacenter.bean.request.LoginOutBody;

/**
 * ログアウトリポジトリ
 * <p>
 */

public class LogoutRepository {

    private static volatile LogoutRepository instance;


    // 初期化処理
    private LogoutRepository() {

    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @return Repository
     */
    public static LogoutRepository getInstance() {
        // No argument is needed, so unlike the Context-holding repositories, the first caller does
        // not fix any state.
        if (instance == null) {
            synchronized (LogoutRepository.class) {
                if (instance == null) {
                    instance = new LogoutRepository();
                }
            }
        }
        return instance;
    }


    /**
     * ログアウトします。
     *
     * @param context context
     * @param token   トークン
     * @return ログアウトリポジトリ
     */
    public Observable<BaseResponse> logout(Context context, String token) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestLogout(token, context, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse> requestLogout(String token, Context context, ApiService apiService) throws Exception {
        // TextUtils.isEmpty covers both null and "", so either ends the stream with onError and no
        // logout request is sent.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        return apiService.logout(token, new LoginOutBody(context));
    }
}
