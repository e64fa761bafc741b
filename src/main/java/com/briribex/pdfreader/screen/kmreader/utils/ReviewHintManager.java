/*
 * Keeps the reader's preferences in one SharedPreferences file, reached through the application
 * context so every caller shares the same store. Each getter returns a fixed default when its key
 * is missing, and each setter writes with apply, which updates memory at once and writes the file
 * in the background. The custom stamp lists are stored as Gson JSON strings and come back as empty
 * lists when nothing is stored. The hint flag only ever goes from unset to true.
 */
package com.briribex.pdfreader.screen.kmreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.kmreader.bean.AnnotStampItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored reader preferences: the viewer settings, the custom stamps and whether the page edit
 * hint was shown. Everything lives in one private preferences file.
 */
public class ReviewHintManager {

    /**
     * Every key below lives in this file; renaming the file or a key strands the values already
     * stored under the old name.
     */
    private static final String PREFS_NAME = "kmreader_settings";

    private static final String KEY_PEN_COLOR_INDEX = "pen_color_index";
    private static final String KEY_FONT_FAMILY = "font_family";
    private static final String KEY_OPACITY = "opacity";
    private static final String KEY_SMOOTH_LINES = "smooth_lines";
    private static final String KEY_BULLET_CHAR = "bullet_char";
    private static final String KEY_CONTINUOUS_SCROLL = "continuous_scroll";
    private static final String KEY_SHOW_RULERS = "show_rulers";
    private static final String KEY_TRIM = "trim_enabled";
    private static final String KEY_READ_MODE = "read_mode";
    private static final String KEY_TEXT_STAMPS = "text_stamps";
    private static final String KEY_IMAGE_STAMPS = "image_stamps";
    private static final String KEY_HINT_SHOWN = "page_edit_hint_shown";

    /**
     * The holder class is initialised on the first getInstance call, so the JVM builds the single
     * instance lazily and only once, even across threads.
     */
    private static class InstanceHolder {
        private static final ReviewHintManager instance = new ReviewHintManager();
    }

    /**
     * One Gson instance serves both stamp lists.
     */
    private final Gson gson = new Gson();

    public static ReviewHintManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Going through the application context means an activity or a service passed in reaches the
     * same file.
     */
    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Viewer settings. The defaults match those of ViewerSettings.

    public int getPenColorIndex(Context context) {
        // -1 means no index was ever stored, which lies outside any palette, so callers must check
        // for it before indexing.
        return prefs(context).getInt(KEY_PEN_COLOR_INDEX, -1);
    }

    public void setPenColorIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_PEN_COLOR_INDEX, index).apply();
    }

    public String getFontFamily(Context context) {
        return prefs(context).getString(KEY_FONT_FAMILY, null);
    }

    public void setFontFamily(Context context, String fontFamily) {
        prefs(context).edit().putString(KEY_FONT_FAMILY, fontFamily).apply();
    }

    public float getOpacity(Context context) {
        return prefs(context).getFloat(KEY_OPACITY, 0.6f);
    }

    public void setOpacity(Context context, float opacity) {
        prefs(context).edit().putFloat(KEY_OPACITY, opacity).apply();
    }

    public boolean isSmoothLines(Context context) {
        return prefs(context).getBoolean(KEY_SMOOTH_LINES, false);
    }

    public void setSmoothLines(Context context, boolean smoothLines) {
        prefs(context).edit().putBoolean(KEY_SMOOTH_LINES, smoothLines).apply();
    }

    public int getBulletChar(Context context) {
        return prefs(context).getInt(KEY_BULLET_CHAR, 8226);
    }

    public void setBulletChar(Context context, int bulletChar) {
        prefs(context).edit().putInt(KEY_BULLET_CHAR, bulletChar).apply();
    }

    public boolean isContinuousScroll(Context context) {
        return prefs(context).getBoolean(KEY_CONTINUOUS_SCROLL, false);
    }

    public void setContinuousScroll(Context context, boolean continuousScroll) {
        prefs(context).edit().putBoolean(KEY_CONTINUOUS_SCROLL, continuousScroll).apply();
    }

    public boolean isShowRulers(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_RULERS, false);
    }

    public void setShowRulers(Context context, boolean showRulers) {
        prefs(context).edit().putBoolean(KEY_SHOW_RULERS, showRulers).apply();
    }

    public boolean isTrimEnabled(Context context) {
        return prefs(context).getBoolean(KEY_TRIM, false);
    }

    public void setTrimEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_TRIM, enabled).apply();
    }

    /**
     * Day mode until another mode is stored.
     */
    public Config.ReadMode getReadMode(Context context) {
        // Modes are stored by enum name, so a stored name that no longer matches a constant makes
        // valueOf throw, and the method falls back to day mode.
        String name = prefs(context).getString(KEY_READ_MODE, Config.ReadMode.READ_MODE_DAY.name());
        try {
            return Config.ReadMode.valueOf(name);
        } catch (IllegalArgumentException e) {
            return Config.ReadMode.READ_MODE_DAY;
        }
    }

    public void setReadMode(Context context, Config.ReadMode mode) {
        // Passing null puts a null string, which SharedPreferences treats as removing the key, so
        // the next read returns day mode again.
        prefs(context).edit().putString(KEY_READ_MODE, mode == null ? null : mode.name()).apply();
    }

    // Custom stamps, stored as JSON lists. Loaded stamps start unchecked.

    public List<TextStampConfig> getTextStamps() {
        // Uses MyApplication's context, so the stamp methods need no caller context; a missing key
        // or a stored JSON "null" leaves list null.
        String json = prefs(MyApplication.getAppContext()).getString(KEY_TEXT_STAMPS, null);
        List<TextStampConfig> list = json == null ? null
                : gson.<List<TextStampConfig>>fromJson(json, new TypeToken<List<TextStampConfig>>() {}.getType());
        if (list == null) return new ArrayList<>();
        // Clears the selection on every loaded text stamp, so no stamp shows as checked after a
        // reload.
        for (TextStampConfig config : list) {
            config.isChecked = false;
        }
        return list;
    }

    public void saveTextStamps(List<TextStampConfig> stamps) {
        prefs(MyApplication.getAppContext()).edit().putString(KEY_TEXT_STAMPS, gson.toJson(stamps)).apply();
    }

    public List<AnnotStampItem> getImageStamps() {
        String json = prefs(MyApplication.getAppContext()).getString(KEY_IMAGE_STAMPS, null);
        List<AnnotStampItem> list = json == null ? null
                : gson.<List<AnnotStampItem>>fromJson(json, new TypeToken<List<AnnotStampItem>>() {}.getType());
        // No reset loop is needed here because AnnotStampItem.checked is transient: Gson neither
        // writes nor reads it, so it stays false on loaded items.
        return list == null ? new ArrayList<>() : list;
    }

    public void saveImageStamps(List<AnnotStampItem> stamps) {
        prefs(MyApplication.getAppContext()).edit().putString(KEY_IMAGE_STAMPS, gson.toJson(stamps)).apply();
    }

    // The review hint of the page edit screen is shown once.

    public boolean needShowHint(Context context) {
        // The stored flag means "already shown", so a missing key gives true and the hint appears
        // on first use.
        return !prefs(context).getBoolean(KEY_HINT_SHOWN, false);
    }

    public void markHintShown(Context context) {
        // Once this is written, needShowHint returns false until the app's data is cleared.
        prefs(context).edit().putBoolean(KEY_HINT_SHOWN, true).apply();
    }
}
