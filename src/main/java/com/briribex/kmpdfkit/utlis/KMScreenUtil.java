package com.briribex.kmpdfkit.utlis;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/px/sp conversions. dp2px(float) uses the system display metrics, so it needs no context.
 */
public class KMScreenUtil {

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float px2sp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }
}
