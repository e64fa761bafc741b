/*
 * Turns a JSON date object into a "year/month/date hour:minute" string, with a helper that adds a
 * leading zero to single-digit numbers.
 */
package com.briribex.pdfreader.screen.kmreader.utils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class DateJsonFormatter {

    /**
     * Formats a JSON object with the string fields "year", "month", "date",
     * "hour" and "minute" as year/month/date hour:minute, padding all but the
     * year to two digits.
     * Returns "" for null input and null if the input cannot be parsed.
     */
    public static String formatDate(String jsonDate){
        if (jsonDate == null) {
            return "";
        }
        JsonParser parser = new JsonParser();
        JsonObject jDate = null;
        try {
            // A JSON value that is not an object fails this cast and ends in the
            // ClassCastException handler, which returns null; parse errors end the same way
            // through the JSON exception handlers.
            jDate = (JsonObject)parser.parse(jsonDate);
            // If a key is missing, get returns null and getAsString throws NullPointerException,
            // which none of the handlers catch, so it leaves the method.
            String year = jDate.get("year").getAsString();

            String month = jDate.get("month").getAsString();
            month = padTwoDigits(month);

            String day = jDate.get("date").getAsString();
            day = padTwoDigits(day);

            String hour = jDate.get("hour").getAsString();
            hour = padTwoDigits(hour);

            String minute = jDate.get("minute").getAsString();
            minute = padTwoDigits(minute);

            StringBuffer sb = new StringBuffer();
            sb.append(year).append("/")
                    .append(month).append("/")
                    .append(day).append(" ")
                    .append(hour).append(":")
                    .append(minute);
            String datePattern = sb.toString();
            return datePattern;
        } catch (JsonIOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the text as an int. A value under 10 is rebuilt from the parsed number with a leading
     * "0", so "3" becomes "03" and "07" stays "07". Values of 10 and above return the input string
     * unchanged, for example "12". A non-numeric string throws NumberFormatException, which
     * formatDate does not catch.
     */
    private static String padTwoDigits(String num) {
        int number = Integer.valueOf((num)).intValue();
        String result = "";
        if (number < 10) {
            StringBuffer sb = new StringBuffer();
            sb.append("0").append(number);
            result = sb.toString();
            return result;
        } else {
            return num;
        }
    }
}
