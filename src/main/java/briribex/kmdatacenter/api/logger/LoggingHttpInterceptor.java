/*
 * An OkHttp interceptor that writes one logcat entry for each outgoing request and one for its
 * response or failure, with the detail set by a volatile level. At NONE the request goes straight
 * through and nothing is built. At any other level each entry is built in a StringBuilder: headers
 * are added at HEADERS or BODY, and bodies only at BODY and only when isText accepts their content
 * type. The response body is read through a capped peek, so the caller still receives it unread.
 */
package briribex.kmdatacenter.api.logger;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and response to logcat. BASIC logs the request and status lines, HEADERS adds
 * the headers, BODY adds text bodies (up to 64 KiB of each response).
 */
public class LoggingHttpInterceptor implements Interceptor {

    private static final String TAG = "HttpLog";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Cap passed to peekBody, so a logged response body shows at most 65,536 bytes; the request
     * body is read in full.
     */
    private static final long MAX_BODY = 64 * 1024;

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * volatile so a level set on one thread is seen by intercept calls running on network threads.
     */
    private volatile Level level = Level.NONE;

    public LoggingHttpInterceptor setLevel(Level level) {
        // A null level becomes NONE, so intercept never has to check for null.
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once into a local so one call's request and response entries use the same level,
        // even if setLevel runs in between.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (logHeaders) {
            out.append('\n').append(request.headers());
        }
        RequestBody requestBody = request.body();
        if (logBody && requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            // writeTo copies the body into an in-memory buffer; readString then decodes it in the
            // body's declared charset, or UTF-8 when none is given.
            requestBody.writeTo(buffer);
            out.append('\n').append(buffer.readString(charsetOf(requestBody.contentType())));
        }
        Log.d(TAG, out.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // Nanoseconds to whole milliseconds by integer division: 2,499,999 ns logs as 2ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;

        out = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(tookMs).append("ms)");
        if (logHeaders) {
            out.append('\n').append(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null && isText(responseBody.contentType())) {
            // peekBody leaves the real body unread for the caller.
            out.append('\n').append(response.peekBody(MAX_BODY).string());
        }
        Log.d(TAG, out.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        // A type counts as text if its main type is text or its subtype contains json,
        // x-www-form-urlencoded or xml, so application/json passes and image/png does not.
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("x-www-form-urlencoded")
                || subtype.contains("xml");
    }

    private static Charset charsetOf(MediaType type) {
        // type.charset(UTF8) yields UTF-8 when the header names no charset; the null check covers
        // a body with no content type.
        Charset charset = type == null ? null : type.charset(UTF8);
        return charset == null ? UTF8 : charset;
    }
}
