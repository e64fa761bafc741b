/*
 * Stores picker options on an Intent under the fixed string keys MAX_COUNT, SHOW_CAMERA and
 * SHOW_GIF, one setter per key.
 */
package com.briribex.pdfreader.utils;

import android.content.Intent;

public class IntentExtras {

    public static void putMaxCount(Intent intent, int count) {
        intent.putExtra("MAX_COUNT", count);
    }

    public static void putShowCamera(Intent intent, boolean isShow) {
        intent.putExtra("SHOW_CAMERA", isShow);
    }

    public static void putShowGif(Intent intent, boolean isShow) {
        intent.putExtra("SHOW_GIF", isShow);
    }
}
