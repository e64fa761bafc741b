package com.briribex.pdfreader.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.tencent.smtt.sdk.QbSdk;

/**
 * One-time set-up of outside SDKs and of the status bar look used by the web screens.
 */
public class SdkInitializer {

    private static final SdkInitializer INSTANCE = new SdkInitializer();

    private boolean x5Started;

    private SdkInitializer() {
    }

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts loading the Tencent X5 web core once per process; web views fall back to the system
     * engine until (or unless) it is ready.
     */
    public synchronized void initX5(Context context) {
        if (x5Started) {
            return;
        }
        x5Started = true;
        try {
            QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                }

                @Override
                public void onViewInitFinished(boolean isX5Core) {
                }
            });
        } catch (Throwable t) {
            // Without the X5 core the web views use the system engine.
            t.printStackTrace();
        }
    }

    /**
     * Light status bar with dark icons and text, from Android 6.0 on.
     */
    public void initTitleStatusBarFontColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
