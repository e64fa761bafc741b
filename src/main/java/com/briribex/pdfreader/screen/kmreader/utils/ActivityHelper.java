package com.briribex.pdfreader.screen.kmreader.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;

import java.lang.ref.WeakReference;

/**
 * Applies the reader's window settings to the reader's secondary screens and remembers the one in
 * front. The light mode (ViewerSettings.showRulers) keeps the screen on.
 */
public final class ActivityHelper {

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private ActivityHelper() {
    }

    /**
     * For onCreate: records the activity and applies the settings before the content is shown.
     */
    public static void init(Activity activity) {
        setCurrentActivity(activity);
        applyTheme(activity);
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void applyTheme(Activity activity) {
        if (activity == null) return;
        if (ViewerSettings.showRulers) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
