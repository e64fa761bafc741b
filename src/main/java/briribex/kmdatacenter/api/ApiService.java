/*
 * Declares the HTTP endpoints the app calls through Retrofit, each returning an RxJava 2
 * Observable. RetrofitClient.initClient turns this interface into an implementation bound to one
 * base URL, so the relative paths here resolve against the server type the caller picked in
 * RetrofitClient.getApi. Authenticated calls take the Authorization header value as an argument on
 * every call. Most replies are parsed by Gson into the BaseResponse envelope around a typed
 * payload, but downloadFile yields the raw body and getWxAccessToken its own response type.
 * RetrofitClient's cacheInterceptor reads back the Cache-Control values in the @Headers
 * annotations, and they decide how long OkHttp's disk cache may reuse a response.
 */
package briribex.kmdatacenter.api;

import android.support.annotation.NonNull;

import io.reactivex.Observable;

import java.util.List;

import briribex.kmdatacenter.bean.request.CheckUserNameBody;
import briribex.kmdatacenter.bean.request.ConvertFileBody;
import briribex.kmdatacenter.bean.request.CreateOrderBody;
import briribex.kmdatacenter.bean.request.DeleteCloudFileBody;
import briribex.kmdatacenter.bean.request.DevicesBody;
import briribex.kmdatacenter.bean.request.GooglePayBody;
import briribex.kmdatacenter.bean.request.LoginBody;
import briribex.kmdatacenter.bean.request.LoginOutBody;
import briribex.kmdatacenter.bean.request.RegisterBody;
import briribex.kmdatacenter.bean.request.ResetPasswordBody;
import briribex.kmdatacenter.bean.request.ShareCloudFileBody;
import briribex.kmdatacenter.bean.request.ThirdLoginBody;
import briribex.kmdatacenter.bean.request.UpdateUserNameBody;
import briribex.kmdatacenter.bean.response.AdvertisementResponse;
import briribex.kmdatacenter.bean.response.CheckUserNameResponse;
import briribex.kmdatacenter.bean.response.CloudFilesResponse;
import briribex.kmdatacenter.bean.response.ConvertOrOcrTaskListResponse;
import briribex.kmdatacenter.bean.response.ConvertSubmitSuccessResponse;
import briribex.kmdatacenter.bean.response.CreateOrderResponse;
import briribex.kmdatacenter.bean.response.GetSubscribeResponse;
import briribex.kmdatacenter.bean.response.GetUpTokenResponse;
import briribex.kmdatacenter.bean.response.HomeBannerResponse;
import briribex.kmdatacenter.bean.response.LoginResponse;
import briribex.kmdatacenter.bean.response.MemberResponse;
import briribex.kmdatacenter.bean.response.OcrSupportTypeResponse;
import briribex.kmdatacenter.bean.response.PastDueResponse;
import briribex.kmdatacenter.bean.response.RegisterResponse;
import briribex.kmdatacenter.bean.response.RequestUserImageResponse;
import briribex.kmdatacenter.bean.response.ResetPasswordResponse;
import briribex.kmdatacenter.bean.response.RetryConvertTaskResponse;
import briribex.kmdatacenter.bean.response.ShareCloudFileResponse;
import briribex.kmdatacenter.bean.response.UpdateUserNameResponse;
import briribex.kmdatacenter.bean.response.UploadFileFirstStepResponse;
import briribex.kmdatacenter.bean.response.UploadFileResponse;
import briribex.kmdatacenter.bean.response.UploadUserImageResponse;
import briribex.kmdatacenter.bean.response.WxLoginAccessTokenResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Sends the five fields as a form-urlencoded body, with the int version_code written as
     * decimal text. The Accept header asks for version 2 of the vnd.api+json media type, and
     * max-age=0 gives the reply no cache lifetime.
     */
    @FormUrlEncoded
    @POST("files")
    @Headers({"Accept:application/vnd.api+json;version=2", "Cache-Control: public, max-age=0"})
    Observable<BaseResponse<UploadFileFirstStepResponse>> uploadFileFirstStep(@Header("Authorization") String auth
            , @Field("uuid") String uuid
            , @Field("modify_time") String time
            , @Field("folder") String folder
            , @Field("filename") String file_name
            , @Field("version_code") int version);

    @POST
    Observable<BaseResponse<UploadFileResponse>> uploadFile(@Url @NonNull String url, @Body RequestBody requestBody);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url @NonNull String url);

    @GET("files")
    @Headers({"Accept:application/vnd.api+json;version=2", "Cache-Control: public, max-age=900"})
    Observable<BaseResponse<CloudFilesResponse>> getCloudFiles(@Header("Authorization") String auth
            , @Query("target_app") String target_app
            , @Query("last_refresh_time") String last_refresh_time);

    /**
     * Same path as getCloudFiles, but with folder and paging arguments and no Accept or
     * Cache-Control override. Because page and per are ints, they are always sent.
     */
    @GET("files")
    Observable<BaseResponse<CloudFilesResponse>> getCloudFilesInFolder(@Header("Authorization") String auth
            , @Query("target_app") String target_app
            , @Query("folder") String folder
            , @Query("page") int page
            , @Query("per") int per);

    /**
     * All retry ids travel in the single mf_ids string field, so the caller must already have
     * combined them into one value.
     */
    @FormUrlEncoded
    @POST("mission_files/retry")
    Observable<BaseResponse<RetryConvertTaskResponse>> retryConvertTask(@Header("Authorization") String auth
            , @Field("mf_ids") String mf_ids
            , @Field("client") String client);

    /**
     * The ids go in the query string of a DELETE. The raw BaseResponse type gives Gson no payload
     * type to fill.
     */
    @DELETE("mission_files/delete")
    Observable<BaseResponse> deleteMissionFiles(@Header("Authorization") String auth, @Query("ids") String ids);

    /**
     * The Gson converter set up in RetrofitClient.initClient serializes the ConvertFileBody to
     * JSON.
     */
    @POST("missions")
    Observable<BaseResponse<ConvertSubmitSuccessResponse>> submitConvertTask(@Header("Authorization") String auth, @Body ConvertFileBody body);

    /**
     * Every query value here is a String, including page and per, so a null argument drops that
     * parameter from the URL. With max-age=3, the same query repeated within 3 seconds can be
     * served from cache.
     */
    @GET("missions")
    @Headers("Cache-Control: public, max-age=3")
    Observable<BaseResponse<ConvertOrOcrTaskListResponse>> getConvertTasks(@Header("Authorization") String auth
            , @Query("mids") String mids
            , @Query("include_details") String include_details
            , @Query("status") String status
            , @Query("page") String page
            , @Query("per") String per
            , @Query("language") String language
            , @Query("ocr") String ocr);

    /**
     * Carries no Cache-Control annotation, so the response gets the interceptor's default lifetime
     * instead of one chosen here.
     */
    @GET("internal/pricings")
    Observable<BaseResponse<GetSubscribeResponse>> getSubscribePricing(@Header("Authorization") String auth
            , @Query("type") String type
            , @Query("client") String client
            , @Query("language") String language
            , @Query("version_name") String version_name);

    @POST("internal/subscriptions")
    Observable<BaseResponse<CreateOrderResponse>> createOrder(@Header("Authorization") String auth, @Body CreateOrderBody body);

    /**
     * Only the bare envelope is parsed, with no typed payload.
     */
    @POST("internal/subscriptions/play_receipt")
    Observable<BaseResponse> verifyGooglePay(@Header("Authorization") String auth, @Body GooglePayBody body);

    /**
     * The files to delete travel as a JSON body on a POST, and the reply is read as the bare
     * envelope.
     */
    @POST("files/batch_delete")
    Observable<BaseResponse> deleteCloudFiles(@Header("Authorization") String auth, @Body DeleteCloudFileBody body);

    @POST("files/share")
    Observable<BaseResponse<ShareCloudFileResponse>> shareCloudFile(@Header("Authorization") String auth, @Body ShareCloudFileBody body);

    /**
     * Sends the order argument under the literal query name subscription[include].
     */
    @GET("internal/members/me")
    Observable<BaseResponse<MemberResponse>> getMemberInfo(@Header("Authorization") String auth, @Query("subscription[include]") String order);

    @PUT("devices/update_info")
    Observable<BaseResponse> updateDeviceInfo(@Header("Authorization") String auth, @Body DevicesBody devicesBody);

    /**
     * max-age=60 lets identical lookups within a minute come from cache. Null in, out or ocr
     * values are left out of the URL.
     */
    @GET("convert_types")
    @Headers("Cache-Control: public, max-age=60")
    Observable<BaseResponse<OcrSupportTypeResponse>> getOcrSupportTypes(@Header("Authorization") String auth
            , @Query("in") String in
            , @Query("out") String out
            , @Query("ocr") String ocr);

    @POST("auth_tokens/logout")
    Observable<BaseResponse> logout(@Header("Authorization") String auth, @Body LoginOutBody body);


    /**
     * Same endpoint as thirdPartyLogin, with an account and password body.
     */
    @POST("auth_tokens")
    Observable<BaseResponse<LoginResponse>> login(@Body LoginBody loginBody);

    /**
     * Same endpoint as login, with a third-party body. The reply is parsed in the BaseResponse
     * envelope, which LoginRepository.thirdPartyLogin declares and its callers read.
     */
    @POST("auth_tokens")
    Observable<BaseResponse<LoginResponse>> thirdPartyLogin(@Body ThirdLoginBody thirdLoginBody);

    /**
     * Like resetPassword and checkUserName, this call sends no Authorization header.
     */
    @POST("members")
    Observable<BaseResponse<RegisterResponse>> register(@Body RegisterBody registerBody);

    @POST("password_resets")
    Observable<BaseResponse<ResetPasswordResponse>> resetPassword(@Body ResetPasswordBody resetPasswordBody);

    /**
     * Retrofit substitutes id into {id}, percent-encoding it, and sends a GET to that member's
     * edit path.
     */
    @GET("members/{id}/edit")
    Observable<BaseResponse<GetUpTokenResponse>> getUpToken(@Header("Authorization") String auth, @Path("id") String id);

    /**
     * The envelope wraps a List instead of one object, and max-age=300 allows reuse from cache for
     * five minutes.
     */
    @GET("avatars")
    @Headers("Cache-Control: public, max-age=300")
    Observable<BaseResponse<List<RequestUserImageResponse>>> getAvatars(@Header("Authorization") String auth);

    /**
     * The leading slash makes the path resolve to the root of the base URL's host, dropping any
     * base path. The caller builds every part, including its form name, and no Authorization
     * header is sent.
     */
    @Multipart
    @POST("/")
    Observable<BaseResponse<UploadUserImageResponse>> uploadUserImage(@Part List<MultipartBody.Part> multiparts);

    @POST("internal/members/check_exists")
    Observable<BaseResponse<CheckUserNameResponse>> checkUserName(@Body CheckUserNameBody checkUserNameBody);

    /**
     * PUT to the member addressed by id, with the new name as a JSON body.
     */
    @PUT("members/{id}")
    Observable<BaseResponse<UpdateUserNameResponse>> updateUserName(@Header("Authorization") String auth, @Path("id") String id, @Body UpdateUserNameBody updateUserNameBody);

    /**
     * Returns its reply type directly, without the BaseResponse envelope. The relative path
     * access_token resolves under the base URL for UrlConfig.TYPE_WX_API, which ends in oauth2/,
     * and all four values travel in the query string.
     */
    @GET("access_token")
    Observable<WxLoginAccessTokenResponse> getWxAccessToken(@Query("appid") String appid,
                                                   @Query("secret") String secret,
                                                   @Query("code") String code,
                                                   @Query("grant_type") String grant_type);

    /**
     * 廣告
     */
    @GET("advertisements")
    @Headers("Cache-Control: public, max-age=30")
    Observable<BaseResponse<HomeBannerResponse>> getHomeBanners(@Query("slug") String slug
            , @Query("dimension") String dimension
            , @Query("language") String language
            , @Query("version_name") String version_name);

    /**
     * Takes the same query arguments as getHomeBanners, but uses the fetch_one path and a single
     * AdvertisementResponse payload. Both share the 30-second cache lifetime.
     */
    @GET("advertisements/fetch_one")
    @Headers("Cache-Control: public, max-age=30")
    Observable<BaseResponse<AdvertisementResponse>> getAdvertisement(@Query("slug") String slug
            , @Query("dimension") String dimension
            , @Query("language") String language
            , @Query("version_name") String version_name);

    /**
     * The version name is the only query parameter.
     */
    @GET("internal/subscriptions/remind_renew")
    Observable<BaseResponse<PastDueResponse>> getPastDueReminder(@Header("Authorization") String auth
            , @Query("version_name") String version_name);
}
