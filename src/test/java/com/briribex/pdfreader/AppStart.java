/*
 * Robolectric walk-through of the app start. Permissions are granted up front, the splash activity
 * is set up, and its looper is idled until it starts the next screen. That intent is used to build
 * MainHomeActivity. Each bottom-navigation tab is then selected in turn, its fragment is looked up
 * by tag, and the visible texts of that fragment are printed.
 */
package com.briribex.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.activity.FirstActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import devserver.DevServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the host does it: the server stand-in, the application, the splash with its
 * permissions granted, then the main screen and its three tabs, printing what each shows.
 * Run it alone with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @Test
    public void startReachesTheMainScreenAndShowsItsThreeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash is built, so its permission checks find them held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Four seconds of looper time let the splash's delayed work run before the next started
        // activity is read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash starts the next screen", next);
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("splash -> " + next.getComponent().getShortClassName());

        // MainHomeActivity is built from the very intent the splash sent, extras included.
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class, next).setup();
        MainHomeActivity main = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BottomNavigationView nav = main.findViewById(R.id.id_main_bottom);

        // tabs and names are parallel arrays: the menu id at index i must show the fragment tagged
        // names[i].
        int[] tabs = {R.id.id_menu_home, R.id.id_menu_document, R.id.id_menu_me};
        String[] names = {"HomeFragment", "DocumentFragment", "UserFragment"};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            // One second of looper time lets the fragment transaction commit before the fragment
            // is looked up.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(names[i]);
            assertNotNull(names[i] + " is shown", shown);
            assertTrue(names[i] + " is visible", shown.isVisible());
            System.out.println("tab " + nav.getMenu().findItem(tabs[i]).getTitle() + " (" + names[i] + "): "
                    + texts(shown.getView()));
        }
    }

    /**
     * Collects texts depth first in child order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with non-empty text counts, which takes in buttons and edit
        // fields.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
