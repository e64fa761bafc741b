package com.briribex.kmpdfkit.utlis;

import java.io.File;
import java.io.IOException;

public class KMFileUtil {

    /**
     * Creates the file and its missing parent folders. With replace set an existing file is
     * deleted first, so the result is an empty file. Returns whether the file exists afterwards.
     */
    public static boolean createFile(String path, boolean replace) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            if (!replace) {
                return true;
            }
            if (!file.delete()) {
                return false;
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            KMLogger.e("KMFileUtil", "createFile: " + e);
            return false;
        }
    }
}
