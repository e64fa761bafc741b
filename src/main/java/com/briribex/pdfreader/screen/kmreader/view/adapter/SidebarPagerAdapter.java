/*
 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet, so each
 * tab's fragment is made once through its newInstance factory. The tab count comes from TITLES, so
 * adding a tab means extending both the array and the switch.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.kmreader.view.fragment.AnnotListFragment;
import com.briribex.pdfreader.screen.kmreader.view.fragment.BookmarkFragment;
import com.briribex.pdfreader.screen.kmreader.view.fragment.OutlineFragment;

/**
 * Pages of the outline screen: outline, bookmarks and annotations, in that tab order.
 */
public class SidebarPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {
            R.string.outline_tab_outline, R.string.outline_tab_bookmark, R.string.outline_tab_annotation
    };

    public SidebarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return OutlineFragment.newInstance();
            case 1:
                return BookmarkFragment.newInstance();
            // Any position past 1 falls through to here and gets the annotation list.
            default:
                return AnnotListFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read through the application context, so the adapter holds no activity
        // reference.
        return MyApplication.getAppContext().getString(TITLES[position]);
    }
}
