/*
 * Deletes one shared cloud file. A lazily created singleton holds the application Context.
 * deleteCloudFile obtains an ApiService from RetrofitClient with selector 1, the same selector the
 * cloud file listing uses, and the static builder checks the token and then posts a delete body.
 * The shared scheduler transformer is applied, and the result is a BaseResponse with no typed
 * payload.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.request.DeleteCloudFileBody;

/**
 * 共有ファイル削除リポジトリ
 * <p>
 */

public class DeleteCloudFileRepository {

    private static volatile DeleteCloudFileRepository instance;
    private Context context;


    // 初期化処理
    private DeleteCloudFileRepository(Application application) {
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static DeleteCloudFileRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (DeleteCloudFileRepository.class) {
                if (instance == null) {
                    instance = new DeleteCloudFileRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * 共有ファイルを削除します。
     *
     * @param token  トークン
     * @param delete 削除ファイル
     * @return 共有ファイルリポジトリ
     */
    public Observable<BaseResponse> deleteCloudFile(String token, DeleteCloudFileBody.DeleteBean delete) {
        return RetrofitClient.observeApi(context, 1)
                .flatMap(apiService -> requestDeleteCloudFile(token, delete, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse> requestDeleteCloudFile(String token, DeleteCloudFileBody.DeleteBean delete, ApiService apiService
    ) throws Exception {
        // An empty or null token yields an error emission, and no delete request is sent.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The service body takes a list, so the single DeleteBean is wrapped in a new one-element
        // list; a null bean would still be added as the one entry.
        List<DeleteCloudFileBody.DeleteBean> deleteBeans = new ArrayList<>();
        deleteBeans.add(delete);
        DeleteCloudFileBody cloudFileBody = new DeleteCloudFileBody(deleteBeans);
        return apiService.deleteCloudFiles(token, cloudFileBody);
    }
}
