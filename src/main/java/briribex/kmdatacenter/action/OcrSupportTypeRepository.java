/*
 * Queries which OCR types the server supports for a given SKU and language. It uses the API client
 * that RetrofitClient.observeApi returns for argument 2 and applies the schedulers transformer. A
 * single shared instance is created lazily.
 */
package briribex.kmdatacenter.action;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.response.OcrSupportTypeResponse;

/**
 * 获取 ocr 支持的类型
 */

public class OcrSupportTypeRepository {
    private static volatile OcrSupportTypeRepository instance;

    public static OcrSupportTypeRepository getInstance() {
        if (instance == null) {
            synchronized (OcrSupportTypeRepository.class) {
                if (instance == null) {
                    instance = new OcrSupportTypeRepository();
                }
            }
        }
        return instance;
    }

    private OcrSupportTypeRepository() {

    }

    public Observable<BaseResponse<OcrSupportTypeResponse>> queryOcrSupportType(Context context, String token, String sku, String languageCode, boolean isOcrTrial) {
        return RetrofitClient.observeApi(context, 2)
                .flatMap(apiService -> requestOcrSupportType(token, sku, languageCode, isOcrTrial, apiService))
                .compose(RxTransformers.schedulersTransformer());
    }

    private static ObservableSource requestOcrSupportType(String token, String sku, String languageCode,
                                       boolean isOcrTrial, ApiService apiService) throws Exception {
        // A null or empty token turns into an error before any request is built, so
        // getOcrSupportTypes is only reached with a non-empty token.
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Throwable("Token is empty"));
        }
        // The trial flag is encoded as a string, for example isOcrTrial=false sends "0" and true
        // sends "1".
        return apiService.getOcrSupportTypes(token, sku, languageCode, isOcrTrial ? "1" : "0");
    }
}
