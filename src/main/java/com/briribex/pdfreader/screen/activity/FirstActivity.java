/*
 * Works as the launch screen. It starts Crashlytics crash reporting, goes full screen, and shows
 * SplashFragment in the ad container on each start. It then asks for camera, phone-state and
 * storage permissions through RxPermissions. When all are granted, it posts "Permission_isPass"
 * and opens MainHomeActivity after 3 seconds, finishing itself. Otherwise it shows a dialog that
 * opens the app's system settings or closes the app.
 */
package com.briribex.pdfreader.screen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.belvolix.pdfreader.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.fragment.SplashFragment;
import com.briribex.pdfreader.utils.dialog.PermissionDialog;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.fabric.sdk.android.Fabric;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 這是App啟動後呈現畫面的Activity
 * 用來呈現廣告和權限的處理
 */
public class FirstActivity extends BaseActivity {

    private Intent launchIntent = null;
    private SplashFragment adFragment;
    private final Runnable startMainRunnable = this::startMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
        }
        /**
         * 啟動Crash Analytics
         */
        try {
            // Setup failures are caught and printed so a crash-reporting error can't block
            // startup.
            Crashlytics crashlyticsKit = new Crashlytics.Builder()
                    .core(new CrashlyticsCore.Builder().disabled(false).build())
                    .build();
            Fabric.with(MyApplication.getAppContext(), crashlyticsKit, new CrashlyticsNdk());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.first);

        adFragment = SplashFragment.newInstance();

        // Both branches build the same intent; the first-open flag is cleared afterwards either
        // way.
        if (AppPrefs.isFirstOpen()) {
            launchIntent = new Intent(this, MainHomeActivity.class);

        } else {
            launchIntent = new Intent(this, MainHomeActivity.class);
        }
        AppPrefs.clearFirstOpen();
        // SINGLE_TOP with CLEAR_TOP reuses an existing home screen and removes activities above it
        // rather than stacking a new one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The splash fragment is set up again on each onStart, replacing any earlier one under
            // the same tag.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_first_adv, adFragment, SplashFragment.class.getSimpleName())
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //Android 6.0權限處理(Runtime Permissions)
            requestPermissions();
        }
    }

    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        // RxPermissions emits a single true only if every listed permission is granted. The
        // subscription is bound to this activity's lifecycle, and the result is handled on the
        // main thread.
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(this.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPermissionResult);
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            // The splash ad is loaded once the permissions are granted.
            EventBusHelper.getInstance().post(new MessageEvent<>("Permission_isPass", true));
            // 延遲進入首頁
            handler.removeCallbacks(startMainRunnable);
            handler.postDelayed(startMainRunnable, 3000L);
        } else {
            handlePermissionDenied();
        }
    }

    // 開始主要介面
    private void startMainActivity() {
        startActivity(launchIntent);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void handlePermissionDenied() {
        // The dialog is shown on the UI thread, whichever thread delivered the denial.
        runOnUiThread(this::clearFragments);
    }

    /*展示dialog提示*/
    private void clearFragments() {
        PermissionDialog.show(
                getSupportFragmentManager().beginTransaction(),
                getString(R.string.permission_title),
                String.format(getString(R.string.permission_storage_message_all), ""),
                getString(R.string.cancel),
                getString(R.string.permission_setting),
                new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Opens this package's app-details settings page, where the user can grant
                        // the permissions by hand.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        // Declining closes the launch screen without opening the home screen.
                        finish();
                    }

                }
        );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch.
        setIntent(intent);
    }
}
