package com.briribex.pdfreader.utils.file;

import java.io.Closeable;

/**
 * Closes streams, channels and cursors without letting a failure escape.
 */
public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
