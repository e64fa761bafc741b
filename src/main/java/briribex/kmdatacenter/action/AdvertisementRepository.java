/*
 * Fetches advertisement data through the shared Retrofit client as an Observable. getInstance
 * lazily creates one repository that holds the application Context. getAdvertisement asks
 * RetrofitClient for an ApiService (selector 0), flatMaps it into the advertisement request and
 * applies the shared scheduler transformer. The device language tag from DeviceInfoHelper is added
 * to the request, so the caller supplies only name, type and token.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.response.AdvertisementResponse;

/**
 * 広告を取得します。
 * <p>
 */

public class AdvertisementRepository {

    private static volatile AdvertisementRepository instance;
    private Context context;


    // 初期化処理
    private AdvertisementRepository(Application application) {
        // Keeps the application Context rather than the passed object, so the long-lived singleton
        // is tied to the application. Once the instance exists, later getInstance calls ignore
        // their argument.
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static AdvertisementRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (AdvertisementRepository.class) {
                if (instance == null) {
                    instance = new AdvertisementRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * 広告を取得します。
     *
     * @param advertisementName 広告名
     * @param type              タイプ
     * @param token             ユーザーのアクセストークン
     * @return 広告リポジトリ
     */
    public Observable<BaseResponse<AdvertisementResponse>> getAdvertisement(String advertisementName, String type, String token) {
        // Nothing is sent until subscription, because the ApiService is obtained inside the chain;
        // if observeApi emits no service, the request never runs. The final map returns each
        // response unchanged.
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestAdvertisement(advertisementName, type, token, apiService))
                .compose(RxTransformers.schedulersTransformer())
                .map((response) -> response);
    }


    private static ObservableSource<BaseResponse<AdvertisementResponse>> requestAdvertisement(String advertisementName, String type, String token, ApiService apiService
    ) throws Exception {
        // Static because it uses only its arguments and DeviceInfoHelper; the language tag is read
        // at request time, not when the repository was created.
        return apiService.getAdvertisement(advertisementName, type, DeviceInfoHelper.getLanguageTag(), token);
    }
}
