/*
 * Handles account login, third-party login and the exchange of a WX authorization code for an
 * access token. A lazily created singleton holds the application Context, which is used both to
 * fetch an ApiService from RetrofitClient and to build LoginBody. Unlike most repositories in this
 * package, none of these chains composes RxTransformers.schedulersTransformer(), so threading is
 * left to the observable from observeApi and to the caller.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.bean.request.LoginBody;
import briribex.kmdatacenter.bean.request.ThirdLoginBody;
import briribex.kmdatacenter.bean.response.LoginResponse;
import briribex.kmdatacenter.bean.response.WxLoginAccessTokenResponse;

/**
 * ログインリポジトリ
 * <p>
 */


public class LoginRepository {

    private static volatile LoginRepository instance;
    private Context context;


    private LoginRepository(Application application) {
        // Only the application Context is kept, and only the first getInstance call's argument is
        // used.
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static LoginRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (LoginRepository.class) {
                if (instance == null) {
                    instance = new LoginRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * ログインを処理します。
     *
     * @param username ログインユーザー名
     * @param pwd      ログインパスワード
     * @return 登録リポジトリ
     */
    public Observable<BaseResponse<LoginResponse>> login(String username, String pwd) {
        // No empty-credential check is made; username and pwd go into LoginBody as given.
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestLogin(username, pwd, apiService));
    }


    private ObservableSource requestLogin(String username, String pwd, ApiService apiService) throws Exception {
        // An instance method, not static, because LoginBody needs the stored Context along with
        // the user name and password.
        return apiService.login(new LoginBody(context, username, pwd));
    }


    /**
     * サードパーティ登録，ログイン
     *
     * @param login リクエストパラメーター
     * @return 登録リポジトリ
     */
    public Observable<BaseResponse<LoginResponse>> thirdPartyLogin(ThirdLoginBody login) {
        // The ThirdLoginBody is built by the caller and forwarded unchanged; no token or field
        // check is done.
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestThirdPartyLogin(login, apiService));
    }


    private static ObservableSource requestThirdPartyLogin(ThirdLoginBody login, ApiService apiService) throws Exception {
        return apiService.thirdPartyLogin(login);
    }


    /**
     * WXアクセストークンを取得します。
     *
     * @param appId     アプリ認証ID
     * @param secret    秘密鍵
     * @param code      アプリVerification
     * @param grantType gtype
     * @return 登録リポジトリ
     */
    public Observable<WxLoginAccessTokenResponse> getWxAccessToken(String appId, String secret, String code, String grantType) {
        // Uses selector 6 rather than the 0 used by the other calls here, and returns the WX
        // response type directly instead of wrapped in BaseResponse.
        return RetrofitClient.observeApi(context, 6)
                .flatMap(apiService -> requestWxAccessToken(appId, secret, code, grantType, apiService));
    }


    private static ObservableSource requestWxAccessToken(String appId, String secret, String code, String grantType, ApiService apiService) throws Exception {
        return apiService.getWxAccessToken(appId, secret, code, grantType);
    }
}
