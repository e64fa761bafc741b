/*
 * Turns an HTTP error response into a user-facing string from the app's resources. parseError
 * reads the first entry of the body's "errors" array and matches its "key" against a few fixed ids
 * and its "detail" against fixed substrings. It stores the result in the static lastMessage and
 * also returns it.
 */
package com.briribex.pdfreader.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorMessages {

    public static String lastMessage = "";

    /**
     * lastMessage is shared static state. It is cleared at the start of each call, so when the body
     * is empty, or nothing below matches, the caller gets an empty message.
     */
    public static String parseError(Context context, int httpCode, String rawErrorBody) {
        lastMessage = "";
        if (TextUtils.isEmpty(rawErrorBody)) {
            return lastMessage;
        }

        // For any code other than 500 the body is parsed as JSON. For 500 the body content is
        // ignored, so even a valid errors array yields only the server error text.
        if (httpCode != 500) {
            try {
                JSONObject errorsObject = new JSONObject(rawErrorBody);
                // getJSONArray throws JSONException when "errors" is missing. The catch below then
                // leaves lastMessage empty.
                JSONArray errorsArray = errorsObject.getJSONArray("errors");
                if (errorsArray != null && errorsArray.length() > 0) {
                    // Only the first error entry is read, and later entries never affect the
                    // message.
                    JSONObject jsonObject = (JSONObject) errorsArray.get(0);
                    // optString gives an empty string for a missing field and optInt gives 0, so
                    // an entry without key, detail or status matches none of the branches below.
                    String id = jsonObject.optString("key");
                    String reason = jsonObject.optString("detail");
                    int status = jsonObject.optInt("status");

                    // Ids are compared without case, and detail is matched by plain substring. A
                    // known id whose detail matches none of its substrings leaves the message
                    // empty.
                    if ("account".equalsIgnoreCase(id)) {
                        if (reason.contains("已经被使用")) {
                            lastMessage = context.getString(R.string.account_has_register);
                        } else if (reason.contains("not found")) {
                            lastMessage = context.getString(R.string.account_not_found);
                        }
                    }

                    if ("password".equalsIgnoreCase(id)) {
                        if (reason.contains("invalid")) {
                            lastMessage = context.getString(R.string.password_miss);
                        }
                    }

                    if ("member".equalsIgnoreCase(id)) {
                        if (reason.contains("not exist")) {
                            lastMessage = context.getString(R.string.email_not_exist);
                        }
                    }

                    if ("email".equalsIgnoreCase(id)) {
                        if (reason.contains("是无效的")) {
                            lastMessage = context.getString(R.string.email_not_right);
                        }
                    }

                    // 登录限制
                    if(401 == status && "exceed_max_device".equalsIgnoreCase(id)){
                        // A 401 status with key exceed_max_device posts an event tagged
                        // login_devices_limit. This branch sets no text itself.
                        EventBusHelper.getInstance().post(new MessageEvent<>("login_devices_limit", lastMessage));
                    }

                }
            } catch (JSONException e) {
                // A parse failure is only printed, and an empty lastMessage is returned.
                e.printStackTrace();
            }
        } else {
            lastMessage = context.getString(R.string.server_error);
        }

        return lastMessage;
    }

}
