/*
 * Shows a full-screen notice with three controls. Two of them, the close icon and cancel, only
 * finish the screen. The third, OK, replaces the notice with the recharge screen. The clicks reach
 * one listener, and onCreate attaches it to the three views once the layout is inflated.
 */
package com.briribex.pdfreader.screen.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.home.view.activity.CloudRechargeActivity;

/**
 * Notice that the cloud space is full (server remind type "space"). OK opens the cloud-space
 * plans in CloudRechargeActivity; the close icon and cancel just finish.
 */
public class SpaceRemindActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 8.0 throws if a translucent activity requests a fixed orientation, so the
        // portrait lock is skipped on that one version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_space_remind);
        findViewById(R.id.iv_space_remind_close).setOnClickListener(this);
        findViewById(R.id.tv_space_remind_cancel).setOnClickListener(this);
        findViewById(R.id.bt_space_remind_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close and cancel share a branch, because both only dismiss the notice.
        switch (v.getId()) {
            case R.id.iv_space_remind_close:
            case R.id.tv_space_remind_cancel:
                finish();
                break;
            case R.id.bt_space_remind_ok:
                // Passes an empty Bundle, so the recharge screen gets no extras.
                openActivityAndFinish(CloudRechargeActivity.class, new Bundle());
                break;
        }
    }
}
