// Stand-in for the Xiaomi MiPush SDK (not served by Maven Central): the receiver base class; a broadcast carrying a MiPushMessage or MiPushCommandMessage is handed to the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * The push service (or a test) delivers with an Intent whose action is ACTION_MESSAGE_ARRIVED or
 * ACTION_RECEIVE_MESSAGE and whose EXTRA_MESSAGE extra holds the message.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_MESSAGE_ARRIVED.equals(action) && !ACTION_RECEIVE_MESSAGE.equals(action)) {
            return;
        }
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        }
    }

    /** A notification message reached the device. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The outcome of MiPushClient.registerPush. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
