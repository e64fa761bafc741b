package com.briribex.pdfreader.screen.datacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import briribex.kmdatacenter.action.RegisterRepository;

/**
 * Test helper: registers a member at the server stand-in through the app's repository and signs
 * in through LoginActivity as a user does; waits with the main looper idling.
 */
public final class MemberLogin {

    private MemberLogin() {
    }

    public static void registerAndLogin(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        RegisterRepository.getInstance(app).register("", email, password).blockingFirst();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        Fragment fragment = login.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        ((EditText) fragment.getView().findViewById(R.id.login_fragment_email)).setText(email);
        ((EditText) fragment.getView().findViewById(R.id.login_fragment_new_psd)).setText(password);
        fragment.getView().findViewById(R.id.login_fragment_confirm_login).performClick();
        waitUntil(() -> login.isFinishing(), 10000);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screen login goes on to is not part of the caller's job
        }
        assertTrue("signed in", !AppPrefs.isLoginExpired() && AppPrefs.getMemberBean() != null);
    }

    /** Waits for the next started activity, which must be of the given type, and creates it. */
    public static <T extends Activity> T follow(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
