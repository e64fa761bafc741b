/*
 * Turns an RxJava observer's signals into two callbacks: onSuccess for a normal item and
 * onResponse for an error result. An item whose BaseResponse carries errors goes to onResponse,
 * and so does any failure. An HttpException adds its status code and, when present, its error body
 * parsed by Gson as a BaseResponse. Each item, error or completion sets the finished flag once,
 * and onComplete also drops the held Context.
 */
package briribex.kmdatacenter.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import briribex.kmdatacenter.api.BaseResponse;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * onError passes a BaseResponse to onResponse through an unchecked cast to T, so a subclass that
 * reads that argument as another type fails in its own code, not here.
 */
public abstract class BaseResponseSubscriber<T> implements Observer<T> {
    private Disposable disposable;
    private boolean finished = false;
    private Context context;

    public BaseResponseSubscriber(Context context) {
        this.context = context;
        this.finished = false;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onComplete() {
        if (! finished) {
            markFinished();
        }
        context = null;
    }

    @Override
    public void onError(Throwable e) {
        if (! finished) {
            markFinished();
        }
        try {
            // Defaults used when the failure is not an HttpException, for example a socket
            // timeout: code 1000 with a generic message.
            int errorCode = 1000;
            String errorMsg = "17PDF server's Exception!";
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setMsg("RxSubscriber 47 line _onError Exception!");

            if (e instanceof HttpException) {
                HttpException exception = (HttpException)e;
                errorCode = exception.code();

                errorMsg = exception.getMessage();

                // A null error body makes body.string() throw NullPointerException rather than
                // IOException, so it lands in the outer catch, which reports code 1001.
                ResponseBody body = exception.response().errorBody();
                try {
                    // the body can only be read once
                    String errorJson = body.string();
                    if (! TextUtils.isEmpty(errorJson)) {
                        Gson gson = new Gson();
                        baseResponse = gson.fromJson(errorJson, BaseResponse.class);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // The message goes onto the BaseResponse created above, since a failed read
                    // leaves nothing parsed.
                    baseResponse.setMsg("RxSubscriber 58 line _onError IOException!");
                }
            }

            onResponse(errorCode, errorMsg, (T) baseResponse);
        } catch (Exception e1) {
            onResponse(1001, "17PDF server's Exception!", (T) new BaseResponse());
        }
    }

    @Override
    public void onNext(T t) {
        if (! finished) {
            markFinished();
        }

        // 服务器出错之后会返回error信息
        boolean hasError = false;

        try {
            if (t instanceof BaseResponse) {
                // Only a BaseResponse with a non-empty errors list counts as a server-side error;
                // a null list, an empty list or any other T goes on to onSuccess.
                if (((BaseResponse) t).getErrors() != null && ((BaseResponse) t).getErrors().size() > 0) {
                    hasError = true;
                }
            }

            if (hasError) {
                // Reported with code 200 because the HTTP call itself succeeded; the return keeps
                // onSuccess from also running.
                onResponse(200, ((BaseResponse)t).getMsg(), t);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Exceptions thrown by the subclass are printed and swallowed, so they never come back
            // as onError.
            onSuccess(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is only ever set, never cleared, so it stays true for the rest of this instance's
     * life.
     */
    protected void markFinished() {
        finished = true;
    }

    /**
     * 服务器错误或者网络错误信息
     * @param errorCode 错误码
     * @param errorMsg 错误消息
     * @param t response
     */
    protected void onResponse(int errorCode, String errorMsg, T t) {
    }

    /**
     * 接口请求成功
     * @param t response信息
     */
    protected abstract void onSuccess(T t);
}
