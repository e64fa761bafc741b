// Stand-in for the QQ Connect SDK (not served by Maven Central): receives the outcome of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    /** response is a JSONObject; for login it holds access_token, expires_in and openid. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
