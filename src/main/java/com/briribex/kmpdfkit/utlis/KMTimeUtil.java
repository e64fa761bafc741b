package com.briribex.kmpdfkit.utlis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date window check for the licence: "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; the end day is
 * inclusive when no time is given. Anything unparsable is outside the window.
 */
public class KMTimeUtil {

    public static boolean inTimeArea(String startTime, String endTime) {
        Date start = parse(startTime, false);
        Date end = parse(endTime, true);
        if (start == null || end == null) {
            return false;
        }
        Date now = new Date();
        return !now.before(start) && !now.after(end);
    }

    private static Date parse(String time, boolean endOfDay) {
        if (time == null) {
            return null;
        }
        time = time.trim();
        try {
            SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            full.setLenient(false);
            return full.parse(time);
        } catch (ParseException e) {
            // try the day-only form below
        }
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setLenient(false);
            Date d = day.parse(time);
            if (endOfDay) {
                d = new Date(d.getTime() + 24L * 60 * 60 * 1000 - 1);
            }
            return d;
        } catch (ParseException e) {
            return null;
        }
    }
}
