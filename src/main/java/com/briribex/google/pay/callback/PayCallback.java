/*
 * Receives a payment's outcome: success data, or a failure code with its message.
 */
package com.briribex.google.pay.callback;

/**
 * Google PayCallback.
 */
public interface PayCallback {
    void onSuccess(String data);

    void onFailure(String code, String error);
}
