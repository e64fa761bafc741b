/*
 * Shows one image, given as the launching intent's data URI, in a zoomable PhotoView. The bitmap
 * is decoded once, scaled down for the screen size, and kept in a field. The layout rebuild after
 * a configuration change reuses it instead of decoding again, and onDestroy recycles it.
 */
package com.briribex.pdfreader.screen.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.utils.BitmapSampler;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.widget.photoview.PhotoView;

public class ImgActivity extends SwipeBackActivity {

    PhotoView photoView;
    Uri imageUri;
    Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

       setContentView(R.layout.activity_img);
        imageUri = getIntent().getData();
        photoView = (PhotoView)findViewById(R.id.img1);
        loadImage();
    }

    /**
     * Decodes only when no bitmap is cached, using the URI's file path as the source and the
     * screen width and height as the sampling bounds. With no URI, no image is set, but the view
     * is still refreshed.
     */
    public void loadImage() {
        if (imageUri != null) {
            if (bitmap == null) {
                bitmap = BitmapSampler.decodeSampledBitmap(imageUri.getPath(), ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            }
            photoView.invalidate();
            photoView.setImageBitmap(bitmap);
        }

        photoView.refresh();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ImgActivity activity = this;
        // Rebuild the layout once the new configuration has settled
        new Handler(Looper.getMainLooper()).postDelayed(() -> activity.refreshView(), 300L);
    }

    /**
     * Re-inflating the layout creates a new PhotoView, so the field must be rebound before
     * loadImage puts the cached bitmap into it.
     */
    private void refreshView() {
        setContentView(R.layout.activity_img);
        this.photoView = (PhotoView) findViewById(R.id.img1);
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
