/*
 * Submits, retries and cancels file conversion tasks on the server. A lazily created singleton
 * keeps the application Context. Each public method obtains an ApiService from RetrofitClient with
 * selector 2, the same selector the task list uses, flatMaps into a static request builder and
 * applies the shared scheduler transformer. All three builders reject an empty or null token with
 * an error emission before any request, so callers see the failure through onError rather than as
 * a thrown exception.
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
import briribex.kmdatacenter.bean.request.ConvertFileBody;
import briribex.kmdatacenter.bean.response.ConvertSubmitSuccessResponse;
import briribex.kmdatacenter.bean.response.RetryConvertTaskResponse;

/**
 * 履歴ファイルリポジトリ
 * <p>
 */

public class ConvertTaskRepository {

    private static volatile ConvertTaskRepository instance;
    private Context context;


    // 初期化処理
    private ConvertTaskRepository(Application application) {
        // Stores the application Context, not the argument itself; later getInstance calls ignore
        // their argument once the instance exists.
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static ConvertTaskRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (ConvertTaskRepository.class) {
                if (instance == null) {
                    instance = new ConvertTaskRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * 変換タスクを送信します。
     *
     * @param token            トークン
     * @param homeDocumentBody 履歴ファイル
     * @return 履歴ファイルリポジトリ
     */
    public Observable<BaseResponse<ConvertSubmitSuccessResponse>> submitConvertFile(String token, ConvertFileBody homeDocumentBody) {
        // Passes the caller's ConvertFileBody object straight to the service without validating
        // any of its fields.
        return RetrofitClient.observeApi(context, 2)
                .flatMap(apiService -> requestSubmitConvertFile(token, homeDocumentBody, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<ConvertSubmitSuccessResponse>> requestSubmitConvertFile(String token, ConvertFileBody homeDocumentBody, ApiService apiService) throws Exception {
        // An empty or null token ends the stream with "Token is empty", and the body is never
        // sent.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        return apiService.submitConvertTask(token, homeDocumentBody);
    }


    /**
     * タスクを再実行します。
     *
     * @param token  token
     * @param taskId タスクID
     * @return タスクリポジトリ
     */
    public Observable<BaseResponse<RetryConvertTaskResponse>> retryConvertTask(String token, String taskId) {
        return RetrofitClient.observeApi(context, 2)
                .flatMap(apiService -> requestRetryConvertTask(token, taskId, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<RetryConvertTaskResponse>> requestRetryConvertTask(String token, String taskId, ApiService apiService) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The third argument is the fixed string "android"; only the token and task id vary per
        // call.
        return apiService.retryConvertTask(token, taskId, "android");
    }


    /**
     * ファイルを削除します。
     *
     * @param token      token
     * @param fileNameId ファイル名ID
     * @return 削除レスポンス
     */
    public Observable<BaseResponse> cancelConvertTask(String token, String fileNameId) {
        // Cancelling maps to the service's deleteMissionFiles call, and the result is a
        // BaseResponse with no typed payload.
        return RetrofitClient.observeApi(context, 2)
                .flatMap(apiService -> requestCancelConvertTask(token, fileNameId, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse> requestCancelConvertTask(String token, String fileNameId, ApiService apiService) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        return apiService.deleteMissionFiles(token, fileNameId);
    }
}
