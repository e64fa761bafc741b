package com.briribex.pdfreader.screen.datacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import briribex.kmdatacenter.action.RegisterRepository;
import briribex.kmdatacenter.api.ClientCache;
import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.app.base.ForegroundTracker;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import devserver.DevServer;
import io.reactivex.Observable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: registers a member at the server stand-in through the app's repository and signs
 * in through LoginActivity as a user does; waits with the main looper idling.
 */
public final class MemberLogin {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private MemberLogin() {
    }

    /**
     * Each test gets a new Application in the same JVM, but the app's process-wide tracker of
     * activities was registered with the first one only: hook it to this one and forget the
     * activities and HTTP clients of earlier tests, as a new process would.
     */
    public static void likeAFreshProcess() {
        Application app = RuntimeEnvironment.getApplication();
        ForegroundTracker tracker = ForegroundTracker.register(app);
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        if (!callbacks.contains(tracker)) {
            app.registerActivityLifecycleCallbacks(tracker);
        }
        ((List<?>) ReflectionHelpers.getStaticField(ActivityStack.class, "activities")).clear();
        // The HTTP clients (and their response cache) were built on an earlier test's app.
        ((Map<?, ?>) ReflectionHelpers.getField(ClientCache.getInstance(), "clients")).clear();
        // So were the app's preferences (a hint one test was shown is not taken as seen in the next).
        ReflectionHelpers.setStaticField(AppDirectories.class, "preferences", null);
    }

    /** Registers, lets the server stand-in grant the points (a test's own call), then signs in. */
    public static void registerAndLogin(String email, String password, int points) {
        Application app = RuntimeEnvironment.getApplication();
        RegisterRepository.getInstance(app).register("", email, password).blockingFirst();
        DevServer.grantPoints(email, points);
        login(email, password);
    }

    /** Signs in through LoginActivity as a user does. */
    public static void login(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = open(LoginActivity.class, null);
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

    /** Creates and shows a screen (null intent: its plain launch); closeAll destroys it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys the screens opened here, newest first, so none of them hears a later test's events. */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                try {
                    OPENED.get(i).destroy();
                } catch (RuntimeException ignored) {
                    // already gone
                }
            }
        }
        OPENED.clear();
    }

    /** Waits for the next started activity, which must be of the given type, and creates it. */
    public static <T extends Activity> T follow(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /**
     * Answers a screen started for a result: creates it from the waiting intent, lets the caller
     * act on it, and hands its result back to the screen that asked.
     */
    public static <T extends Activity> T answer(Activity asking, Class<T> type, Consumer<T> act) {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        T screen = open(type, request);
        act.accept(screen);
        shadowOf(asking).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Clicks the shown text, or the nearest clickable view around it. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("\"" + text + "\" is shown", view != null);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static View findText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the list row at the position: a tap, or held for a long press. */
    public static void touch(RecyclerView list, int position, boolean hold) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    /** The first item of an app stream that answers on the main thread, waited for with the looper running. */
    public static <T> T await(Observable<T> stream) {
        List<T> items = new ArrayList<>();
        stream.subscribe(items::add, e -> {
            throw new AssertionError(e);
        });
        waitUntil(() -> !items.isEmpty(), 10000);
        return items.get(0);
    }

    /** Real time between two taps, for screens that drop taps closer than 400-500 ms. */
    public static void pauseLikeAUser() {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
