package com.briribex.pdfreader.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text checks and formatting shared by the screens.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isEmail(CharSequence email) {
        return email != null && EMAIL.matcher(email.toString().trim()).matches();
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isPhone(CharSequence phone) {
        return phone != null && PHONE.matcher(phone.toString().trim()).matches();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Formats a time given in seconds since the epoch as "yyyy-MM-dd HH:mm"; "" if it is not a number.
     */
    public static String formatTime(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            long millis = Long.parseLong(seconds.trim()) * 1000L;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The current time of day as "HH:mm".
     */
    public static String getSystemTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * The page language for the web pages: "zh-CN" for simplified Chinese, otherwise "en".
     */
    public static String getUrlParam(Activity activity) {
        Locale locale = activity != null ? activity.getResources().getConfiguration().locale : Locale.getDefault();
        if (locale != null && "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
            return "zh-CN";
        }
        return "en";
    }

    public static double nonNegative(double value) {
        return value < 0 ? 0 : value;
    }
}
