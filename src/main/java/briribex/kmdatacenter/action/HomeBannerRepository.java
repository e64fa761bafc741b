/*
 * Loads home screen banners. A lazily created singleton keeps the application Context.
 * getHomeBanner obtains an ApiService from RetrofitClient with selector 0, flatMaps into the
 * static builder and applies the shared scheduler transformer.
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
import briribex.kmdatacenter.bean.response.HomeBannerResponse;

/**
 * バナーリポジトリ
 * <p>
 */

public class HomeBannerRepository {

    private static volatile HomeBannerRepository instance;
    private Context context;


    // 初期化処理
    private HomeBannerRepository(Application application) {
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static HomeBannerRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (HomeBannerRepository.class) {
                if (instance == null) {
                    instance = new HomeBannerRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * バナーを取得します。
     *
     * @param bannerType バナータイプ
     * @param appVersion バージョン
     * @param token トークン
     * @return バナーリポジトリ
     */
    public Observable<BaseResponse<HomeBannerResponse>> getHomeBanner(String bannerType, String appVersion, String token) {
        // Banner type and app version are forwarded as strings without parsing; for example,
        // version "1.2.0" is sent exactly as given.
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestHomeBanner(bannerType, appVersion, token, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<HomeBannerResponse>> requestHomeBanner(String bannerType, String appVersion, String token, ApiService apiService
    ) throws Exception {
        // Unlike the token-checked repositories, there is no token check here, so an empty or null
        // token is passed to the service as is. The language tag is read from DeviceInfoHelper on
        // each request.
        return apiService.getHomeBanners(bannerType, appVersion, DeviceInfoHelper.getLanguageTag(), token);
    }
}
