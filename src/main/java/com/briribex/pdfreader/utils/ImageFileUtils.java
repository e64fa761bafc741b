/*
 * Classifies a path as a picture or a video by comparing its lower-cased extension with a fixed
 * list.
 */
package com.briribex.pdfreader.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells picture and video files apart by their extension.
 */
public class ImageFileUtils {

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "m4v", "webm", "ts"};

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    public static boolean isVideoPath(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    private static boolean hasExtension(String path, String[] extensions) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "/sdcard/a.b/photo" has no
        // extension and gives false.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        // Locale.US keeps the case mapping independent of the device language, so "IMG.JPG"
        // becomes "jpg" and matches. A trailing dot leaves an empty extension that matches
        // nothing.
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
