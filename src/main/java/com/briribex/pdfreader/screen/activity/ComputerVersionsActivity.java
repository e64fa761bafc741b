/*
 * Shows a screen about a computer version of the reader, with a close icon and an underlined link.
 * Tapping the icon closes the screen. Tapping the link opens a fixed web address through
 * AppUtils.openUrl and then closes the screen too.
 */
package com.briribex.pdfreader.screen.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.utils.AppUtils;

public class ComputerVersionsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView exitButton;
    private TextView urlTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait on every Android version except 8.0 (O), where no
        // orientation is requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
        }
        setContentView(R.layout.computer_version_activity);
        setupViews();
    }

    private void setupViews() {
        bindViews();
        exitButton.setOnClickListener(this);
        urlTextView.setOnClickListener(this);
        // Underline is added to the paint's existing flag set.
        urlTextView.getPaint().setFlags(urlTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void bindViews() {
        exitButton = ((ImageView) findViewById(R.id.iv_computer_exit));
        urlTextView = (TextView) findViewById(R.id.tv_computer_url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_computer_exit:
                ComputerVersionsActivity.this.finish();
                break;
            case R.id.tv_computer_url:
                // The browser is launched before finish(), so the screen is gone when the user
                // comes back from the page.
                AppUtils.openUrl(ComputerVersionsActivity.this,"https://www.desktop-reader.example");
                ComputerVersionsActivity.this.finish();
                break;
            default:
                break;
        }
    }
}
