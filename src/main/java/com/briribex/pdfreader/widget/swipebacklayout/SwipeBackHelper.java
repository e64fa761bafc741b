package com.briribex.pdfreader.widget.swipebacklayout;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Helpers for SwipeBackLayout.
 */
public class SwipeBackHelper {

    private SwipeBackHelper() {
    }

    /**
     * Makes the activity translucent so the screen below shows while it is swiped away. Where the
     * platform offers no way to do this, the activity stays opaque and the swipe still works.
     */
    public static void prepareForSwipe(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                activity.setTranslucent(true);
                return;
            }
            Class<?> listenerClass = null;
            for (Class<?> clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = clazz;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method getOptions = Activity.class.getDeclaredMethod("getActivityOptions");
                getOptions.setAccessible(true);
                Object options = getOptions.invoke(activity);
                Method convert = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
                convert.setAccessible(true);
                convert.invoke(activity, null, options);
            } else {
                Method convert = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass);
                convert.setAccessible(true);
                convert.invoke(activity, new Object[]{null});
            }
        } catch (Throwable t) {
            // Hidden platform method missing or refused: nothing more to do.
        }
    }
}
