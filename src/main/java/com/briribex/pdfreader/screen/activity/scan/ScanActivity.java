/*
 * Runs a full-screen camera scanner that captures photos into the shared scan project list,
 * MyApplication.scanProject.list, and can also import pictures picked from the gallery. The
 * preview surface callbacks open, configure and release the camera. The lifecycle methods pause
 * and resume the preview and the orientation listener, and the previewRunning and previewPending
 * flags tell them whether a preview exists to restart. Touches and CameraHelper focus callbacks
 * drive tap-to-focus through triggerAutoFocus and buildFocusRect, and the cameraHelper focus lock
 * keeps only one autofocus running at a time. Each shot goes through takePhoto and then
 * saveCapturedPhoto, which writes the JPEG, records its rotation and corner points, and messages
 * the handler so the photo counter is refreshed on the UI thread.
 */
package com.briribex.pdfreader.screen.activity.scan;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.model.TypedArg;
import com.briribex.pdfreader.screen.person.takePhoto.view.PhotoPickerActivity;
import com.briribex.pdfreader.utils.CameraHelper;
import com.briribex.pdfreader.utils.IntentExtras;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.file.CloseUtils;
import com.orhanobut.logger.Logger;
import com.otaliastudios.cameraview.CameraUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import briribex.kmdatacenter.api.request.GuardedSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends SwipeBackActivity
        implements View.OnClickListener,
            MessageListener,
            CameraHelper.CameraHelperListener {

    /**
     * Opened in surfaceCreated and released and set to null in surfaceDestroyed, so every other
     * user checks it for null first.
     */
    private Camera camera;
    private RelativeLayout rootLayout, topBar;
    private SurfaceView previewSurface;
    private SurfaceHolder surfaceHolder;
    private TextView gridText;
    private ImageView gridButton;
    private Button galleryButton, takeButton, doneButton;
    private View focusView;

    private LinearLayout bottomBar;
    private TextView photoCountText;

    private CameraHelper cameraHelper;

    /**
     * Photo size
     */
    private boolean pictureSizeNeeded = true;
    /**
     * Picture size chosen once by takePhoto and reused for every later shot while
     * pictureSizeNeeded stays false.
     */
    private int pictureWidth, pictureHeight;
    /**
     * Starts far from 1 so the first supported picture size examined always becomes the initial
     * best candidate.
     */
    private float pictureScale = 100F;

    /** Current rotation of interface */
    private int rotationDegree = 0;

    /** Grid enabled flag */
    private boolean gridVisible = false;

    private ObjectAnimator takeButtonAnimator, takeTextAnimator;
    /** Animation which will be applied on buttons */
    private Animation currentAnimation;

    /** Width of preview surface */
    private int previewWidth = 0;
    /** Height of preview surface */
    private int previewHeight = 0;

    private Animation rotateLeft0Animation, rotateLeft1Animation, rotateLeft2Animation, rotateLeft3Animation;
    private Animation rotateRight0Animation, rotateRight1Animation, rotateRight2Animation, rotateRight3Animation;

    /**
     * Quadrant the device was last snapped to, 0 to 3 for 0, 90, 180 and 270 degrees; a band only
     * fires when it differs from this, so repeated sensor readings inside one band start no new
     * animation.
     */
    private int orientationQuadrant;
    private OrientationEventListener orientationListener;
    /**
     * Half-width in degrees of each orientation band. With 44 the bands are 316..44, 46..134,
     * 136..224 and 226..314, so readings such as 45 or 135 fall in a gap and leave the state
     * unchanged.
     */
    private int orientationTolerance = 44;

    /**
     * Gate that lets only one capture run at a time; it is cleared on the shutter click and set
     * again after the photo is saved or the capture fails, and also on every resume.
     */
    private boolean canTakePicture = true;
    /**
     * True while camera.startPreview has been called and not stopped; onResume restarts the
     * preview only when this is false.
     */
    private boolean previewRunning = false;
    /**
     * Stays true until surfaceChanged first starts the preview, so onResume never starts a preview
     * on an unconfigured camera and takePhoto closes the screen instead of shooting.
     */
    private boolean previewPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait on every API level except exactly API 26; the fixed 90
        // degree display orientation set in surfaceChanged assumes portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.scan);

        // Registers this activity with the shared handler; onMessage reacts to the 513 message
        // that saveCapturedPhoto sends after each capture.
        handler.setCallback(this);

        cameraHelper = new CameraHelper(this);
        cameraHelper.setListener(this);

        rootLayout = (RelativeLayout) this.findViewById(R.id.scan_layout);
        previewSurface = (SurfaceView) this.findViewById(R.id.sv_scan_);
        gridText = (TextView) this.findViewById(R.id.tv_scan_grid);
        topBar = (RelativeLayout) this.findViewById(R.id.rl_scan_top);
        galleryButton = (Button) this.findViewById(R.id.bt_scan_gallery);
        photoCountText = (TextView) this.findViewById(R.id.tv_scan_take);
        takeButton = (Button) this.findViewById(R.id.bt_scan_take);
        doneButton = (Button) this.findViewById(R.id.bt_scan_done);
        bottomBar = (LinearLayout) this.findViewById(R.id.linearLayout1);
        gridButton = (ImageView) this.findViewById(R.id.iv_scan_grid);
        focusView = this.findViewById(R.id.view_scan_focus);

        // Must run before bindClickListeners so the surface callback is registered before the
        // surface can be created.
        setupCameraPreview();
        bindClickListeners();
    }

    private void setupCameraPreview() {
        // Eight rotation animations are preloaded here so onOrientationChanged can pick one
        // without inflating resources on every sensor event.
        rotateLeft0Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_left0);
        rotateLeft1Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_left1);
        rotateLeft2Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_left2);
        rotateLeft3Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_left3);

        rotateRight0Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_right0);
        rotateRight1Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_right1);
        rotateRight2Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_right2);
        rotateRight3Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_right3);

        surfaceHolder = previewSurface.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @SuppressWarnings("deprecation")
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera survives a surface recreation only if surfaceDestroyed did not
                    // release it; otherwise camera 0 is reopened, and the screen closes when the
                    // device has no camera.
                    if (camera == null) {
                        if (!CameraUtils.hasCameras(ScanActivity.this)) {
                            ScanActivity.this.finish();
                            return;
                        }
                        camera = Camera.open(0);
                    }
                    camera.setPreviewDisplay(holder);
                    if (cameraHelper != null) {
                        // Resets the helper's focus state for the new preview.
                        cameraHelper.reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                try {
                    // A null camera here means surfaceCreated failed to open one, so the scanner
                    // cannot work and closes itself.
                    if (camera == null) {
                        ScanActivity.this.finish();
                        return;
                    }
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPictureFormat(ImageFormat.JPEG);

                    // Picks the supported preview size whose aspect ratio is closest to the
                    // surface's; see chooseBestPreviewSize.
                    Size size = chooseBestPreviewSize(parameters);
                    try {
                        parameters.setPreviewSize(size != null ? size.width : 0, size.height);
                    }catch (Exception e){
                        e.printStackTrace();
                        // Fallback when the chosen size is rejected: the first size the camera
                        // reports is applied instead.
                        List<Size> sizeList = parameters.getSupportedPreviewSizes();
                        if(sizeList.size()>0){
                            size = sizeList.get(0);
                        }
                        parameters.setPreviewSize(size.width, size.height);
                    }
                    camera.setParameters(parameters);
                    // Rotates the preview 90 degrees to match the portrait layout.
                    camera.setDisplayOrientation(90);
                    camera.startPreview();
                    // Both flags change only after startPreview returns, so a failure leaves
                    // previewPending true and blocks captures.
                    previewRunning = true;
                    previewPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                try {
                    if (camera != null) {
                        previewRunning = false;
                        // Clears the callback and stops the preview before release so no further
                        // frames arrive on a released camera; setting camera to null lets
                        // surfaceCreated reopen it later.
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.lock();
                        camera.release();
                        camera = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Despite its name, this only builds the orientation listener; onResume calls it lazily on the
     * first resume and then enables the result.
     */
    private void clearFragments() {
        // Create orientation listener
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Cleared on every event so the animation blocks below run only when this event
                // moved the device into a new quadrant.
                currentAnimation = null;

                // Portrait
                if (((orientation <= orientationTolerance)
                        || (orientation >= (360 - orientationTolerance)))
                        && orientationQuadrant != 0) {
                    Logger.t(getClass().getSimpleName()).d("...0:" + rotationDegree);
                    rotationDegree = 0;
                    // Coming from quadrant 1, the right-rotation animation is used, and from
                    // quadrants 2 or 3 the left one, so the buttons turn along the shorter-looking
                    // direction.
                    if (orientationQuadrant == 1) {
                        currentAnimation = rotateRight3Animation;
                    } else {
                        currentAnimation = rotateLeft3Animation;
                    }
                    orientationQuadrant = 0;
                } else {
                    // Landscape
                    if (((orientation >= 90 - orientationTolerance)
                            && (orientation <= orientationTolerance + 90))
                            && (orientationQuadrant != 1)) {
                        Logger.t(getClass().getSimpleName()).d("...1:" + rotationDegree);
                        rotationDegree = 90;
                        if (orientationQuadrant == 2) {
                            currentAnimation = rotateRight2Animation;
                        } else {
                            currentAnimation = rotateLeft0Animation;
                        }
                        orientationQuadrant = 1;
                    }
                    // Reverse portrait
                    else if (((orientation >= 180 - orientationTolerance)
                            && (orientation <= orientationTolerance + 180))
                            && (orientationQuadrant != 2)) {
                        Logger.t(getClass().getSimpleName()).d("...2:" + rotationDegree);
                        rotationDegree = 180;
                        if (orientationQuadrant == 3) {
                            currentAnimation = rotateRight1Animation;
                        } else {
                            currentAnimation = rotateLeft1Animation;
                        }
                        orientationQuadrant = 2;
                    }
                    // Reverse landscape
                    else if (((orientation >= 270 - orientationTolerance)
                            && (orientation <= orientationTolerance + 270))
                            && (orientationQuadrant != 3)) {
                        Logger.t(getClass().getSimpleName()).d("...3:" + rotationDegree);
                        rotationDegree = 270;
                        if (orientationQuadrant == 0) {
                            currentAnimation = rotateRight0Animation;
                        } else {
                            currentAnimation = rotateLeft2Animation;
                        }
                        orientationQuadrant = 3;
                    }
                }
                // The shutter button gets an absolute rotation. For 90 and 270 it is offset by
                // 180, so at 90 the button is turned to 270 and at 270 to 90, while 0 and 180 are
                // used as they are. Example: reading 100 gives quadrant 1, rotationDegree 90 and a
                // button rotation of 270 over 500 ms.
                if (currentAnimation != null) {
                    if (rotationDegree == 270) {
                        takeButtonAnimator = ObjectAnimator.ofFloat(takeButton,  "rotation", rotationDegree - 180);
                    } else if (rotationDegree == 90){
                        takeButtonAnimator = ObjectAnimator.ofFloat(takeButton,  "rotation",rotationDegree + 180);
                    } else {
                        takeButtonAnimator = ObjectAnimator.ofFloat(takeButton,  "rotation",rotationDegree );
                    }
                    takeButtonAnimator.setDuration(500);
                    takeButtonAnimator.start();
                }

                // The photo counter text uses the same offset rule as the shutter button so the
                // two stay aligned.
                if (currentAnimation != null) {
                    if (rotationDegree == 270) {
                        takeTextAnimator = ObjectAnimator.ofFloat(photoCountText,  "rotation", rotationDegree - 180);
                    } else if (rotationDegree == 90){
                        takeTextAnimator = ObjectAnimator.ofFloat(photoCountText,  "rotation",rotationDegree + 180);
                    } else {
                        takeTextAnimator = ObjectAnimator.ofFloat(photoCountText,  "rotation", rotationDegree);
                    }
                    takeTextAnimator.setDuration(500);
                    takeTextAnimator.start();
                }
                // Buttons which will be rotated
                if (currentAnimation != null) {
                    if (galleryButton != null) {
                        galleryButton.startAnimation(currentAnimation);
                    }
                    if (doneButton != null) {
                        doneButton.startAnimation(currentAnimation);
                    }
                }
            }
        };
    }

    private void bindClickListeners() {
        //手动对焦
        previewSurface.setOnTouchListener((view,event)->{
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getPointerCount() == 1) {
                    //这里需要获取到画布的中心点位置，以便在手指点击下去的时候，画布能移动到此位置
                    final int vWidth = focusView.getWidth();
                    final int vHeight = focusView.getHeight();
                    handler.post(() -> setFocusIndicatorPosition(x,vWidth,y,vHeight));
                }
            }
            //调整聚焦
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.post(() -> focusAtTouch(x,y));
            }
            return true;
        });
        gridButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        previewSurface.setOnClickListener(this);
    }

    private void setFocusIndicatorPosition(int x, int vWidth, int y, int vHeight){
        focusView.setBackgroundResource(R.drawable.ic_focus_focusing);
        // Centres the indicator on the touch point. Example: a 100x100 indicator touched at (300,
        // 500) is placed at (250, 450).
        focusView.setX(x - vWidth / 2);
        focusView.setY(y - vHeight / 2);
    }

    private void focusAtTouch(int x, int y){
        //触摸对焦
        triggerAutoFocus(x,y);
    }

    /**
     * Called through onFocus when CameraHelper asks for a focus. The indicator is centred on the
     * screen, with the toolbar height taken off the vertical space (100 px when topBar is null),
     * and one second later autofocus runs at the indicator's centre.
     */
    public void showCenterFocus() {
        final int vWidth = focusView.getWidth();
        final int vHeight = focusView.getHeight();
        int toolbarHeight = topBar != null ? topBar.getMeasuredHeight() : 100;
        focusView.setBackgroundResource(R.drawable.ic_focus_focusing);
        focusView.setX((ScreenUtils.getScreenWidth(this) - vWidth) / 2);
        focusView.setY((ScreenUtils.getScreenHeight(this) - vHeight - toolbarHeight) / 2);

        // The centre is computed from the indicator's position after the move above, so the focus
        // point matches what the user sees.
        handler.postDelayed(() -> refocusAtPosition((int) focusView.getX() + vWidth / 2, (int) focusView.getY() + vHeight / 2),1000);
    }
    private void refocusAtPosition(int x, int y){
        triggerAutoFocus(x,y);
    }

    /*
       * (non-Javadoc)
       *
       * @see android.view.View.OnClickListener#onClick(android.view.View)
       */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_scan_gallery:
                Intent intent = new Intent(ScanActivity.this, PhotoPickerActivity.class);
                IntentExtras.putShowGif(intent, false);
                IntentExtras.putShowCamera(intent, false);
                // The picker is opened without GIFs or a camera entry and allows at most 9
                // selections; request code 512 is matched in onActivityResult.
                IntentExtras.putMaxCount(intent, 9);
                startActivityForResult(intent, 512);
                break;
            case R.id.bt_scan_take:
                // Ignores extra taps while a capture is in progress; takePhoto or
                // saveCapturedPhoto sets the flag again.
                if (canTakePicture) {
                    canTakePicture = false;
                    takePhoto();
                }
                break;

            case R.id.bt_scan_done:
                // Moves on to PictureCutActivity only when the project holds at least one picture;
                // with an empty list the scanner just closes.
                if (MyApplication.scanProject.list.size() > 0) {
                    openActivityAndFinish(PictureCutActivity.class);
                }
                else {
                    this.finish();
                }
                break;

            case R.id.iv_scan_grid:
                // Toggles the grid overlay text and swaps the icon to match its state.
                gridVisible = !gridVisible;
                if (gridVisible) {
                    gridText.setVisibility(View.VISIBLE);
                    gridButton.setImageResource(R.drawable.ic_grid_on_24px);
                } else {
                    gridText.setVisibility(View.GONE);
                    gridButton.setImageResource(R.drawable.ic_grid_off_24px);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 512) {
                    // Picked images are turned into project items on a new thread, and the
                    // processing dialog stays up until completion or error. An empty, missing or
                    // null selection completes without emitting, so the counter is left as it is.
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                            if (emitter.isDisposed()) {
                                emitter.onComplete();
                                return;
                            }
                            if (data == null) {
                                emitter.onComplete();
                                return;
                            }
                            List<String> images = data.getStringArrayListExtra("SELECTED_PHOTOS");
                            if (images == null || images.isEmpty()) {
                                emitter.onComplete();
                                return;
                            }
                            for (int i = 0; i < images.size(); i++) {
                                // Paths for which createProjectItem returns null are skipped, yet
                                // true is still emitted after the loop, so the counter is
                                // refreshed even when no item was added.
                                ScanProjectItemInfo item = ImageTool.createProjectItem(images.get(i));
                                if (item != null) {
                                    MyApplication.scanProject.list.add(item);
                                }
                            }
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }).compose(bindToLifecycle())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(this::showProcessingDialog)
                            .subscribe(new GuardedSubscriber<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ScanActivity.this.dismissDialog();
                        }

                        @Override
                        protected void markCompleted() {
                            super.markCompleted();
                            ScanActivity.this.dismissDialog();
                        }

                        @Override
                        public void onItem(Boolean aBoolean) {
                            super.onItem(aBoolean);
                            if (photoCountText != null) {
                                // Runs on the main thread because of observeOn, so the view can be
                                // updated directly.
                                photoCountText.setText(String.valueOf(MyApplication.scanProject.list.size()));
                            }
                        }
                    });
            }
        }
    }

    private void showProcessingDialog(Disposable disposable) throws Exception {
        showDialog(getString(R.string.processing), false, false);
    }

    /**
     * Picks the preview size whose short-to-long side ratio is closest to the surface's own ratio,
     * reading the raw comma-separated parameter string. A tie keeps the earlier entry because the
     * comparison is strict. Example: a 1080x1920 surface gives 0.5625, so "1920x1080,640x480"
     * (0.5625 and 0.75) yields 1920x1080. When neither parameter key exists it returns 720x480,
     * and it returns null when no entry parses.
     */
    private Size chooseBestPreviewSize(Camera.Parameters p) {
        previewWidth = previewSurface.getWidth();
        previewHeight = previewSurface.getHeight();

        String s = p.get("preview-size-values");
        if (null == s)
            s = p.get("preview-size-value");
        if (null == s)
            return camera.new Size(720, 480);

        // preview surface aspect ratio (二选一靠这个比例)
        float maxAspectRatio;
        // An unmeasured surface (width or height 0) gives a target of 0, which then favours the
        // size with the smallest ratio, meaning the widest one.
        if (previewWidth != 0 && previewHeight != 0) {
            maxAspectRatio = (float) Math.min(previewWidth, previewHeight)
                    / (float) Math.max(previewWidth, previewHeight);
        } else {
            maxAspectRatio = 0.0f;
        }

        float bestWidth = 0.0f, bestHeight = 0.0f;
        float bestAspectRatio = 0.0f;
        String dims[] = s.split(",");
        for (String x : dims) {
            x = x.trim();
            // Entries without an 'x' separator, and those whose numbers do not parse, are skipped.
            int idx = x.indexOf('x');
            if (idx == -1)
                continue;
            try {
                float currentWidth = Float.parseFloat(x.substring(0, idx));
                float currentHeight = Float.parseFloat(x.substring(idx + 1));
                //正在计算支持的比例
                float currentAspectRatio = Math.min(currentWidth, currentHeight)
                        / Math.max(currentWidth, currentHeight);
                if (bestAspectRatio == 0
                        || Math.abs(currentAspectRatio - maxAspectRatio) < Math
                        .abs(bestAspectRatio - maxAspectRatio)) {
                    bestWidth = currentWidth;
                    bestHeight = currentHeight;
                    bestAspectRatio = currentAspectRatio;
                }
            } catch (NumberFormatException e) {
                continue;
            }
        }
        if (bestWidth > 0 && bestHeight > 0)
            return camera.new Size((int) bestWidth, (int) bestHeight);
        return null;
    }

    /**
     * Sets focus and metering areas around the touched point and starts autofocus. The helper's
     * focus lock blocks overlapping requests; it is released by resetFocusIndicator one second
     * after the result, or in the catch block below if configuring fails.
     */
    private void triggerAutoFocus(int x, int y) {
        // Don't trigger AF while a focus is in progress
        if (cameraHelper == null || cameraHelper.isFocusLocked()) {
            return;
        }
        cameraHelper.lockFocus();
        if (camera == null) {
            focusView.setBackgroundColor(Color.TRANSPARENT);
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            // The touch point is relative to the surface, while buildFocusRect works in screen
            // coordinates, so both the point and the surface bounds are shifted by the surface's
            // on-screen position.
            int[] previewLocation = new int[2];
            previewSurface.getLocationOnScreen(previewLocation);
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();

                // Relative to screen
                Rect rect = buildFocusRect(160, 160, 1.0f, x + previewLocation[0], y + previewLocation[1],
                        previewLocation[0], previewLocation[0] + previewSurface.getWidth(),
                        previewLocation[1], previewLocation[1] + previewSurface.getHeight());

                // 1000 is the highest weight a camera area may take.
                focusAreas.add(new Camera.Area(rect, 1000));

                parameters.setFocusAreas(focusAreas);
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();

                Rect rect = buildFocusRect(160, 160, 1.5f, x + previewLocation[0], y + previewLocation[1],
                        previewLocation[0], previewLocation[0] + previewSurface.getWidth(),
                        previewLocation[1], previewLocation[1] + previewSurface.getHeight());

                meteringAreas.add(new Camera.Area(rect, 1000));

                parameters.setMeteringAreas(meteringAreas);
            }

            camera.setParameters(parameters);
            // The result callback updates the indicator; any exception in this block releases the
            // lock so later taps still work.
            camera.autoFocus((success, camera1) -> onAutoFocusResult(success, camera1));
        } catch (Exception e) {
            e.printStackTrace();
            cameraHelper.unlockFocus();
        }
    }

    private void onAutoFocusResult(boolean success, Camera camera) {
        if (success) {
            if (focusView != null) {
                focusView.setBackgroundResource(R.drawable.ic_focus_focused);
            }
        } else {
            // focus failed. set accordingly
            if (focusView != null) {
                focusView.setBackgroundResource(R.drawable.ic_focus_failed);
            }
        }

        // The focused or failed icon stays up for one second before the indicator is hidden and
        // the focus lock released.
        handler.postDelayed(()->resetFocusIndicator(),1000);
    }

    private void resetFocusIndicator(){
        if (focusView != null) {
            focusView.setBackgroundColor(Color.TRANSPARENT);
        }

        if (cameraHelper != null) {
            cameraHelper.unlockFocus();
        }
    }

    /** Maps a screen point to a camera area in the -1000..1000 coordinate space */
    public Rect buildFocusRect(int focusWidth, int focusHeight, float coefficient , float x, float y, int previewleft, int previewRight, int previewTop, int previewBottom){
        Logger.t(getClass().getSimpleName()).d( "focusWidth:" + focusWidth + "  focusHeight:" + focusHeight  + "  previewleft:" + previewleft + "  previewRight:" + previewRight +"  previewTop:" + previewTop + "  previewBottom:" + previewBottom );
        int areaWidth = (int) (focusWidth * coefficient);
        int areaHeight = (int) (focusHeight * coefficient);
        int centerX = (previewleft + previewRight) / 2;
        int centerY = (previewTop + previewBottom) / 2;
        double unitx = ((double)previewRight - (double)previewleft) / 2000;
        double unity = ((double)previewBottom - (double)previewTop) / 2000;
        // left and top come from the area's top-left corner relative to the preview centre; right
        // and bottom add the area size in camera units to the already clamped left and top.
        int left = clamp((int) ((x - areaWidth / 2 - centerX) / unitx), -1000, 1000);
        int top = clamp((int) ((y - areaHeight / 2 - centerY) / unity), -1000, 1000);
        int right = clamp((int) (left + areaWidth / unitx), -1000, 1000);
        int bottom = clamp((int) (top + areaHeight / unity), -1000, 1000);

        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns x limited to the closed range [min, max]; min is assumed to be no greater than max.
     */
    public int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The focus lock is cleared on every start, so a lock left over when the activity was
        // stopped cannot block focusing after it returns.
        if (cameraHelper != null) {
            cameraHelper.start();
            cameraHelper.unlockFocus();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming always clears the capture gate, so a capture that never finished cannot leave
        // the shutter disabled.
        canTakePicture = true;
        // The scanner needs the shared project and its list; without them it closes at once.
        if (MyApplication.scanProject != null && MyApplication.scanProject.list != null) {
            photoCountText.setText(MyApplication.scanProject.list.size() + "");
            // Restarts a preview stopped in onPause, but only after surfaceChanged has configured
            // it once and only when it is not already running. On failure a toast is shown and the
            // method returns, so the orientation listener is not enabled.
            if (!previewPending && camera != null && !previewRunning) {
                try {
                    camera.startPreview();
                    previewRunning = true;
                } catch (Exception e) {
                    ToastUtils.show(this, R.string.scan_preview_fail);
                    return;
                }
            }
            if (orientationListener != null) {
                orientationListener.enable();
            } else {
                clearFragments();
                orientationListener.enable();
            }
        } else {
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            try {// Call stopPreview() to stop updating the preview surface.
                // The camera stays open while paused; it is released only when the surface is
                // destroyed.
                camera.stopPreview();
                previewRunning = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (cameraHelper != null) {
            cameraHelper.stop();
        }
    }

    /**
     * Passing a shutter callback, even an empty one, is commonly done so the device plays its
     * shutter sound.
     */
    private static void onShutter() {
        // No-op shutter callback
    }

    @Override
    public void onFocus() {
        showCenterFocus();
    }
    /** Take photo */
    private void takePhoto() {
        try {
            // With no camera, or no preview ever started, a capture is impossible and the screen
            // closes.
            if (camera == null || previewPending) {
                this.finish();
                return;
            }

            // Configure camera
            final Camera.Parameters parameters = camera.getParameters();
            // Runs once per activity: it picks the supported picture size closest to 1280x720 and
            // stops early on an exact match. The score is max(1280/w, 720/h), and the size whose
            // score is nearest 1 wins. Example: 1920x1080 scores 0.667 while 1600x1200 scores 0.8,
            // so 1600x1200 is preferred.
            if (pictureSizeNeeded) {
                pictureSizeNeeded = false;
                pictureWidth = 1280;
                pictureHeight = 720;
                List<Size> list = camera.getParameters().getSupportedPictureSizes();
                for (Size size : list) {
                    int w = size.width;
                    int h = size.height;
                    float sWidth = 1280F / w;
                    float sHeight = 720F / h;
                    float scale = sWidth < sHeight ? sHeight : sWidth;
                    if (Math.abs(scale - 1) < Math.abs(pictureScale - 1)) {
                        pictureWidth = w;
                        pictureHeight = h;
                        pictureScale = scale;
                    }
                    if (1280 == w && 720 == h) {
                        pictureWidth = w;
                        pictureHeight = h;
                        pictureScale = scale;
                        break;
                    }
                    Logger.t(getClass().getSimpleName()).d("Supported: " + size.width + "x" + size.height);
                }
                Logger.t(getClass().getSimpleName()).d("w:" + pictureWidth + "  h:" + pictureHeight + "  scale:" + pictureScale);
            }
            parameters.setPictureSize(pictureWidth, pictureHeight);
            // For one device brand the JPEG rotation is set to 180.
            if ("Verizon".equals(Build.BRAND)) { // For Verizon
                parameters.setRotation(180);
            }
            camera.setParameters(parameters);

            // Take photo
            camera.takePicture(ScanActivity::onShutter, null, (data, camera) -> saveCapturedPhoto(data,camera));
        } catch (Exception e) {
            // Make sure it doesn't crash the app
            e.printStackTrace();
            // A failed capture sets the gate again so the shutter stays usable.
            canTakePicture = true;
        }
    }

    /**
     * Writes the JPEG bytes to a timestamp-named file in the temp projects directory, then reads
     * only the image bounds, which decodes no pixels. It stores the rotation and the four corner
     * points and adds the item to the shared project list. Message 513 then refreshes the counter
     * on the UI thread, and the preview restarts even when saving failed.
     */
    private void saveCapturedPhoto(byte[] data, Camera camera){
        ScanProjectItemInfo item = new ScanProjectItemInfo();
        String filename = System.currentTimeMillis() + ".jpg.kd";
        File file = new File(AppDirectories.getTempProjectsDir(), filename);
        item.path = file.getAbsolutePath();

        FileOutputStream fileOutputStream = null;
        try {
            Logger.t(getClass().getSimpleName()).d("takePicture.data.len:" + data.length);
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            fileOutputStream.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int w = options.outWidth;
            int h = options.outHeight;
            // Stored rotation is the screen rotation plus a sensor offset: 90 for one device brand
            // or when ScreenUtils reports no reverse rotation, otherwise 270. The sum is taken
            // modulo 360. Example: rotationDegree 270 with offset 90 gives 0.
            item.degree = rotationDegree;
            if ("samsung".equals(Build.BRAND)) {
                item.degree = item.degree + 90;
            } else if (!ScreenUtils.needsReverseRotation(this)) {
                item.degree = item.degree + 90;
            } else {
                item.degree = item.degree + 270;
            }
            item.degree = item.degree % 360;
            // The four corners run clockwise from the origin. For a 90 or 270 degree rotation,
            // width and height are swapped so the points describe the image as it will be shown
            // upright. Example: 0 plus 90 gives 90, so a 1600x1200 JPEG gets corners (0,0),
            // (1200,0), (1200,1600) and (0,1600).
            if (item.degree % 180 == 0) {
                item.pfs = new PointF[] { new PointF(0, 0), new PointF(w, 0), new PointF(w, h), new PointF(0, h) };
                item.pfsMdy = new PointF[] { new PointF(0, 0), new PointF(w, 0), new PointF(w, h), new PointF(0, h) };
            } else {
                item.pfs = new PointF[] { new PointF(0, 0), new PointF(h, 0), new PointF(h, w), new PointF(0, w) };
                item.pfsMdy = new PointF[] { new PointF(0, 0), new PointF(h, 0), new PointF(h, w), new PointF(0, w) };
            }
            // On failure the item is not added, and message 513 is not sent.
            MyApplication.scanProject.list.add(item);
            handler.sendEmptyMessage(513);
        } catch (Exception e) {
            Logger.t(getClass().getSimpleName()).d("File not found: " + e.getMessage());
            CloseUtils.closeQuietly(fileOutputStream);
        }

        // Start camera preview again
        this.camera.startPreview();
        canTakePicture = true;
        previewRunning = true;
    }

    @Override
    protected void onDestroy() {
        if (cameraHelper != null) {
            // The helper is set to null after release so callbacks that check for null, such as
            // resetFocusIndicator, skip it during teardown.
            cameraHelper.release();
            cameraHelper = null;
        }
        hideSoftInput();
        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
        // The soft input is hidden on every message, before the message type is checked.
        hideSoftInput();
        // 513 is sent by saveCapturedPhoto after a photo is added.
        if (msg.what == 513) {
            photoCountText.setText(MyApplication.scanProject.list.size() + "");
            return;
        }
    }

    private void hideSoftInput() {
        // Calls the input method service's methods by name through TypedArg.invokeMethod. It first
        // passes the decor view's window token as an IBinder, then a null View.
        Object object = getSystemService(INPUT_METHOD_SERVICE);
        TypedArg.invokeMethod(object, "windowDismissed", new TypedArg(getWindow().getDecorView().getWindowToken(), IBinder.class));
        TypedArg.invokeMethod(object, "startGettingWindowFocus", new TypedArg(null, View.class));
    }
}
