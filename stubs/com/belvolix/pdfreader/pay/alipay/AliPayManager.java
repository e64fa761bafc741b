// Stand-in for Alipay payment (the Alipay SDK is not served by Maven Central): a billing service that answers UNPAID; only a test's own setPaidForTest call makes a payment succeed.
package com.belvolix.pdfreader.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belvolix.pdfreader.pay.listener.PayResultListener;
import com.belvolix.pdfreader.pay.listener.PayStarter;

import briribex.kmdatacenter.bean.response.CreateOrderResponse;

/**
 * Answers on the main thread with Alipay's result status: "9000" paid, "4000" failed.
 */
public class AliPayManager implements PayStarter {
    private static boolean paidForTest;

    /** activity is the paying screen; this stand-in opens no payment page on it. */
    public AliPayManager(Activity activity) {
    }

    /** Test hook, the only way to a paid answer. */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    private static synchronized boolean isPaidForTest() {
        return paidForTest;
    }

    @Override
    public void startPay(CreateOrderResponse.AttributesBean orderInfo, final PayResultListener listener) {
        final boolean paid = isPaidForTest();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (paid) {
                listener.onSuccess(true, "9000");
            } else {
                listener.onFailure(false, "4000");
            }
        });
    }
}
