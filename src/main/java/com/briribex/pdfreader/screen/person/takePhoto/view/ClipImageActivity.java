/*
 * Shows the image named by the intent extra clipe_image_path in a ClipImageLayout and, when the
 * done button is pressed, crops it and saves the crop as a JPEG. Cropping happens on the UI
 * thread. An AsyncTask then shows a progress dialog, encodes and writes the file in the
 * background, and on completion dismisses the dialog and finishes the activity. The saveFailed
 * field carries the outcome of saveImage back to doInBackground, which turns it into null or the
 * output name, and onPostExecute maps that to RESULT_CANCELED or RESULT_OK.
 */
package com.briribex.pdfreader.screen.person.takePhoto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.widget.ClipImageLayout;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description:图片剪切
 */
public class ClipImageActivity extends Activity {

    private ClipImageLayout mClipImageLayout;
    private ProgressDialog progressDialog;
    private String outputName;
    private Button doneBtn;
    private boolean saveFailed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every API level except 26.
        if (Build.VERSION.SDK_INT!= Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_clip_image);
        initViews();
    }

    private void initViews() {
        doneBtn = (Button) findViewById(R.id.activity_modify_person_done);
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.activity_modify_person_clipeLayout);
        String imagePath = getIntent().getStringExtra("clipe_image_path");
        // The output name is set once per activity instance, so pressing done again writes to the
        // same file.
        outputName = AppUtils.formatNow("");
        mClipImageLayout.setImageResoure(imagePath);

        doneBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clip() runs on the UI thread before the task starts; only encoding and
                        // writing run in the background.
                        Bitmap bitmap = mClipImageLayout.clip();
                        AsyncTask<Bitmap, Integer, String> doInBackGroundAsyncTask = new AsyncTask<Bitmap, Integer, String>() {

                            @Override
                            protected String doInBackground(Bitmap... bitmaps) {
                                ByteArrayOutputStream fos = new ByteArrayOutputStream();
                                // The JPEG encoding is buffered fully in memory before anything
                                // touches the file.
                                bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 75, fos);
                                // Reset before each save so an earlier failure does not carry into
                                // this attempt; saveImage sets it only from its catch block.
                                saveFailed = false;
                                saveImage(fos, outputName);
                                return saveFailed ? null : outputName;
                            }

                            @Override
                            protected void onPostExecute(String imagePath) {
                                super.onPostExecute(imagePath);
                                progressDialog.dismiss();
                                if (imagePath == null) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    return;
                                }
                                Intent intent = new Intent();
                                // The extra holds only the name plus the .jpeg suffix, not the
                                // DCIM/Camera directory that saveImage wrote into.
                                intent.putExtra("clipe_finish_image_path", imagePath + ".jpeg");
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Runs on the UI thread before doInBackground; onPostExecute
                                // dismisses the dialog on both success and failure.
                                progressDialog = ProgressDialog.show(ClipImageActivity.this, "裁剪提示", "正在裁剪...");
                            }
                        };

                        doInBackGroundAsyncTask.execute(bitmap);
                    }
                });
    }

    public void saveImage(ByteArrayOutputStream baos, String name) {
        // The target is <external storage>/DCIM/Camera/<name>.jpeg, and an existing file with that
        // name is overwritten.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "DCIM" + File.separator + "Camera" + File.separator + name + ".jpeg";
        File newFile = new File(filePath);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // createNewFile throws IOException when the parent directory is missing, which reaches
            // the catch below and marks the save as failed.
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            byte[] bytes = baos.toByteArray();
            fos = new FileOutputStream(newFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
        } catch (IOException e) {
            // A failure is printed and recorded so the caller does not report the file as written.
            saveFailed = true;
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // others.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
