/*
 * Checks whether a fixed channel string starts with the Google channel prefix; because the string
 * is a constant, the answer never changes at runtime.
 */
package com.briribex.pdfreader.utils;

public class ChannelUtils {

    //是否是Google渠道包
    public static boolean isGoogleChannel() {
        String channel = "17PDF_xiaomi_4.5.0";
        return channel.startsWith("17PDF_google_");
    }
}
