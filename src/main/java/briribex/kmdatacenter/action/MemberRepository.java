/*
 * Fetches member information as a deferred Rx chain. On subscription, an ApiService is emitted
 * only when the network is available, and then the member request is sent with the token and a
 * purchase flag. Unlike most chains here, no scheduler transformer is applied, so the caller
 * decides where it runs.
 */
package briribex.kmdatacenter.action;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.bean.response.MemberResponse;
import briribex.kmdatacenter.util.NetworkUtils;

/**
 * 查询用户信息
 */

public class MemberRepository {
    private static volatile MemberRepository instance;

    public static MemberRepository getInstance() {
        if (instance == null) {
            synchronized (MemberRepository.class) {
                if (instance == null) {
                    instance = new MemberRepository();
                }
            }
        }
        return instance;
    }

    private MemberRepository() {

    }

    public Observable<BaseResponse<MemberResponse>> getMember(Context context, final String token, final boolean isAfterPurchase) {
        // defer builds a fresh chain for each subscription, so the network check runs every time
        // someone subscribes rather than once when getMember is called.
        return Observable.defer(() -> createMemberRequest(context, token, isAfterPurchase));
    }

    private static ObservableSource createMemberRequest(Context context, final String token, final boolean isAfterPurchase) throws Exception {
        return Observable.<ApiService>create(emitter -> emitApiIfConnected(context, emitter))
                .flatMap(apiService -> requestMember(token, isAfterPurchase, apiService));
    }

    private static void emitApiIfConnected(
            Context context,
            ObservableEmitter emitter) throws Exception {
        // Offline, already disposed, or getApi returning null: nothing is emitted and the stream
        // simply completes. The subscriber then gets onComplete with neither a response nor an
        // error.
        if (!emitter.isDisposed() && NetworkUtils.isNetworkAvailable(context)) {
            ApiService apiService = RetrofitClient.getApi(context, 0);
            if (apiService != null) {
                emitter.onNext(apiService);
            }
        }
        emitter.onComplete();
    }

    private static ObservableSource requestMember(final String token, boolean isAfterPurchase, ApiService apiService) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The flag travels as a string: true sends "1", false sends "0".
        return apiService.getMemberInfo(token, isAfterPurchase ? "1" : "0");
    }
}
