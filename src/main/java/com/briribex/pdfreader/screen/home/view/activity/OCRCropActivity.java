/*
 * Shows a captured or picked image for cropping, then passes the result to OCRSubmitActivity.
 * While its presenter is being created, it posts a "send_img_bytes" request over EventBus. The
 * camera screen replies with an "imgBytes" event, and Glide loads those bytes into the
 * CropImageView. The rotate and fit buttons adjust the crop view. Done crops the image, re-encodes
 * it as JPEG through TaskExecutor, stores the bytes in OcrCropPresenter and opens the submit
 * screen through the handler.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.screen.home.presenter2.OcrCropPresenter;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.widget.CropImageView.CropImageView;
import com.briribex.pdfreader.widget.CropImageView.callback.CropCallback;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OCRCropActivity extends MvpActivity implements View.OnClickListener {

    private ImageView backButton;
    private CropImageView cropView;
    private RelativeLayout rotateButton;
    private RelativeLayout fitButton;
    private TextView doneButton;

    @Override
    protected BasePresenter createPresenter() {
        return clearFragments();
    }

    /**
     * Runs while the presenter is created: it disables swipe and posts the byte request, whose
     * "imgBytes" reply from OCRCameraActivity later arrives in onMessageEvent.
     */
    protected OcrCropPresenter clearFragments() {
        setSwipeEnabled(false);
        EventBusHelper.getInstance().post(new MessageEvent<>("send_img_bytes", true));
        return new OcrCropPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As on the camera screen, portrait is locked except on API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The reply is a plain EventBus post, so this activity must be registered by the time it
        // is delivered or the image is missed.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.ic_ocr_crop_back);
        backButton.setOnClickListener(this);

        cropView = findViewById(R.id.ic_ocr_crop_View);

        rotateButton = findViewById(R.id.id_ocr_crop_rorate);
        rotateButton.setOnClickListener(this);

        fitButton = findViewById(R.id.id_ocr_crop_fit);
        fitButton.setOnClickListener(this);

        doneButton = findViewById(R.id.id_ocr_crop_done);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_ocr_crop_back:
                finish();
                break;
            case R.id.id_ocr_crop_rorate:
                // Each tap rotates the image a further 90 degrees.
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.id_ocr_crop_fit:
                cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.id_ocr_crop_done:
                // The crop result arrives asynchronously in onCropped.
                cropView.crop(new CropCallback() {

                    @Override
                    public void onCropped(Bitmap bitmap) {
                        try {
                            // If scheduling the encoding throws, the exception is printed and the
                            // crop is dropped.
                            TaskExecutor.getInstance().execute(() -> submitBitmap(bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Crop failures are ignored.
                    }

                    private void submitBitmap(Bitmap bitmap) {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 100 gives maximum JPEG quality, so the bytes are larger.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] byte_arr = baos.toByteArray();

                        ((OcrCropPresenter) getPresenter()).setImageBytes(byte_arr);
                        // Opening the next screen goes through the handler, and it runs only after
                        // the bytes are stored in the presenter.
                        handler.post(this::openSubmit);
                    }

                    private void openSubmit() {
                        AnalyticsTracker.getInstance().sendEvent(OCRCropActivity.this.getClass(), "17PDF_OCR", "BtnClick_Go_SubmitActivity", "OCRCropActivity");
                        openActivity(OCRSubmitActivity.class);
                    }
                });
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The Glide load on cropView is cleared only when the activity is finishing; a plain stop
        // keeps the image.
        if (isFinishing()) {
            GlideHelper.withActivity(this).clear(cropView);
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null || TextUtils.isEmpty(event.getTag())) {
            return;
        }
        String tag = event.getTag();
        if ("imgBytes".equalsIgnoreCase(tag)) {
            byte[] bytes = (byte[]) event.getEvent();
            // White shows while loading or on failure; the memory cache is skipped and only the
            // source data is cached on disk.
            GlideHelper.withActivity(this).asBitmap().load(bytes)
                    .placeholder(com.just.agentweb.R.color.white)
                    .error(com.just.agentweb.R.color.white)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(cropView);
        } else {
            if (presenter != null) {
                ((OcrCropPresenter) presenter).onMessageEvent(event);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ocr_crop;
    }
}
