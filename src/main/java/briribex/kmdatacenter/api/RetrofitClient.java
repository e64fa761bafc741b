/*
 * Builds and caches one Retrofit-backed ApiService per server type and protocol flag. getApi and
 * getApiWithProtocol form a key and look in ClientCache; if nothing is found, they construct a
 * RetrofitClient whose constructor runs initClient. initClient assembles OkHttp (timeouts,
 * interceptors, a disk cache, TLS settings from SslHelper) and then Retrofit with Gson and RxJava
 * 2 adapters. observeApi wraps the same lookup in a deferred Observable that emits the service
 * only while the network is up, then completes. cacheInterceptor checks connectivity through the
 * stored Context on every request.
 */
package briribex.kmdatacenter.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import briribex.kmdatacenter.api.logger.LoggingHttpInterceptor;
import briribex.kmdatacenter.util.NetworkUtils;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Stays null if initClient threw, because that exception is caught. getApiWithProtocol then
     * returns null, and emitApi emits nothing.
     */
    private ApiService apiService;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    /**
     * Always the application context, as getApiWithProtocol passes it. It is used for the cache
     * directory and for the connectivity checks in cacheInterceptor.
     */
    private Context context;
    private final Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.addHeader("Accept", "application/vnd.api+json;version=1");
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.header("Connection", "close");
            requestBuilder.build();
            return chain.proceed(request);
        }
    };

    /**
     * Offline, the request is forced to CacheControl.FORCE_CACHE, so OkHttp answers from disk or,
     * when nothing is stored, with a 504 instead of touching the network.
     */
    private final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
                Logger.t(RetrofitClient.class.getSimpleName()).d((Object) "CacheInterceptor no network");
            }
            Response response = chain.proceed(request);
            // cache 過期之後重新網路上拿資料
            if (NetworkUtils.isNetworkAvailable(context)) {
                String cacheControl = request.cacheControl().toString();
                if (TextUtils.isEmpty(cacheControl)) {
                    cacheControl = "public, max-age= 8";
                }
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", cacheControl)
                        .build();
            } else {
                // Offline responses may be served stale for up to 60 * 60 * 24 * 30 = 2,592,000
                // seconds, which is 30 days.
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 30)
                        .build();
            }

        }
    };

    private RetrofitClient() {
    }

    private RetrofitClient(Context context_, String baseUrl, boolean enableHttpProtocol) {
        context = context_;
        initClient(baseUrl, enableHttpProtocol);
    }

    /**
     * Any exception in the setup is printed and swallowed, leaving okHttpClient, retrofit and
     * apiService as far as they got.
     */
    private void initClient(String baseUrl, boolean enableHttpProtocol) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

            // With the flag false, the client gets optional body logging and headerInterceptor and
            // retries failed connections. With the flag true, only the protocol list is set.
            if (!enableHttpProtocol) {
                if (UrlConfig.loggingEnabled) {
                    LoggingHttpInterceptor logging = new LoggingHttpInterceptor();
                    logging.setLevel(LoggingHttpInterceptor.Level.BODY);
                    builder.addInterceptor(logging);
                }
                builder.addInterceptor(headerInterceptor)
                        .retryOnConnectionFailure(true);
            } else {
                List<Protocol> protocols = new ArrayList<>();
                protocols.add(Protocol.HTTP_1_1);
                protocols.add(Protocol.SPDY_3);

                builder.protocols(protocols);
            }

            // 400 * 1024 * 1024 = 419,430,400 bytes of disk cache under the app's cache directory.
            File httpCacheDirectory = new File(context.getCacheDir(), "17PDF_Http_Cache");
            int cacheSize = 400 * 1024 * 1024; // 400 MiB
            Cache cache = new Cache(httpCacheDirectory, cacheSize);
            //配置证书
            SslHelper.SslConfig sslConfig = SslHelper.createSslConfig();
            // Read, write and connect each allow 15 minutes, and the pool keeps up to 8 idle
            // connections for 15 seconds. cacheInterceptor is added at both levels: the network
            // level rewrites what OkHttp stores, and the application level rewrites what the
            // caller sees.
            okHttpClient = builder
                    .readTimeout(15, TimeUnit.MINUTES)
                    .writeTimeout(15, TimeUnit.MINUTES)
                    .connectTimeout(15, TimeUnit.MINUTES)
                    .addInterceptor(cacheInterceptor)
                    .addNetworkInterceptor(cacheInterceptor)
                    .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                    .cache(cache)
                    .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                    .build();
            // Any Date field in a request or reply is written and parsed with this pattern.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            // An unknown type reaches here as an empty base URL. baseUrl rejects it with an
            // IllegalArgumentException, which the catch below absorbs.
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
            apiService = retrofit.create(ApiService.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get api ,exist it will be create
     *
     * @param type  server type
     * @return ApiService
     */
    public static ApiService getApi(Context context, int type) {
        // Uses the default client setup, with logging and headerInterceptor, for the given server
        // type.
        return getApiWithProtocol(context, type, false);
    }

    /**
     * get api ,exist it will be create
     *
     * @return ApiService
     */
    public static ApiService getApiWithProtocol(Context context_, int type, boolean enableHttpProtocol) {

        // Joins the type and the flag into one string, so type 1 with false gives "1false". The
        // two setups for one server type therefore get separate clients.
        String key = String.valueOf(type + "" + enableHttpProtocol);

        RetrofitClient client = ClientCache.getInstance().getClient(key);
        if (client == null) {
            // getApplicationContext keeps the cached client from holding on to a shorter-lived
            // Context such as an Activity.
            client = new RetrofitClient(context_.getApplicationContext(), UrlConfig.getBaseUrl(type), enableHttpProtocol);
            ClientCache.getInstance().putClient(key, client);
        }
        // Can be null when initClient failed. Such a client is still stored, so later calls with
        // the same key also return null.
        return client.apiService;
    }

    /**
     * Observable  get single ApiService
     *
     * @param type    server type
     */
    public static Observable<ApiService> observeApi(final Context context, final int type) {

        // defer runs the connectivity check anew on each subscription instead of once when
        // observeApi is called.
        return Observable.defer((new Callable<ObservableSource<ApiService>>() {
            @Override
            public ObservableSource<ApiService> call() throws Exception {
                return createApiObservable(context, type);
            }
        }));
    }

    private static ObservableSource<ApiService> createApiObservable(final Context context, final int type) throws
            Exception {
        return Observable.create(new ObservableOnSubscribe<ApiService>() {
            @Override
            public void subscribe(ObservableEmitter<ApiService> emitter) throws Exception {
                emitApi(context, type, emitter);
            }
        });
    }

    private static void emitApi(Context context, int type, ObservableEmitter<ApiService> emitter) throws
            Exception {
        // Offline or disposed, nothing is emitted, but onComplete still runs, so subscribers see
        // an empty, completed stream instead of an error.
        if (NetworkUtils.isNetworkAvailable(context) && !emitter.isDisposed()) {
            ApiService apiService = RetrofitClient.getApi(context, type);
            if (apiService != null) {
                emitter.onNext(apiService);
            }
        }
        emitter.onComplete();
    }

}
