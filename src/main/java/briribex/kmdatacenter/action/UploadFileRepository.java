/*
 * Uploads a file to cloud storage in two steps. A first request sends the token, parent folder,
 * timestamp, directory, name and version, and returns an upload id and an authorization. The file
 * is then posted as a multipart form to the host named in that authorization, with progress
 * reported to the ProgressSubscriber. uploadFile wires and subscribes the whole chain, while
 * fetchFirstStep runs only the first request. concatMap makes the second step wait for the first
 * response.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.ProgressRequestBody;
import briribex.kmdatacenter.api.request.ProgressSubscriber;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.response.UploadFileFirstStepResponse;
import briribex.kmdatacenter.bean.response.UploadFileResponse;

import okhttp3.MultipartBody;

/**
 * 上传云文件、文件夹
 */

public class UploadFileRepository {
    private Context context;

    private static volatile UploadFileRepository instance;

    public static UploadFileRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (UploadFileRepository.class) {
                if (instance == null) {
                    instance = new UploadFileRepository(application);
                }
            }
        }
        return instance;
    }

    private UploadFileRepository(Application application) {
        this.context = application.getApplicationContext();
    }

    /**
     * Builds the deferred upload chain, binds it to the caller's lifecycle when a transformer is
     * given, applies the schedulers transformer and subscribes the progress subscriber. Nothing is
     * returned: the final response and any errors arrive only through that subscriber.
     */
    public void uploadFile(final int versionCode,
                           final String token,
                           final String lastModified,
                           final String parentId,
                           final File file,
                           LifecycleTransformer<BaseResponse<UploadFileResponse>> lifecycleTransformer,
                           ProgressSubscriber<BaseResponse<UploadFileResponse>> uploadDataProgressSubscriber) {
        Observable<BaseResponse<UploadFileResponse>> observable =
                createUploadObservable(versionCode, token, lastModified, parentId, file, uploadDataProgressSubscriber);
        // With a null transformer, the upload is tied to no lifecycle and runs until it finishes
        // or fails.
        if (lifecycleTransformer != null) {
            observable = observable.compose(lifecycleTransformer);
        }
        observable.compose(RxTransformers.schedulersTransformer())
                .subscribe(uploadDataProgressSubscriber);
    }

    /**
     * Runs one upload end to end. It obtains the API, requests the first step, then hands the
     * response to handleFirstStepResponse, which either starts the storage upload or produces an
     * error.
     */
    private ObservableSource startUpload(String dir, final String token, final String parentId, final File file, final int versionCode,
                          ProgressSubscriber progressSubscriber) throws Exception {
        return RetrofitClient.observeApi(context, 1)
                .concatMap(apiService -> requestUploadFirstStep(token, parentId, file, dir, versionCode, apiService))
                .concatMap(response -> handleFirstStepResponse(versionCode, file, progressSubscriber, response))
                .compose(RxTransformers.schedulersTransformer());
    }

    public Observable<BaseResponse<UploadFileResponse>> createUploadObservable(
            final int versionCode, final String token, final String dir, final String parentId,
            final File file, ProgressSubscriber<BaseResponse<UploadFileResponse>> progressSubscriber) {
        // Because of defer, nothing runs until subscription, not even observeApi. Each new
        // subscription starts a fresh upload.
        return Observable.defer(() -> startUpload(dir, token, parentId, file, versionCode, progressSubscriber));
    }

    private static ObservableSource<? extends BaseResponse> requestUploadFirstStep(final String token, final String parentId,
                                            final File file, String dir, int versionCode,
                                            ApiService apiService) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // A null or empty parentId is sent as "". The last-modified time is read from the File
        // itself, so a value of 1234567 milliseconds is sent as the string "1234567".
        return apiService.uploadFileFirstStep(token, TextUtils.isEmpty(parentId) ? "" : parentId,
                String.valueOf(file.lastModified()), dir, file.getName(), versionCode);
    }

    private ObservableSource handleFirstStepResponse(int versionCode,
                                      File file,
                                      ProgressSubscriber progressSubscriber,
                                      BaseResponse response) throws Exception {
        // The code may hold comma-separated parts, and only the first is tested. For example,
        // "0,ok" splits to ["0","ok"] and counts as success, while "5" fails with "5" at the start
        // of the error message.
        String code = response.getCode();
        String[] split = code.split(",");
        if ("0".equals(split[0])) {
            // On success the payload is cast, so the first step's data must be an
            // UploadFileFirstStepResponse.
            UploadFileFirstStepResponse data = (UploadFileFirstStepResponse) response.getData();
            return Observable.<ApiService>create(emitter -> emitCachedApi(emitter))
                    .concatMap(apiService -> requestOssUpload(data, versionCode, file, progressSubscriber, apiService));
        }
        return Observable.error(new Throwable(split[0] + "请求服务器失败！"));
    }

    /**
     * Emits the client from getApiWithProtocol(context, 1, true), then completes. If the emitter
     * is already disposed it only completes, so no storage upload starts.
     */
    private void emitCachedApi(ObservableEmitter emitter) throws Exception {
        if (!emitter.isDisposed()) {
            emitter.onNext(RetrofitClient.<ApiService>getApiWithProtocol(context, 1, true));
        }
        emitter.onComplete();
    }

    private static ObservableSource requestOssUpload(UploadFileFirstStepResponse uploadFileFirstStepResponse, int versionCode, File file,
                                      ProgressSubscriber progressSubscriber, ApiService apiService) throws Exception {
        // Form fields carry the first step's authorization values. The key joins its dir and the
        // upload id, so dir "a/b" with id "42" gives "a/b/42". The file part comes last and is
        // wrapped in ProgressRequestBody, which reports bytes written to the subscriber.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("OSSAccessKeyId", uploadFileFirstStepResponse.getAuthorize().getAccessid())
                .addFormDataPart("policy", uploadFileFirstStepResponse.getAuthorize().getPolicy())
                .addFormDataPart("Signature", uploadFileFirstStepResponse.getAuthorize().getSignature())
                .addFormDataPart("key", String.format("%s/%s", uploadFileFirstStepResponse.getAuthorize().getDir(),
                        uploadFileFirstStepResponse.getId()))
                .addFormDataPart("success_action_status", "201")
                .addFormDataPart("version_code", String.valueOf(versionCode))
                .addFormDataPart("callback", uploadFileFirstStepResponse.getAuthorize().getCallback())
                .addFormDataPart("Content-Disposition", String.format("attachment;filename=%s", file.getName()))
                .addFormDataPart("file", file.getName(),
                        new ProgressRequestBody(file, progressSubscriber))
                .build();
        // The host from the authorization is passed together with the form body.
        return apiService.uploadFile(uploadFileFirstStepResponse.getAuthorize().getHost(), body);
    }

    /**
     * Runs only the first step, deferred until subscription. Unlike the full upload, it takes
     * fileName and lastModified as caller-supplied strings instead of reading them from a File.
     */
    public Observable<BaseResponse<UploadFileFirstStepResponse>> fetchFirstStep(final int versionCode,
                                                      final String token, final String dir,
                                                      final String fileName, final String parentId,
                                                      final String lastModified) {
        return Observable.defer(() -> fetchFirstStepAsync(token, parentId, lastModified, dir, fileName, versionCode));
    }

    private Observable fetchFirstStepAsync(final String token, final String parentId, final String lastModified, String dir,
                                  String fileName, int versionCode) throws Exception {
        return Observable.<ApiService>create(emitter -> emitApi(emitter))
                .flatMap(apiService -> requestFirstStepRemote(token, parentId, lastModified, dir, fileName, versionCode, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }

    /**
     * Same as emitCachedApi, except that false is passed as the third argument to
     * getApiWithProtocol.
     */
    private void emitApi(ObservableEmitter emitter) throws Exception {
        if (!emitter.isDisposed()) {
            emitter.onNext(RetrofitClient.<ApiService>getApiWithProtocol(context, 1, false));
        }
        emitter.onComplete();
    }

    private static ObservableSource requestFirstStepRemote(final String token, final String parentId,
                                            final String lastModified, String dir, String fileName,
                                            int versionCode, ApiService apiService) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        return apiService.uploadFileFirstStep(token,
                TextUtils.isEmpty(parentId) ? "" : parentId, lastModified, dir, fileName, versionCode);
    }
}
