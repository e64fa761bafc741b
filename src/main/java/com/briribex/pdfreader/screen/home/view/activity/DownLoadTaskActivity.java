/*
 * Shows the download tasks as tabs in a ViewPager under a toolbar. onCreate finds the views first,
 * then sets up the toolbar, then builds the pager in clearFragments, which uses the fields
 * initViews fills and so must come after it. The launching intent's "jump_second" extra, which
 * defaults to false here, opens tab index 1.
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
import com.briribex.pdfreader.screen.home.view.adapter.TabPagerAdapter;
import com.briribex.pdfreader.utils.ZoomOutPageTransformer;

/**
 * Download task information page
**/
public class DownLoadTaskActivity extends BaseActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_task_upload);
        initViews();
        initToolbar();
        clearFragments();
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.tb_part);
        tabLayout = (TabLayout) findViewById(R.id.tl_upload);
        viewPager = (ViewPager) findViewById(R.id.vp_upload);
    }

    public void initToolbar(){
        // Toolbar setup failures are printed and ignored, so the pager is still built.
        try{
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
                getSupportActionBar().setTitle(getResources().getString(R.string.download_task));
            }
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onNavigationClick(View view){
        finish();
    }

    private void clearFragments() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // A limit of 2 keeps up to two pages on each side of the current one alive, so switching
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // Without the extra the pager stays on its first page; setupWithViewPager then highlights
        // whichever page is current.
        if(getIntent().getBooleanExtra("jump_second",false)){
            viewPager.setCurrentItem(1);
        }
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
