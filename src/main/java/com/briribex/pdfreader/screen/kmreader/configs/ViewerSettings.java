/*
 * Holds viewer preferences as static fields that any code can read, and copies some of them to and
 * from ReviewHintManager. loadSettings fills the stored fields and reads the red color from
 * resources. saveSettings writes the same stored fields back, so changes to those statics are only
 * kept if it runs.
 */
package com.briribex.pdfreader.screen.kmreader.configs;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.kmreader.utils.ReviewHintManager;

public class ViewerSettings {
    public static String exportPath;

    public static String authorName;
    public static int penColorIndex = -1;
    public static String fontFamily = null;
    public static float opacity = 0.6f;
    public static boolean smoothLines = false;
    public static int bulletChar = 8226;

    public static boolean continuousScroll = false;
    public static boolean showRulers = false;
    public static boolean showToolbar = true;
    public static int primaryRedColor;
    public static int sortOrder = 0;

    /**
     * Values read here replace whatever the statics held before, including the defaults set in
     * their declarations.
     */
    public static void loadSettings(Context context) {
        penColorIndex = ReviewHintManager.getInstance().getPenColorIndex(context);
        fontFamily = ReviewHintManager.getInstance().getFontFamily(context);
        opacity = ReviewHintManager.getInstance().getOpacity(context);
        smoothLines = ReviewHintManager.getInstance().isSmoothLines(context);
        bulletChar = ReviewHintManager.getInstance().getBulletChar(context);

        continuousScroll = ReviewHintManager.getInstance().isContinuousScroll(context);

        // primaryRedColor is only read from the color resource here, and saveSettings never writes
        // it.
        primaryRedColor = ContextCompat.getColor(context, R.color.primary_red);
        showRulers = ReviewHintManager.getInstance().isShowRulers(context);
    }

    /**
     * exportPath, authorName, showToolbar, sortOrder and primaryRedColor are neither written here
     * nor read in loadSettings, so this class never stores them.
     */
    public static void saveSettings(Context context) {
        ReviewHintManager.getInstance().setPenColorIndex(context, penColorIndex);
        ReviewHintManager.getInstance().setFontFamily(context, fontFamily);
        ReviewHintManager.getInstance().setOpacity(context, opacity);
        ReviewHintManager.getInstance().setSmoothLines(context, smoothLines);
        ReviewHintManager.getInstance().setBulletChar(context, bulletChar);

        ReviewHintManager.getInstance().setContinuousScroll(context, continuousScroll);
        ReviewHintManager.getInstance().setShowRulers(context, showRulers);
    }
}
