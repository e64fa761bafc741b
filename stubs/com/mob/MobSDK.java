// Stand-in for MobSDK (not served by Maven Central): holds the application context the SMS sign-in service runs with.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static synchronized Context getContext() {
        return context;
    }
}
