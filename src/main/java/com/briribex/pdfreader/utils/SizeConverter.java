/*
 * Formats a size as a number and a unit by dividing by 1024 and stepping up through UNITS from a
 * starting index (0 for bytes, 2 for megabytes), stopping at TB. Negative input counts as zero,
 * and a plain byte count drops its fraction.
 */
package com.briribex.pdfreader.utils;

import java.util.Locale;

/**
 * Human-readable sizes. With round set, one decimal is kept and a trailing ".0" dropped;
 * otherwise two decimals are shown.
 */
public class SizeConverter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String convertBytes(double bytes, boolean round) {
        return format(bytes, 0, round);
    }

    public static String convertMB(double megabytes, boolean round) {
        return format(megabytes, 2, round);
    }

    private static String format(double value, int unit, boolean round) {
        if (value < 0) {
            value = 0;
        }
        // Example: 1536 bytes becomes 1.5 at KB and prints "1.5 KB"; 2048 bytes prints "2 KB" with
        // round and "2.00 KB" without.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return String.format(Locale.US, "%d %s", (long) value, UNITS[unit]);
        }
        String number;
        if (round) {
            number = String.format(Locale.US, "%.1f", value);
            if (number.endsWith(".0")) {
                number = number.substring(0, number.length() - 2);
            }
        } else {
            number = String.format(Locale.US, "%.2f", value);
        }
        return number + " " + UNITS[unit];
    }
}
