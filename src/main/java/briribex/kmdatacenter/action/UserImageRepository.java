/*
 * Retrieves the list of avatar images available to a user. The lazily created singleton keeps the
 * application Context. getUserImages obtains an ApiService from RetrofitClient with selector 0,
 * the static builder rejects an empty token and calls getAvatars, and the shared scheduler
 * transformer is applied. The payload is a list of RequestUserImageResponse inside a BaseResponse.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.response.RequestUserImageResponse;

/**
 * ユーザー画像リポジトリ
 * <p>
 */

public class UserImageRepository {

    private static volatile UserImageRepository instance;
    private Context context;


    // 初期化処理
    private UserImageRepository(Application application) {
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static UserImageRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (UserImageRepository.class) {
                if (instance == null) {
                    instance = new UserImageRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * ユーザー画像を取得します。
     *
     * @param token トークン
     * @return ユーザー画像リポジトリ
     */
    public Observable<BaseResponse<List<RequestUserImageResponse>>> getUserImages(String token) {
        // Each subscription repeats the service lookup and the request; nothing is cached in this
        // class.
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestUserImages(token, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<List<RequestUserImageResponse>>> requestUserImages(String token, ApiService apiService) throws Exception {
        // An empty or null token yields an error emission with the message "Token is empty", and
        // no request is made.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        return apiService.getAvatars(token);
    }
}
