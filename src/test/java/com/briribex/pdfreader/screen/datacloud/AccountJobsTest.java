package com.briribex.pdfreader.screen.datacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import briribex.kmdatacenter.action.RegisterRepository;
import devserver.DevServer;

/**
 * The account and profile jobs from their screens to the server stand-in and AppPrefs.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Application app;

    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @Before
    public void setUp() {
        DevServer.reset();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.clearUserData();
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void loginWithAccountAndPassword() {
        RegisterRepository.getInstance(app).register("", "h1@x.example", "pw123456").blockingFirst();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.login_fragment_email, "h1@x.example");
        type(login, R.id.login_fragment_new_psd, "pw123456");
        login.findViewById(R.id.login_fragment_confirm_login).performClick();
        waitFor("login", () -> login.isFinishing());
        assertEquals("h1@x.example", AppPrefs.getAccount());
        assertEquals("h1@x.example", AppPrefs.getMemberBean().getEmail());
        assertFalse(AppPrefs.isLoginExpired());
        Intent next = shadowOf(login).getNextStartedActivity();
        System.out.println("next " + next);
    }
}
