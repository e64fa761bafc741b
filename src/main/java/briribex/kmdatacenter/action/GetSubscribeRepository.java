/*
 * Fetches subscription pricing information for a given id. A lazily created singleton keeps the
 * application Context. getSubscribe obtains an ApiService from RetrofitClient with selector 0, and
 * the static builder rejects an empty token before making the request. The shared scheduler
 * transformer is applied to the result.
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
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.response.GetSubscribeResponse;

/**
 * 購読情報リポジトリ
 * <p>
 */

public class GetSubscribeRepository {

    private static volatile GetSubscribeRepository instance;
    private Context context;


    // 初期化処理
    private GetSubscribeRepository(Application application) {
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static GetSubscribeRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (GetSubscribeRepository.class) {
                if (instance == null) {
                    instance = new GetSubscribeRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * 購読情報を取得します。
     *
     * @param token  トークン
     * @param id     番号
     * @param locale 国ID
     * @return 登録リポジトリ
     */
    public Observable<BaseResponse<GetSubscribeResponse>> getSubscribe(String token, String id, String locale) {
        // Nothing is requested until subscription; an empty token surfaces through onError as
        // "Token is empty".
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestGetSubscribe(token, id, locale, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<GetSubscribeResponse>> requestGetSubscribe(String token, String id, String locale, ApiService apiService
    ) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // Besides the caller's token, id and locale, the request always carries the fixed client
        // string "android" and the device language tag. locale and the language tag are separate
        // inputs: the first comes from the caller, the second from DeviceInfoHelper at request
        // time.
        return apiService.getSubscribePricing(token, id, "android", DeviceInfoHelper.getLanguageTag(), locale);
    }
}
