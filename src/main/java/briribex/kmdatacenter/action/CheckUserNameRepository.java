/*
 * Asks the server whether a user name is already taken. A lazily created singleton keeps the
 * application Context. checkUserName chains an ApiService from RetrofitClient (selector 0) into a
 * request whose body wraps the given name, then applies the shared scheduler transformer. No token
 * is needed, so unlike the token-checked calls in this package there is no early error path.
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
import briribex.kmdatacenter.bean.request.CheckUserNameBody;
import briribex.kmdatacenter.bean.response.CheckUserNameResponse;

/**
 * ユーザー名重複リポジトリ
 * <p>
 */

public class CheckUserNameRepository {

    private static volatile CheckUserNameRepository instance;
    private Context context;


    // 初期化処理
    private CheckUserNameRepository(Application application) {
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static CheckUserNameRepository getInstance(Application application) {
        // Double-checked locking on the class; the argument only matters on the first call.
        if (instance == null) {
            synchronized (CheckUserNameRepository.class) {
                if (instance == null) {
                    instance = new CheckUserNameRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * ユーザー名が重複しているかどうかチェックします。
     *
     * @param userName チェックするユーザー名
     * @return ユーザー名重複リポジトリ
     */
    public Observable<BaseResponse<CheckUserNameResponse>> checkUserName(String userName) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestCheckUserName(userName, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<CheckUserNameResponse>> requestCheckUserName(String userName, ApiService apiService
    ) throws Exception {
        // No empty or null check is made here; the name goes into a new CheckUserNameBody as
        // given.
        return apiService.checkUserName(new CheckUserNameBody(userName));
    }
}
