/*
 * Uploads a user avatar. An API client from getApiWithProtocol(context, 4, true) is wrapped by
 * RxTransformers.deferJust and kept only when the network is up, the client exists and an auth
 * token is present. The image is then posted as multipart parts, and each response is reduced to
 * its UploadUserImageResponse payload. That result goes to the same ProgressSubscriber that
 * receives upload progress through ProgressRequestBody. The single lazily created instance stores
 * no state.
 */
package briribex.kmdatacenter.action;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.ProgressRequestBody;
import briribex.kmdatacenter.api.request.ProgressSubscriber;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.response.UploadUserImageResponse;
import briribex.kmdatacenter.util.NetworkUtils;

import okhttp3.MultipartBody;

/**
 * 上传用户头像
 */

public class UploadUserImageRepository {

    private static volatile UploadUserImageRepository instance;

    public static UploadUserImageRepository getInstance() {
        if (instance == null) {
            synchronized (UploadUserImageRepository.class) {
                if (instance == null) {
                    instance = new UploadUserImageRepository();
                }
            }
        }
        return instance;
    }

    private UploadUserImageRepository() {

    }

    public void uploadUserImage(Context context,
                                final String auth,
                                final String token,
                                final File imageFile,
                                ProgressSubscriber<UploadUserImageResponse> uploadUserImageProgressSubscriber) {
        // getApiWithProtocol runs immediately when uploadUserImage is called, because its result
        // is an argument to deferJust. Only the later steps wait for subscription.
        RxTransformers
                .deferJust(RetrofitClient.<ApiService>getApiWithProtocol(context, 4, true))
                .filter(apiService -> isUploadAllowed(context, auth, apiService))
                .flatMap(new Function<ApiService, ObservableSource<BaseResponse<UploadUserImageResponse>>>() {
                    @Override
                    public ObservableSource<BaseResponse<UploadUserImageResponse>> apply(@NonNull ApiService apiService) throws Exception {
                        return requestUserImageUpload(imageFile, uploadUserImageProgressSubscriber, token, auth, apiService);
                    }
                })
                .map(response -> extractUserImage(response))
                .compose(RxTransformers.schedulersTransformer())
                .subscribe(uploadUserImageProgressSubscriber);
    }

    /**
     * If any check fails, the filter drops the client. The stream then completes without making a
     * request, and the subscriber sees only completion, with no error.
     */
    private static boolean isUploadAllowed(Context context, String auth, ApiService apiService) throws Exception {
        return NetworkUtils.isNetworkAvailable(context)
                && apiService != null
                && !TextUtils.isEmpty(auth);
    }

    private static ObservableSource<BaseResponse<UploadUserImageResponse>> requestUserImageUpload(File imageFile,
                                                                                   ProgressSubscriber<UploadUserImageResponse> uploadUserImageProgressSubscriber,
                                                                                   String token, String auth, ApiService apiService) throws Exception {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(imageFile, uploadUserImageProgressSubscriber);
        // The form carries the token, a fixed x:_method value of "post", the auth token, and the
        // file wrapped in a progress-reporting body. Only the list of parts is passed to
        // uploadUserImage, not the built MultipartBody.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("x:_method", "post")
                .addFormDataPart("x:auth_token", auth)
                .addFormDataPart("file", imageFile.getName(), progressRequestBody)
                .build();
        List<MultipartBody.Part> parts = requestBody.parts();
        return apiService.uploadUserImage(parts);
    }

    /**
     * The payload is cast, so the response data must be an UploadUserImageResponse. The subscriber
     * receives that object rather than the whole BaseResponse.
     */
    private static UploadUserImageResponse extractUserImage(BaseResponse response) throws Exception {
        return (UploadUserImageResponse) response.getData();
    }
}
