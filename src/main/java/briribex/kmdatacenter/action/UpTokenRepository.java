/*
 * Requests an upload token for a user. Like LogoutRepository, it is a singleton with no stored
 * state: the caller passes a Context per call, used only to obtain an ApiService from
 * RetrofitClient with selector 0. The static builder rejects an empty token, then sends the token
 * and user name, and the shared scheduler transformer is applied.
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
import briribex.kmdatacenter.bean.response.GetUpTokenResponse;

/**
 * UPトークンを取得します。
 * <p>
 */
public class UpTokenRepository {

    private static volatile UpTokenRepository instance;


    // 初期化処理
    private UpTokenRepository() {

    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @return Repository
     */
    public static UpTokenRepository getInstance() {
        if (instance == null) {
            synchronized (UpTokenRepository.class) {
                if (instance == null) {
                    instance = new UpTokenRepository();
                }
            }
        }
        return instance;
    }


    /**
     * トークンを取得します。
     *
     * @param context   context
     * @param token     トークン
     * @param user_name ユーザー名
     * @return アップロードトークンリポジトリ
     */
    public Observable<BaseResponse<GetUpTokenResponse>> getUpToken(Context context, String token, String user_name) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestUpToken(token, user_name, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<GetUpTokenResponse>> requestUpToken(String token, String user_name, ApiService apiService
    ) throws Exception {
        // Only the access token is validated here; an empty one ends the stream with "Token is
        // empty".
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // user_name is not checked; an empty or null name is forwarded as is.
        return apiService.getUpToken(token, user_name);
    }
}
