// Stand-in for the QQ Connect SDK (not served by Maven Central): QQ sign-in; login asks the QQ app for authorisation with startActivityForResult and the answer comes back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result Intent given back to onActivityResult carries the QQ app's answer: KEY_RESPONSE holds
 * the JSON response (access_token, expires_in, openid), or KEY_ERROR_CODE / KEY_ERROR_MSG /
 * KEY_ERROR_DETAIL describe a failure. A cancelled activity result means the user backed out.
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    public static final String KEY_ACTION = "key_action";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private final String appId;
    private String accessToken;
    private long expiresAt;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Opens the QQ app's authorisation screen for the scope. Returns 0 when the request went out;
     * when QQ cannot be started the listener gets onError and -1 is returned.
     */
    public int login(Fragment fragment, String scope, IUiListener listener) {
        Intent intent = new Intent();
        intent.setClassName(QQ_PACKAGE, AGENT_ACTIVITY);
        intent.putExtra(KEY_ACTION, "action_login");
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        try {
            fragment.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException | IllegalStateException e) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ could not be started", e.getMessage()));
            }
            return -1;
        }
    }

    /** expiresIn is in seconds, as QQ returns it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException ignored) {
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Hands a QQ result to the listener. Returns false when the request code is not QQ's or no
     * listener is given.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        if (TextUtils.isEmpty(response)) {
            listener.onError(new UiError(-4, "empty response", null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }
}
