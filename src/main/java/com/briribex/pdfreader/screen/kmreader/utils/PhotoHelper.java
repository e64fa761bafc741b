package com.briribex.pdfreader.screen.kmreader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.utils.AppUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera, album and picture files of the signature and stamp screens. The result comes back to
 * the activity's onActivityResult under the request code given.
 */
public final class PhotoHelper {

    private PhotoHelper() {
    }

    /**
     * Folder for photos taken and signatures saved; created when missing.
     */
    public static String getPhotoDir() {
        File dir = new File(AppDirectories.getDataDir(), "Photos");
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static Uri getUriForFile(Context context, File file) {
        return AppUtils2.getFileUri(context, file);
    }

    /**
     * Opens the camera, which writes the picture to output.
     */
    public static void openCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the album; the picked picture comes back as the result's data URI.
     */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Saves the bitmap as a PNG (keeping transparency) in the photo folder and returns its path,
     * or "" when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File file = new File(getPhotoDir(), "sign_" + System.currentTimeMillis() + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
