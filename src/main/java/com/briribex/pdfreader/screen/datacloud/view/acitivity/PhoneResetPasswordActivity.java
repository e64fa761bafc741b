/*
 * Shows the phone-based password-reset screen. It styles a toolbar with a back arrow and a title,
 * and finishes the activity when that arrow is tapped.
 */
package com.briribex.pdfreader.screen.datacloud.view.acitivity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;

/**
 * @apiNote 通过手机找回密码页面
 */

public class PhoneResetPasswordActivity extends SwipeBackActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every API level except 26 (Android O), where no orientation is
        // requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_phone_password_reset_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Any exception thrown while setting up the toolbar is printed and then ignored. The
        // layout stays shown, with whatever styling was applied before the failure.
        try {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_white_gray));
            // setSupportActionBar must run before getSupportActionBar, which the title line below
            // relies on.
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener(view -> onBackClick(view));
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
            // 设置toolbar的标题
            getSupportActionBar().setTitle(getString(R.string.phone_find_toolbar_title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        finish();
    }
}
