/*
 * Renames the current member. A nested request body is built from the new name and sent with both
 * a token and an auth token through the API client from RetrofitClient.observeApi, with the
 * schedulers transformer applied. The body follows a data, type and attributes layout, with the
 * type fixed to "members". A single instance holding the application context is created lazily.
 */
package briribex.kmdatacenter.action;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.request.UpdateUserNameBody;
import briribex.kmdatacenter.bean.response.UpdateUserNameResponse;

/**
 * 更新用户名
 */

public class UpdateUserNameRepository {
    private Context context;

    private static volatile UpdateUserNameRepository instance;

    public static UpdateUserNameRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (UpdateUserNameRepository.class) {
                if (instance == null) {
                    instance = new UpdateUserNameRepository(application);
                }
            }
        }
        return instance;
    }

    private UpdateUserNameRepository(Application application) {
        this.context = application.getApplicationContext();
    }

    public Observable<BaseResponse<UpdateUserNameResponse>> updateUserName(final String token, final String name, final String authToken) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(new Function<ApiService, ObservableSource<BaseResponse<UpdateUserNameResponse>>>() {
                    @Override
                    public ObservableSource<BaseResponse<UpdateUserNameResponse>> apply(@NonNull ApiService apiService) throws Exception {
                        return requestUpdateUserName(token, name, authToken, apiService);
                    }
                })
                .compose(RxTransformers.schedulersTransformer());
    }

    private static ObservableSource<BaseResponse<UpdateUserNameResponse>> requestUpdateUserName(final String token, final String name, final String authToken,
                                                                                 ApiService apiService) throws Exception {
        // Only the token is checked. The name and authToken are passed through exactly as given,
        // even when empty or null.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The three beans nest as body.data.attributes.name. For example, the name "Ann" produces
        // data with type "members" and attributes holding the name "Ann".
        UpdateUserNameBody.DataBean dataBean = new UpdateUserNameBody.DataBean();
        UpdateUserNameBody.DataBean.AttributesBean attributesBean = new UpdateUserNameBody.DataBean.AttributesBean();
        UpdateUserNameBody updateUserNameBody = new UpdateUserNameBody();
        attributesBean.setName(name);
        dataBean.setType("members");
        dataBean.setAttributes(attributesBean);
        updateUserNameBody.setData(dataBean);
        return apiService.updateUserName(token, authToken, updateUserNameBody);
    }
}
