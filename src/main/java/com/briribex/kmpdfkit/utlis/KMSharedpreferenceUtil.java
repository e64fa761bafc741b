/*
 * Reads and writes single string values in the kit's private preferences file, opened again on
 * each call. A key that was never written reads as an empty string.
 */
package com.briribex.kmpdfkit.utlis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the kit's own preferences file.
 */
public class KMSharedpreferenceUtil {

    private static final String PREFS_NAME = "kmpdfkit_prefs";

    public static String getStringData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void setStringData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, while the in-memory value is updated at once, so
        // a getStringData right after sees it.
        sp.edit().putString(key, value).apply();
    }
}
