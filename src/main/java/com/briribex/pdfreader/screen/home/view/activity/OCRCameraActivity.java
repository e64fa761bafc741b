/*
 * Runs the OCR camera screen: a CameraView preview with tap and long-tap focus, pinch zoom, a grid
 * toggle, a gallery picker and a capture button. A shot or a picked image ends the same way: its
 * JPEG bytes are stored in OcrCameraPresenter and OCRCropActivity is opened. When the camera
 * opens, and when the CameraHelper signals ready, a deferred Rx flow starts auto-focus at the
 * screen centre. Focus callbacks move and restyle a focus indicator, and a 4-second timeout shows
 * the failed state. The crop screen later asks for the bytes with a "send_img_bytes" EventBus
 * event; this activity answers with an "imgBytes" event and finishes.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.contract.HomeStarView;
import com.briribex.pdfreader.screen.home.presenter2.OcrCameraPresenter;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.CameraHelper;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.nineoldandroids.animation.ObjectAnimator;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Gesture;
import com.otaliastudios.cameraview.GestureAction;
import com.otaliastudios.cameraview.Grid;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import briribex.kmdatacenter.api.request.GuardedSubscriber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OCRCameraActivity extends MvpActivity implements View.OnClickListener, HomeStarView {

    private ImageView backButton;
    private ImageView gridButton;
    private ImageView doneButton;
    private TextView photosButton;
    private View focusView;

    private CameraView cameraView;
    private CameraHelper lifecycleHelper;
    /**
     * True from a done-button press until onPictureTaken; it blocks a second capturePicture call
     * and hides the focusing indicator while a shot is in progress.
     */
    private boolean isCapturing;
    /**
     * Kept so onDestroy can cancel a running rotation; each orientation change replaces both with
     * new animators.
     */
    private ObjectAnimator rotateTextAnimator;
    private ObjectAnimator rotateDoneAnimator;


    @Override
    protected BasePresenter createPresenter() {

        return createPresenterInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (Android O), where the requested
        // orientation is left unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Registered here and unregistered in onDestroy, so this screen can answer the crop
        // screen's byte request while it is alive.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.ic_ocr_camera_back);
        backButton.setOnClickListener(this);

        gridButton = findViewById(R.id.ic_ocr_camera_grid);
        gridButton.setOnClickListener(this);

        photosButton = findViewById(R.id.ic_ocr_camera_photos);
        photosButton.setOnClickListener(this);

        doneButton = findViewById(R.id.ic_ocr_camera_done);
        doneButton.setOnClickListener(this);

        focusView = findViewById(R.id.ic_ocr_focus);

        // onStart, onStop and onDestroy drive the helper's start, resume, stop and release; its
        // ready callback starts the centre-focus flow.
        lifecycleHelper = new CameraHelper(this);

        lifecycleHelper.setReadyCallback(this::subscribeCapture);
        // Finds and configures the CameraView; this must happen before onStart, which calls
        // cameraView.start() without a null check.
        clearFragments();
    }

    private void subscribeCapture() {
        // Each call subscribes a fresh deferred flow, so every ready signal triggers at most one
        // centre auto-focus.
        captureObservable().subscribe(new GuardedSubscriber<Void>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void clearFragments() {
        // Any exception during setup is printed and swallowed, leaving the view with whatever
        // settings were applied before the failure.
        try {
            cameraView = findViewById(R.id.id_ocr_camera_view);
            // Prefers the back camera and falls back to the front one; with neither, the view
            // keeps its default facing.
            if (CameraUtils.hasCameraFacing(this, Facing.BACK)) {
                cameraView.setFacing(Facing.BACK);
            } else if (CameraUtils.hasCameraFacing(this, Facing.FRONT)) {
                cameraView.setFacing(Facing.FRONT);
            }

            cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
            cameraView.mapGesture(Gesture.TAP, GestureAction.FOCUS);
            cameraView.mapGesture(Gesture.LONG_TAP, GestureAction.FOCUS);
            cameraView.addCameraListener(new CameraListener() {

                // Shows the failed indicator if focusing does not finish in time.
                private Runnable focusTimeout = null;

                @Override
                public void onCameraOpened(CameraOptions options) {
                    super.onCameraOpened(options);

                    captureObservable().subscribe(new GuardedSubscriber<Void>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
                }

                @Override
                public void onCameraError(@NonNull CameraException exception) {
                    super.onCameraError(exception);
                    ToastUtils.showToast(getApplicationContext(), exception.getMessage());
                    com.orhanobut.logger.Logger.t("OCRCameraActivity").d((Object) ("camera error: " + exception.getMessage()));
                }

                @Override
                public void onPictureTaken(byte[] jpeg) {
                    super.onPictureTaken(jpeg);
                    isCapturing = false;
                    ((OcrCameraPresenter) getPresenter()).setImageBytes(jpeg);
                    openActivity(OCRCropActivity.class);
                }

                @Override
                public void onOrientationChanged(int orientation) {
                    super.onOrientationChanged(orientation);
                    com.orhanobut.logger.Logger.t("OCRCameraActivity").d((Object) ("camera orientation: " + orientation));
                    int flag;
                    // Maps the device orientation to a button rotation: 90 becomes -90, 270
                    // becomes 90, and 0 or 180 pass through unchanged.
                    if (orientation == 90 || orientation == 270) {
                        flag = orientation - 180;
                    } else {
                        flag = orientation;
                    }


                    // A new animator is created on each change and the field reassigned; over 500
                    // ms it rotates the button to the absolute angle flag.
                    rotateTextAnimator = ObjectAnimator.ofFloat(photosButton, "rotation", new float[]{flag});
                    rotateTextAnimator.setDuration(500);
                    rotateTextAnimator.start();

                    rotateDoneAnimator = ObjectAnimator.ofFloat(doneButton, "rotation", new float[]{flag});
                    rotateDoneAnimator.setDuration(500);
                    rotateDoneAnimator.start();
                }

                // Restarts a 4000 ms timer; if onFocusEnd does not cancel it first, the failed
                // indicator is shown and then hidden 200 ms later.
                public void startFocusTimeout() {
                    cancelFocusTimeout();
                    focusTimeout = this::showFailedIndicator;
                    handler.postDelayed(focusTimeout, 4000);
                }

                private void showFailedIndicator() {
                    focusView.setBackgroundResource(R.drawable.ic_focus_failed);
                    handler.postDelayed(this::hideFocusIndicator, 200);
                }

                private void hideFocusIndicator() {
                    focusView.setVisibility(View.GONE);
                }

                // Removes the pending timeout so a finished focus does not later flash the failed
                // indicator.
                public void cancelFocusTimeout() {
                    if (focusTimeout != null) {
                        handler.removeCallbacks(focusTimeout);
                        focusTimeout = null;
                    }
                }

                @Override
                public void onFocusStart(PointF point) {
                    startFocusTimeout();

                    // The timeout still runs during a capture, but the focusing indicator is not
                    // shown.
                    if (!isCapturing) {
                        showFocus(point, 0, false);
                    }
                    super.onFocusStart(point);
                }

                @Override
                public void onFocusEnd(boolean success, PointF point) {
                    cancelFocusTimeout();
                    // Success maps to state 1 (focused) and failure to -1, which showFocus handles
                    // through its default branch as failed.
                    final int focusState = success ? 1 : -1;
                    showFocus(point, focusState, true);
                    super.onFocusEnd(success, point);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres focusView on the point and picks its drawable by focusState: 0 focusing, 1 focused,
     * anything else failed. With isGone false the view is shown on top; with true it is left as it
     * is and hidden 500 ms later. For example, an 80x80 view at point (300, 500) is placed at
     * (260, 460).
     */
    public void showFocus(final PointF point, int focusState, boolean isGone) {
        synchronized (focusView) {
            float x = point.x;
            float y = point.y;

            // Measured size is 0 before the first measure pass, and then the view's top-left
            // corner lands on the point.
            int width = focusView.getMeasuredWidth();
            int height = focusView.getMeasuredHeight();

            switch (focusState) {
                case 0:
                    focusView.setBackgroundResource(R.drawable.ic_focus_focusing);
                    break;
                case 1:
                    focusView.setBackgroundResource(R.drawable.ic_focus_focused);
                    break;
                default:
                    focusView.setBackgroundResource(R.drawable.ic_focus_failed);
                    break;
            }

            // width / 2 is integer division, so an 81-pixel width gives an offset of 40.
            focusView.setX(x - width / 2);
            focusView.setY(y - height / 2);

            if (!isGone) {
                if (focusView.getVisibility() != View.VISIBLE) {
                    focusView.setVisibility(View.VISIBLE);
                }

                focusView.bringToFront();

            } else {
                handler.postDelayed(this::hideFocusView, 500);
            }
        }
    }

    private void hideFocusView() {
        focusView.setVisibility(View.GONE);
    }

    /**
     * Builds a one-shot flow over cameraView: it passes only when the view exists, starts
     * auto-focus at the screen centre, subscribes on the main thread and is cut off when the
     * activity pauses.
     */
    private ObservableSource createCaptureFlow() throws Exception {
        return Observable.just(cameraView)
                .filter(this::isCameraReady)
                .throttleFirst(2, TimeUnit.SECONDS)
                .map(this::focusCenter)
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.PAUSE));
    }

    /**
     * Deferred, so each subscription builds a new flow and reads cameraView at subscribe time, not
     * at the time of this call.
     */
    public Observable<Void> captureObservable() {

        return Observable.defer(this::createCaptureFlow);
    }

    private boolean isCameraReady(CameraView camera) throws Exception {
        // Checks the activity's field rather than the passed camera; in this flow both are the
        // same object.
        return cameraView != null;
    }

    /**
     * Uses the screen centre from ScreenUtils: on a 1080x1920 screen, focus starts at (540, 960).
     */
    private Void focusCenter(CameraView camera) throws Exception {
        camera.startAutoFocus(ScreenUtils.getScreenWidth(cameraView.getContext()) / 2,
                ScreenUtils.getScreenHeight(cameraView.getContext()) / 2);
        return null;
    }

    protected OcrCameraPresenter createPresenterInstance() {
        // Swipe is turned off here, while the base class creates the presenter.
        setSwipeEnabled(false);
        return new OcrCameraPresenter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is null before initView and after onDestroy; cameraView has no such check and
        // must already have been found.
        if (lifecycleHelper != null) {
            lifecycleHelper.start();
            lifecycleHelper.resume();
        }
        cameraView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleHelper != null) {
            lifecycleHelper.stop();
        }
        cameraView.stop();
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        // Animators are cancelled and dropped so they no longer hold the buttons after the
        // activity ends.
        if (rotateDoneAnimator != null) {
            rotateDoneAnimator.cancel();
            rotateDoneAnimator = null;
        }

        if (rotateTextAnimator != null) {
            rotateTextAnimator.cancel();
            rotateTextAnimator = null;
        }

        if (lifecycleHelper != null) {
            lifecycleHelper.release();
            lifecycleHelper = null;
        }

        // The camera is destroyed and the field cleared before super.onDestroy runs.
        cameraView.destroy();
        cameraView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_ocr_camera_back:
                finish();
                break;

            case R.id.ic_ocr_camera_done:
                try {
                    // Repeated taps do nothing until onPictureTaken resets the flag; the helper is
                    // stopped before the shot is taken.
                    if (!isCapturing) {
                        isCapturing = true;
                        lifecycleHelper.stop();
                        cameraView.capturePicture();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ic_ocr_camera_grid:
                // Toggles between no grid and a 4x4 grid, swapping the button icon to match.
                if (cameraView.getGrid() == Grid.OFF) {
                    cameraView.setGrid(Grid.DRAW_4X4);
                    gridButton.setImageResource(R.drawable.ocr_ic_grid_on);
                } else {
                    cameraView.setGrid(Grid.OFF);
                    gridButton.setImageResource(R.drawable.ocr_ic_grid_off);
                }
                break;
            case R.id.ic_ocr_camera_photos:
                // Opens the gallery picker; the result comes back to onActivityResult under
                // request code 0x200.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                AppUtils2.startActivitySafely(this, intent, 0x200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; only RESULT_OK with code 0x200 loads an image.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The presenter reads the picked image as bytes; the stream is bound to this
                // activity's lifecycle, delivered on the main thread, and errors are only printed.
                case 0x200:
                    ((OcrCameraPresenter) getPresenter()).loadImageFromIntent(data)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onImageCaptured, Throwable::printStackTrace);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same hand-off as onPictureTaken: store the bytes, then open the crop screen.
     */
    private void onImageCaptured(byte[] bytes) throws Exception {
        ((OcrCameraPresenter) getPresenter()).setImageBytes(bytes);
        openActivity(OCRCropActivity.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null || TextUtils.isEmpty(event.getTag())) {
            return;
        }
        String tag = event.getTag();
        if ("send_img_bytes".equalsIgnoreCase(tag) && getPresenter() != null && (boolean) event.getEvent()) {

            byte[] bytes = ((OcrCameraPresenter) getPresenter()).getImageBytes();

            // With no stored bytes, nothing is sent and the activity stays open.
            if (bytes == null || bytes.length < 0) {
                return;
            }

            // Posting through the handler sends the reply on a later main-thread turn, after the
            // current work such as the event delivery that brought the request; finish() is called
            // first.
            handler.post(() -> postImageBytes(bytes));
            finish();
        }
    }

    /**
     * The "imgBytes" tag is the one OCRCropActivity's onMessageEvent loads into its crop view.
     */
    private static void postImageBytes(byte[] bytes) {
        EventBusHelper.getInstance().post(new MessageEvent<>("imgBytes", bytes));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ocr_camera;
    }
}
