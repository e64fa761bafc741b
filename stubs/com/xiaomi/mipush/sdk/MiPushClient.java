// Stand-in for the Xiaomi MiPush SDK (not served by Maven Central): client calls; no push server is reachable, so registration stays pending until a register result is delivered to the receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static String appId;
    private static String appKey;

    /** Records the app's credentials; the register result arrives later at PushMessageReceiver. */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
    }

    /** Clears the notifications the push service itself has shown; this stand-in shows none. */
    public static void clearNotification(Context context) {
    }
}
