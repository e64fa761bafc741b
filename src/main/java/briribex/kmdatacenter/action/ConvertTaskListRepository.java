/*
 * Pages through the user's conversion or OCR task history. Unlike the other repositories, it keeps
 * no singleton or stored Context: the caller passes a Context to each call, and it is handed to
 * RetrofitClient (selector 2). The static builder rejects an empty token, then converts the
 * numeric paging values to strings and the isOcr flag to "1" or "0".
 */
package briribex.kmdatacenter.action;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.response.ConvertOrOcrTaskListResponse;

/**
 * 保履歴ファイル一覧リポジトリ
 * <p>
 */

public class ConvertTaskListRepository {

    /**
     * 履歴ファイル一覧を取得します。
     *
     * @param context     application
     * @param token       トークン
     * @param status      タスクの状態
     * @param currentPage 現在ページ
     * @param perPage     1ページの件数
     * @param isOcr       isOcr
     * @return 履歴ファイル一覧リポジトリ
     */
    public Observable<BaseResponse<ConvertOrOcrTaskListResponse>> getConvertOrOcrTaskList(Context context, String token, String status,
                                                                                         int currentPage, int perPage, boolean isOcr
    ) {
        return RetrofitClient.observeApi(context, 2)
                .flatMap(apiService -> requestConvertOrOcrTaskList(token, status, currentPage, perPage, isOcr, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }


    private static ObservableSource<BaseResponse<ConvertOrOcrTaskListResponse>> requestConvertOrOcrTaskList(String token, String status, int currentPage, int perPage,
                                                                                                      boolean isOcr, ApiService apiService
    ) throws Exception {
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The fixed arguments "" and "0" are always sent in the second and third positions, and
        // the caller cannot change them. Example: currentPage 3, perPage 10 and isOcr true become
        // "3", "10" and "1", plus the current language tag.
        return apiService.getConvertTasks(token, "", "0", status, String.valueOf(currentPage), String.valueOf(perPage), DeviceInfoHelper.getLanguageTag(), isOcr ? "1" : "0");
    }
}
