/*
 * Builds a camera capture intent that writes the photo to a new file in the public Pictures
 * directory and remembers that file's path. createCaptureIntent must run before
 * getCurrentPhotoPath or deletePhotoFile have a path to use. saveState and restoreState carry the
 * path through a Bundle under mCurrentPhotoPath, so it survives recreation of the owning screen.
 */
package com.briribex.pdfreader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.briribex.pdfreader.utils.file.MediaScanner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCapture {
    private Context context;
    private Uri photoUri;
    private String currentPhotoPath;

    public PhotoCapture(Context context) {
        this.context = context;
    }

    private File createImageFile() throws IOException {
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The directory is made with mkdir if missing. If it neither exists nor can be made, a
        // bare IOException is thrown and no path is recorded. createTempFile inserts generated
        // characters between the timestamp prefix and .jpg, so two captures in the same second get
        // different names.
        if (file.exists() || file.mkdir()) {
            File image = File.createTempFile(imageFileName, ".jpg", file);
            // Remember the file path
            currentPhotoPath = image.getAbsolutePath();
            return image;
        } else {
            throw new IOException();
        }
    }

    public Intent createCaptureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file becomes a Uri through AppUtils2 and goes in as EXTRA_OUTPUT for the
                // camera app to write to. When no camera activity resolves, no file is made and
                // the intent has no output extra.
                photoUri = AppUtils2.getFileUri(context, photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
        }

        return intent;
    }


    public void deletePhotoFile() {
        // After deletion the media scanner is run on the path so the media index can drop the
        // file. currentPhotoPath is left set.
        if (!TextUtils.isEmpty(currentPhotoPath)) {
            File photoFile = new File(currentPhotoPath);
            photoFile.delete();
            MediaScanner.scanFile(context, photoFile);
        }
    }


    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void saveState(Bundle outState) {
        if (outState != null && currentPhotoPath != null) {
            outState.putString("mCurrentPhotoPath", currentPhotoPath);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if ((savedInstanceState != null) && savedInstanceState.containsKey("mCurrentPhotoPath")) {
            currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
    }
}
