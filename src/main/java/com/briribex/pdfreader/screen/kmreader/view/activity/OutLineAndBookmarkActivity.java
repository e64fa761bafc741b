/*
 * Shows the document's outline and bookmarks as tabs of a pager under a toolbar whose back arrow
 * routes to onBackPressed. onCreate applies the same orientation rule as the page editor before
 * super.onCreate, then inflates the layout, sets up the toolbar and calls initTabs. initTabs
 * connects the TabLayout and the NoScrollViewPager through a SidebarPagerAdapter.
 */
package com.briribex.pdfreader.screen.kmreader.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.utils.ActivityHelper;
import com.briribex.pdfreader.screen.kmreader.view.adapter.SidebarPagerAdapter;
import com.briribex.pdfreader.screen.kmreader.view.listener.TabSelectedListener;
import com.briribex.pdfreader.widget.NoScrollViewPager;

/**
 * 大纲和书签
 */
public class OutLineAndBookmarkActivity extends BaseActivity {
  private Toolbar          toolbar;
  private TabLayout        tabLayout;
  private NoScrollViewPager    viewPager;
  private SidebarPagerAdapter pagerAdapter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Locked to portrait when bulletChar equals 8228 and to landscape otherwise while smoothLines
    // is set; otherwise the sensor decides.
    if (ViewerSettings.smoothLines) {
      if(ViewerSettings.bulletChar == 8228){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }else{
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_outline_bookmark);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    try {
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
      }
      toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
      toolbar.setNavigationOnClickListener(this::onBackClicked);
    } catch (Exception e) {
      e.printStackTrace();
    }
    getSupportActionBar().setTitle(R.string.OUTLINE_AND_BOOKMARK_THEME);

    tabLayout = (TabLayout) findViewById(R.id.id_OandB_tab_layout);
    viewPager = (NoScrollViewPager) findViewById(R.id.id_OandB_view_pager);

    initTabs();
  }

  private void onBackClicked(View view) {
    onBackPressed();
  }

  private void initTabs() {

    // Tapping the tab that is already selected moves the pager back to that tab's page.
    tabLayout.addOnTabSelectedListener(new TabSelectedListener() {
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        super.onTabReselected(tab);
        if (viewPager != null) {
          viewPager.setCurrentItem(tab.getPosition());
          switch (tab.getPosition()) {
            default:
              break;
          }
        }
      }
    });
    pagerAdapter = new SidebarPagerAdapter(getSupportFragmentManager());
    // One neighbouring page stays alive off screen. setupWithViewPager takes the tabs from the
    // adapter, and the page-change listener keeps the tab indicator in step when pages change.
    viewPager.setOffscreenPageLimit(1);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setNoScroll(false);
    tabLayout.setupWithViewPager(viewPager);
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
  }

  @Override
  protected void onResume() {
    // As in EditPageActivity, the theme is applied before super.onResume.
    ActivityHelper.applyTheme(this);
    super.onResume();
  }

}
