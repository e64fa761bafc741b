/*
 * Downloads a file from a URL and hands the response body to a DownloadSubscriber, which saves it
 * using destinationDir and fileName and receives the resulting File. downloadFile wraps the
 * pipeline in defer so nothing runs until subscription, optionally composes a lifecycle
 * transformer, subscribes the caller's subscriber and returns the subscription handle. Inside the
 * pipeline, an ApiService is emitted only when the network is available, the URL is fetched, and
 * the body is saved on an io thread. Results are delivered on the Android main thread.
 */
package briribex.kmdatacenter.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import briribex.kmdatacenter.api.ApiService;
import briribex.kmdatacenter.api.RetrofitClient;
import briribex.kmdatacenter.api.request.DownloadSubscriber;
import briribex.kmdatacenter.util.NetworkUtils;
import okhttp3.ResponseBody;

/**
 * ファイルダウンローダー
 * <p>
 * ダウンロード結果は DownloadSubscriber がファイルとして保存します。
 */

public class FileDownloader {

    private static volatile FileDownloader instance;
    /**
     * Holds the Disposable of the most recently started download; each new start overwrites it.
     */
    private Disposable disposable = null;


    // 初期化
    private FileDownloader() {
    }


    /**
     * ファイルダウンローダーのインスタンスを取得します。
     *
     * @return ファイルダウンローダー
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }


    /**
     * ファイルをダウンロードします。
     *
     * @param destinationDir     ディレクトリ
     * @param url                ダウンロードURL
     * @param fileName           ファイル名
     * @param lifecycleTransform lifeCycle
     * @param mDownloadCall      コールバック
     * @return disposable     ファイルダウンローダー
     */
    public Disposable downloadFile(Context context, @NonNull final String url, final String destinationDir, final String fileName,
                                   LifecycleTransformer<File> lifecycleTransform, final DownloadSubscriber<File> mDownloadCall
    ) {
        // defer postpones building the pipeline, so the network check and service lookup happen at
        // each subscription, not when downloadFile is called.
        Observable<File> fileObservable = Observable.defer(() -> createDownloadObservable(context, url, mDownloadCall, destinationDir, fileName));
        // The lifecycle transformer is optional; with null, the download runs until it completes,
        // fails or is disposed through the returned handle.
        if (lifecycleTransform != null) {
            fileObservable = fileObservable.compose(lifecycleTransform);
        }
        // The one-element array lets the lambda store the Disposable. The onSubscribe signal is
        // delivered synchronously inside subscribe(), so handle[0] is already set when it is
        // returned.
        final Disposable[] handle = new Disposable[1];
        fileObservable.doOnSubscribe(d -> handle[0] = d).subscribe(mDownloadCall);
        return handle[0];
    }


    // 処理のフレームワークを構築し、ファイルをローカルに保存します
    private ObservableSource<File> createDownloadObservable(Context context, @NonNull final String url, final DownloadSubscriber<File> mDownloadCall,
                                                      final String destinationDir, final String fileName
    ) throws Exception {
        // Operator order: create emits the service, flatMap issues the download request and map
        // saves the body. subscribeOn(io) moves all of this, including the file write, off the
        // main thread. observeOn then delivers the File to the subscriber on the main thread.
        return Observable.<ApiService>create(emitter -> emitApiService(context, emitter))
                .flatMap(apiService -> requestDownloadLink(url, apiService))
                .map(responseBody -> saveResponseBody(mDownloadCall, destinationDir, fileName, responseBody))
                .doOnSubscribe(disposable -> onDownloadStart(fileName, disposable)).doOnComplete(() -> onDownloadComplete(fileName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    private static void emitApiService(Context context, ObservableEmitter<ApiService> emitter) throws Exception {
        // If the emitter is already disposed or NetworkUtils reports no network, nothing is
        // emitted; the same happens when getApiWithProtocol returns null.
        if (!emitter.isDisposed() && NetworkUtils.isNetworkAvailable(context)) {
            ApiService apiService = RetrofitClient.getApiWithProtocol(context, 0, true);
            if (apiService != null) {
                emitter.onNext(apiService);
            }
        }
        // onComplete is called on every path, so an offline attempt ends as an empty completion
        // with no File and no onError, and the completion log still runs.
        emitter.onComplete();
    }


    private static ObservableSource<ResponseBody> requestDownloadLink(@NonNull String url, ApiService apiService) throws Exception {
        return apiService.downloadFile(url);
    }


    private static File saveResponseBody(DownloadSubscriber<File> mDownloadCall, String destinationDir, String fileName, ResponseBody responseBody) throws Exception {
        // The subscriber that receives the result also performs the write, so saveBody's return
        // value becomes the item delivered to its onNext.
        return mDownloadCall.saveBody(responseBody, destinationDir, fileName);
    }


    private void onDownloadStart(String fileName, Disposable disposable) throws Exception {
        // Records the inner pipeline's Disposable in the shared field before logging; with
        // overlapping downloads, only the latest one is kept.
        this.disposable = disposable;
        Logger.t("downloadFile").d((Object) (fileName + "--------\u5f00\u59cb\u4e0b\u8f7d--------"));
    }


    private static void onDownloadComplete(String fileName) throws Exception {
        Logger.t("downloadFile").d((Object) (fileName + "--------\u4e0b\u8f7d\u5b8c\u6210--------"));
    }
}
