/*
 * Maps the integer server types to base URLs, choosing a test or production address by testMode.
 * RetrofitClient.getApiWithProtocol passes getBaseUrl's result to Retrofit and uses the type in
 * its client cache key.
 */
package briribex.kmdatacenter.api;

public class UrlConfig {
    /**
     * getBaseUrl reads this on each call, but USER_MANUAL_URL is a static final computed once when
     * the class loads. Changing testMode later therefore leaves the manual URL unchanged.
     */
    public static boolean testMode = false;// 切换测试

    /**
     * As an unset static boolean it starts false. initClient reads it only when a client is built,
     * so a change affects only clients not yet cached.
     */
    public static boolean loggingEnabled; // Logging API Response

    /**
     * User Manual URL.
     */
    public static final String USER_MANUAL_URL = testMode ? "http://test-web.example:3016/usermanual.html" : "http://web.example/usermanual.html";

    public static final int TYPE_ACCOUNT = 0;
    public static final int TYPE_CLOUD = 1;
    public static final int TYPE_CONVERT = 2;
    public static final int TYPE_MEMBER = 3;
    public static final int TYPE_QI_NIU = 4;
    public static final int TYPE_FORMAL_PRICING = 5;
    public static final int TYPE_WX_API = 6;

    /**
     * Any type outside the seven constants returns an empty string, which Retrofit rejects,
     * leaving that client's ApiService null.
     */
    public static String getBaseUrl(int type) {
        switch (type) {
            case TYPE_ACCOUNT:
                return testMode ? "http://staging.example:3010/api/" : "https://account.example/api/";
            case TYPE_CLOUD:
                return testMode ? "http://test-data-center.example:3012/api/" : "https://cloud.example/api/";
            case TYPE_CONVERT:
                return testMode ? "http://test-converter.example:3014/api/" : "https://converter.example:3014/api/";
            case TYPE_MEMBER:
                return testMode ? "http://staging.example:3010/api/" : "https://member.example";
            case TYPE_QI_NIU:
                return testMode ? "http://upload.qiniu.com" : "http://upload.qiniu.com";
            case TYPE_FORMAL_PRICING:
                // This value carries three %s placeholders, which must be filled with
                // String.format before use.
                return testMode ? "http://test-web.example:3016/pricing?version_name=%s&is_google_pay_support=%s&enabled_payments=%s" : "https://web.example/pricing?version_name=%s&is_google_pay_support=%s&enabled_payments=%s";
            case TYPE_WX_API:
                return testMode ? "https://api.weixin.qq.com/sns/oauth2/" : "https://api.weixin.qq.com/sns/oauth2/";
            default:
                return "";

        }
    }
}
