/*
 * Asks the server to share a cloud file or folder by id, with the app version attached. It uses
 * the API client from RetrofitClient.observeApi for argument 1 and applies the schedulers
 * transformer. A single instance holding the application context is created lazily.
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
import briribex.kmdatacenter.bean.request.ShareCloudFileBody;
import briribex.kmdatacenter.bean.response.ShareCloudFileResponse;

/**
 * 分享云文件、文件夹
 */

public class ShareCloudFileRepository {
    private Context context;

    private static volatile ShareCloudFileRepository instance;

    /**
     * Double-checked locking: only the first caller's Application is used to build the instance.
     */
    public static ShareCloudFileRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (ShareCloudFileRepository.class) {
                if (instance == null) {
                    instance = new ShareCloudFileRepository(application);
                }
            }
        }
        return instance;
    }

    private ShareCloudFileRepository(Application application) {
        this.context = application.getApplicationContext();
    }

    public Observable<BaseResponse<ShareCloudFileResponse>> shareCloudFile(String token, String fileId, int versionCode) {
        return RetrofitClient.observeApi(context, 1)
                .flatMap(apiService -> requestShareCloudFile(token, fileId, versionCode, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }

    private static ObservableSource requestShareCloudFile(String token, String fileId, int versionCode,
                                          ApiService apiService) throws Exception {
        // An empty token ends the stream with an error before any body is built.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The body is created from the file id, and the version code is then set on it separately.
        // Both values travel in the same request body, for example fileId "abc" with versionCode
        // 12.
        ShareCloudFileBody shareCloudFileBody = new ShareCloudFileBody(fileId);
        shareCloudFileBody.setVersion_code(versionCode);
        return apiService.shareCloudFile(token, shareCloudFileBody);
    }
}
