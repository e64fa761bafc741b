package com.briribex.pdfreader.screen.kmreader.view.listener;

import android.support.design.widget.TabLayout;

/**
 * TabLayout listener with empty bodies, so a user overrides only what it needs.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
