/*
 * Single-method callback that receives an Android Message from the code it is registered with.
 */
package com.briribex.pdfreader.app.callback;

import android.os.Message;

public interface MessageListener {
    void onMessage(Message message);
}
