/*
 * Lists the contents of a shared cloud folder and fetches information for a single entry. Both
 * public methods take an ApiService from RetrofitClient with selector 1, run a static request
 * builder inside flatMap and apply the shared scheduler transformer. Each builder rejects an empty
 * token before any network call and passes the fixed string "17pdf" as the second argument to the
 * service.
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
import briribex.kmdatacenter.bean.response.CloudFilesResponse;

/**
 * 共有ディレクトリ一覧リポジトリ
 * <p>
 */

public class CloudFilesRepository {

    private static volatile CloudFilesRepository instance;
    private Context context;


    // 初期化処理
    private CloudFilesRepository(Application application) {
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static CloudFilesRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (CloudFilesRepository.class) {
                if (instance == null) {
                    instance = new CloudFilesRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * 共有ディレクトリ一覧を取得します。
     *
     * @param token          トークン
     * @param current_folder ディレクトリID
     * @return ユーザーリポジトリ
     */
    public Observable<BaseResponse<CloudFilesResponse>> getCloudFiles(String token, String current_folder, int current_page, int per_page) {
        // current_page and per_page are forwarded without checks; for example, page 2 with 20 per
        // page is sent as 2 and 20.
        return RetrofitClient.observeApi(context, 1)
                .flatMap(apiService -> requestCloudFiles(token, current_folder, current_page, per_page, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<CloudFilesResponse>> requestCloudFiles(String token, String
            current_folder, int current_page, int per_page, ApiService apiService
    ) throws Exception {
        // An empty or null token becomes an error emission with the message "Token is empty", so
        // the subscriber's onError runs and no HTTP request is made.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        return apiService.getCloudFilesInFolder(token, "17pdf", current_folder, current_page, per_page);
    }


    /**
     * 共有ディレクトリ一覧を取得します。
     *
     * @param token      トークン
     * @param current_id ディレクトリID
     * @return ユーザーリポジトリ
     */
    public Observable<BaseResponse<CloudFilesResponse>> getCloudFileInfo(String token, String current_id) {
        // Same pipeline as getCloudFiles, but it targets one entry by id and has no paging.
        return RetrofitClient.observeApi(context, 1)
                .flatMap(apiService -> requestCloudFileInfo(token, current_id, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<CloudFilesResponse>> requestCloudFileInfo(String token, String current_id, ApiService apiService
    ) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // Calls getCloudFiles on the service, not getCloudFilesInFolder, passing current_id where
        // the folder listing passes current_folder.
        return apiService.getCloudFiles(token, "17pdf", current_id);
    }
}
