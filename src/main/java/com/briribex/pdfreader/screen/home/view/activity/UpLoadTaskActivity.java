/*
 * A screen that shows upload tasks in a tabbed, swipeable pager. onCreate sets the layout, binds
 * the toolbar, tabs and pager, and then clearFragments attaches the adapter. When the intent extra
 * "jump_second" is true, the screen opens on the second page.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.home.view.adapter.UploadPagerAdapter;
import com.briribex.pdfreader.utils.ZoomOutPageTransformer;

public class UpLoadTaskActivity extends BaseActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private UploadPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait on every release except Android O. This runs before setContentView.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 在非8.0
        }
        setContentView(R.layout.activity_task_upload);
        initViews();
        initToolbar();
        // Must run after initViews, because it uses viewPager and tabLayout.
        clearFragments();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.tb_part);
        tabLayout = (TabLayout) findViewById(R.id.tl_upload);
        viewPager = (ViewPager) findViewById(R.id.vp_upload);
    }

    public void initToolbar() {
        // Any exception here is only printed, so the toolbar may be left half set up without the
        // screen failing.
        try {
            setSupportActionBar(toolbar);
            if (this.getSupportActionBar() != null) {
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
                this.getSupportActionBar().setTitle(getResources().getString(R.string.upload_task));
            }
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener(this::onNavigationClick);//点击事件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void clearFragments() {
        pagerAdapter = new UploadPagerAdapter(getSupportFragmentManager());
        // Keeps two pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit((2));
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // Page 1 is the second page. Without the extra, the pager stays on page 0.
        if (getIntent().getBooleanExtra("jump_second", false)) {
            viewPager.setCurrentItem(1);
        }
        // setupWithViewPager links the tabs to the pager. The extra page listener below also keeps
        // the tab indicator following swipes.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() after super closes the activity even where the default back handling would not.
        finish();
    }

}
