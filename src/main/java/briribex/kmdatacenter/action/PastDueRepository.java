/*
 * Fetches overdue reminders for a token and a point date through the API from
 * RetrofitClient.observeApi, with the schedulers transformer applied. Unlike the repositories that
 * take a Context per call, it keeps the application context captured when the instance is first
 * created.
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
import briribex.kmdatacenter.bean.response.PastDueResponse;

/**
 * 逾期提醒
 */

public class PastDueRepository {
    /**
     * Holds the application context rather than the caller's own context, so the long-lived
     * singleton does not keep a shorter-lived context reachable.
     */
    private Context context;

    private static volatile PastDueRepository instance;

    /**
     * The Application argument matters only on the first call. Later calls return the existing
     * instance and ignore it.
     */
    public static PastDueRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (PastDueRepository.class) {
                if (instance == null) {
                    instance = new PastDueRepository(application);
                }
            }
        }
        return instance;
    }

    private PastDueRepository(Application application) {
        this.context = application.getApplicationContext();
    }

    public Observable<BaseResponse<PastDueResponse>> fetchPastDue(final String token, String pointDate) {
        return RetrofitClient.observeApi(context, 0)
                .flatMap(apiService -> requestPastDue(token, pointDate, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }

    private static ObservableSource requestPastDue(final String token, String pointDate, ApiService apiService) throws Exception {
        // An empty token yields an error stream instead of a reminder request.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        return apiService.getPastDueReminder(token, pointDate);
    }
}
