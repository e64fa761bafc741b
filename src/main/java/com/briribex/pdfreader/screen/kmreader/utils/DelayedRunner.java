package com.briribex.pdfreader.screen.kmreader.utils;

import java.lang.ref.WeakReference;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Runs work on the main thread, now or after a delay.
 */
public class DelayedRunner {

    private static class InstanceHolder {
        private static final DelayedRunner instance = new DelayedRunner();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DelayedRunner getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs the task on the activity's UI thread. Nothing runs once the activity is gone.
     */
    public void post(Activity activity, Runnable task) {
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(task);
    }

    /**
     * Runs the task on the main thread after delayMillis. The view is the one the task works on.
     */
    public void postDelayed(View view, final Runnable task, long delayMillis) {
        if (view == null) {
            handler.postDelayed(task, delayMillis);
            return;
        }
        final WeakReference<View> viewRef = new WeakReference<>(view);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View target = viewRef.get();
                if (target != null && target.isAttachedToWindow()) task.run();
            }
        }, delayMillis);
    }
}
