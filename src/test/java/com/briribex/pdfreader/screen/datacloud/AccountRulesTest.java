/*
 * Checks the account rules against the app's own string resources. A refused case must return
 * false and also leave the expected message as the latest toast, so the toast text is what tells
 * one refusal from another. The tests cover the login validator, the 15-day login expiry read from
 * stored preferences, and the SMS code flow. In that flow toasts come from posted callbacks, so
 * the main looper is idled before each one is read.
 */
package com.briribex.pdfreader.screen.datacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.datacloud.controller.SmsCodeManager;
import com.briribex.pdfreader.utils.LoginValidator;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.smssdk.SMSSDK;

/**
 * The rules the account jobs rest on: the login validator, the 15-day login expiry and the SMS
 * code check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Shared by the helpers so that getString resolves the same resources the code under test used
     * for its toasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads only the latest toast, so each refused call must raise a toast of its own; otherwise
     * an earlier toast with the same text could let a silent refusal pass.
     */
    private void refused(boolean result, int message) {
        assertFalse(result);
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validatorChecksEmailPhonePasswordCodeAndNetwork() {
        // Checked in order: an empty email, a malformed email, then a five-character password; the
        // six-character "123456" passes, so six is the shortest password accepted.
        refused(LoginValidator.validateEmailLogin(app, "", "pw123456"), R.string.email_find_fail_email_not_null);
        refused(LoginValidator.validateEmailLogin(app, "a@b", "pw123456"), R.string.email_find_fail_email_format_error);
        refused(LoginValidator.validateEmailLogin(app, "a@b.example", "12345"), R.string.register_psd_not_less_six);
        assertTrue(LoginValidator.validateEmailLogin(app, "a@b.example", "123456"));

        refused(LoginValidator.validatePhone(app, ""), R.string.register_hint_phone_not_empty);
        // Both numbers have eleven digits and differ only in the first, so this pair pins that the
        // leading digit is checked, not just the length.
        refused(LoginValidator.validatePhone(app, "23800138000"), R.string.register_hint_phone_not_error);
        assertTrue(LoginValidator.validatePhone(app, "13800138000"));

        refused(LoginValidator.validateRegister(app, "13800138000", "", "pw123456"), R.string.register_yzcode_not_empty);
        refused(LoginValidator.validateRegister(app, "13800138000", "1234", ""), R.string.register_new_psd_not_empty);
        refused(LoginValidator.validateResetPassword(app, "a@b.example", "12345"), R.string.register_psd_not_less_six);

        // With no active network, input that passes every other check is refused with
        // login_check_net; the current NetworkInfo is kept so the finally block can put it back.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            refused(LoginValidator.validateResetPassword(app, "a@b.example", "123456"), R.string.login_check_net);
            refused(LoginValidator.validateEmail(app, "a@b.example"), R.string.login_check_net);
        } finally {
            // clients made in this process keep this context
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void loginExpiresAfterFifteenDays() {
        AppPrefs.setLoginTime(false);
        assertFalse(AppPrefs.isLoginExpired());
        long now = System.currentTimeMillis();
        // Writes the stored time directly, bypassing the setter: 15 * 24 - 1 = 359 hours back is
        // still valid, and 15 days (360 hours) back is expired. The one-hour margin keeps the
        // result steady while milliseconds pass between now and the check.
        PrefsHelper.getInstance().putLong2(app, "app.pref", "loginTime", now - TimeUnit.HOURS.toMillis(15 * 24 - 1));
        assertFalse(AppPrefs.isLoginExpired());
        PrefsHelper.getInstance().putLong2(app, "app.pref", "loginTime", now - TimeUnit.DAYS.toMillis(15));
        assertTrue(AppPrefs.isLoginExpired());
        AppPrefs.setLoginTime(false);
        // Clearing the user data makes the login count as expired even right after a fresh login
        // time was recorded.
        AppPrefs.clearUserData();
        assertTrue(AppPrefs.isLoginExpired());
    }

    @Test
    public void smsCodeCheck() {
        // A one-element array, so the anonymous subclass can count callbacks from a captured final
        // reference.
        int[] verified = {0};
        SmsCodeManager sms = new SmsCodeManager() {
            @Override
            public void onCodeVerified() {
                verified[0]++;
            }
        };
        sms.register();
        // "12" is refused with input_right_phone before any code is issued.
        sms.requestVerificationCode("86", "12");
        idleThenToast(R.string.input_right_phone);
        sms.requestVerificationCode("86", "13800138000");
        idleThenToast(R.string.receive_code_success);
        String code = SMSSDK.sentCodeFor("86", "13800138000");
        // Picks a value that can never equal the issued code.
        String wrong = code.equals("0000") ? "1111" : "0000";

        sms.submitVerificationCode("86", "13800138000", wrong);
        idleThenToast(R.string.code_dimiss);
        sms.submitVerificationCode("86", "13800138000", code);
        idleThenToast(R.string.submit_code_success);
        assertEquals(1, verified[0]);

        sms.requestVerificationCode("86", "13800138000");
        // Five wrong tries with no idling in between; after them even the issued code is answered
        // with code_again and the verified count stays at 1.
        for (int i = 0; i < 5; i++) {
            sms.submitVerificationCode("86", "13800138000", wrong);
        }
        sms.submitVerificationCode("86", "13800138000", SMSSDK.sentCodeFor("86", "13800138000"));
        idleThenToast(R.string.code_again);
        assertEquals(1, verified[0]);
        sms.unregister();
    }

    /**
     * Runs the callbacks posted to the main looper so that their toast exists before it is
     * compared.
     */
    private void idleThenToast(int message) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
