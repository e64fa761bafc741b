/*
 * Creates a subscription order on the server. createOrder gets an ApiService from RetrofitClient
 * with selector 0. After an empty-token check, the static builder assembles a nested
 * CreateOrderBody (data holding a type and attributes) and posts it with the token. The shared
 * scheduler transformer is applied to the result.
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
import briribex.kmdatacenter.bean.request.CreateOrderBody;
import briribex.kmdatacenter.bean.response.CreateOrderResponse;

/**
 * 注文を作成します。
 * <p>
 */

public class CreateOrderRepository {

    private static volatile CreateOrderRepository instance;
    private Context context;


    // 初期化処理
    private CreateOrderRepository(Application application) {
        this.context = application.getApplicationContext();
    }


    /**
     * リポジトリインスタンスを取得します。
     *
     * @param application application
     * @return Repository
     */
    public static CreateOrderRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (CreateOrderRepository.class) {
                if (instance == null) {
                    instance = new CreateOrderRepository(application);
                }
            }
        }
        return instance;
    }


    /**
     * 注文を作成します。
     *
     * @param targetId ターゲットID
     * @param token    ユーザートークン
     * @param code     ターゲットタイプ
     * @return 注文レスポンス
     */
    public Observable<BaseResponse<CreateOrderResponse>> createOrder(String code, String token, int targetId) {
        // The public method takes (code, token, targetId), but the builder takes (token, targetId,
        // code). code and token are both Strings, so swapping them at either site still compiles
        // and sends the wrong values.
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestCreateOrder(token, targetId, code, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<CreateOrderResponse>> requestCreateOrder(String token, int targetId, String code, ApiService apiService
    ) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The body is built inside-out: attributes first, then wrapped in a DataBean, then in a
        // CreateOrderBody. For targetId 5 and code "x", the result carries client "android",
        // target_id 5, target_type "x" and data type "subscriptions".
        CreateOrderBody createOrderBody = new CreateOrderBody();
        CreateOrderBody.DataBean dataBean = new CreateOrderBody.DataBean();
        CreateOrderBody.DataBean.AttributesBean attributesBean = new CreateOrderBody.DataBean.AttributesBean();
        attributesBean.setClient("android");
        attributesBean.setTarget_id(targetId);
        attributesBean.setTarget_type(code);
        dataBean.setAttributes(attributesBean);
        dataBean.setType("subscriptions");
        createOrderBody.setData(dataBean);
        return apiService.createOrder(token, createOrderBody);
    }
}
