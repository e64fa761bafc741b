/*
 * Registration screen with a phone tab and an email tab, paged by a CloudPagerAdapter, plus the
 * system time from StringUtils. Leaving it, by the close icon or the back key, hides the keyboard
 * and may open MainHomeActivity. Whether it does depends on the guidance extra and on login
 * expiry; the activity then finishes.
 */
package com.briribex.pdfreader.screen.datacloud.view.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.screen.datacloud.adapter.CloudPagerAdapter;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

/**
 * @apiNote 注册页
 */

public class RegisterActivity extends SwipeBackActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView closeImage;
    private TextView timeText;
    /**
     * Set once in onCreate from the "guidancetoregister" extra, which defaults to false.
     * onBackPressed reads it, and isFromGuidance exposes it to other code.
     */
    private boolean fromGuidance;

    public boolean isFromGuidance() {
        return fromGuidance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        fromGuidance = getIntent().getBooleanExtra("guidancetoregister", false);
        // Swipe-back is turned off, so leaving the screen goes through onBackPressed and its
        // home-screen routing.
        setSwipeEnabled(false);
        initViews();
    }

    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.register_close_image);
        timeText = (TextView) findViewById(R.id.tv_system_time);
        tabLayout = (TabLayout) findViewById(R.id.register_activity_tablayout);
        viewPager = (ViewPager) findViewById(R.id.register_activity_viewpager);

        closeImage.setOnClickListener(this);

        // The phone tab is added first and marked as selected.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.register_by_phone), true);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.register_by_email));
        CloudPagerAdapter cloudPagerAdapter = new CloudPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(cloudPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        timeText.setText(StringUtils.getSystemTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_close_image:
                // The close icon takes the same path as the back key, so both decide on
                // MainHomeActivity the same way.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 延迟400毫秒
        handler.postDelayed(this::clearFragments, 400);
    }

    private void clearFragments() {
        KeyboardUtils.showKeyboard(RegisterActivity.this);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(closeImage);
        if (fromGuidance) {
            // 从引导页过来的，打开主页
            startActivity(new Intent(this, MainHomeActivity.class));
        } else {
            // When not coming from guidance, the home screen opens only while the login has not
            // expired. With an expired login the activity just finishes.
            if (!AppPrefs.isLoginExpired()) {
                startActivity(new Intent(this, MainHomeActivity.class));
            }
        }
        // finish runs on every branch, and super.onBackPressed is never called.
        finish();
    }
}
