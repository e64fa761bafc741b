package com.briribex.pdfreader.utils;

import android.content.Context;

import java.io.File;

/**
 * Holds the application context and the app's cache folder for code that runs before any screen.
 */
public class AppHelper {

    private final Context appContext;
    private final File cacheDir;

    private AppHelper(Context context) {
        this.appContext = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.cacheDir = appContext != null ? appContext.getCacheDir() : null;
    }

    public static AppHelper create(Context context) {
        return new AppHelper(context);
    }
}
