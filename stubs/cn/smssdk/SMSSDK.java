// Stand-in for the Mob SMSSDK (not served by Maven Central): a phone sign-in code service without an SMS gateway; the code "sent" to a number is kept here, and a test reads it with sentCodeFor to drive the check.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Codes are four random digits, one live code per number. Results go to every registered
 * EventHandler on the main thread. Error statuses follow the SDK: 603 bad phone number, 467 checked
 * too often, 468 wrong code.
 */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    private static final int MAX_WRONG_TRIES = 5;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Integer> wrongTries = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /** "Sends" a new code to the number, replacing any earlier one. */
    public static void getVerificationCode(String country, String phone) {
        if (!validPhone(country, phone)) {
            fail(EVENT_GET_VERIFICATION_CODE, 603, "invalid phone number");
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(key(country, phone), code);
            wrongTries.remove(key(country, phone));
        }
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    /** Checks the code for the number; a matching code is used up. */
    public static void submitVerificationCode(String country, String phone, String code) {
        if (!validPhone(country, phone)) {
            fail(EVENT_SUBMIT_VERIFICATION_CODE, 603, "invalid phone number");
            return;
        }
        String k = key(country, phone);
        synchronized (codes) {
            String expected = codes.get(k);
            int tries = wrongTries.containsKey(k) ? wrongTries.get(k) : 0;
            if (tries >= MAX_WRONG_TRIES) {
                fail(EVENT_SUBMIT_VERIFICATION_CODE, 467, "too many checks, request a new code");
                return;
            }
            if (expected == null || !expected.equals(code)) {
                wrongTries.put(k, tries + 1);
                fail(EVENT_SUBMIT_VERIFICATION_CODE, 468, "wrong verification code");
                return;
            }
            codes.remove(k);
            wrongTries.remove(k);
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
    }

    /** Test hook: the code last sent to the number, or null. */
    public static String sentCodeFor(String country, String phone) {
        synchronized (codes) {
            return codes.get(key(country, phone));
        }
    }

    private static String key(String country, String phone) {
        return country + "|" + phone;
    }

    private static boolean validPhone(String country, String phone) {
        return !TextUtils.isEmpty(country) && !TextUtils.isEmpty(phone) && phone.matches("[0-9]{5,15}");
    }

    private static void fail(int event, int status, String detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("detail", detail);
        } catch (JSONException ignored) {
        }
        dispatch(event, RESULT_ERROR, new Throwable(json.toString()));
    }

    private static void dispatch(final int event, final int result, final Object data) {
        final List<EventHandler> targets;
        synchronized (handlers) {
            targets = new ArrayList<>(handlers);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventHandler h : targets) {
                h.afterEvent(event, result, data);
            }
        });
    }
}
