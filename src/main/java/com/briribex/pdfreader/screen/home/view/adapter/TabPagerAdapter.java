/*
 * Feeds three tabs to a ViewPager, at positions 0, 1 and 2: DownloadingFragment,
 * DownloadSuccessFragment and DownloadErrorFragment, with titles from string resources.
 * instantiateItem builds a fresh fragment on every call and adds it through the FragmentManager by
 * hand. getItemPosition returns POSITION_NONE, so every page counts as changed whenever the
 * pager's data is notified.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.home.view.fragment.DownloadErrorFragment;
import com.briribex.pdfreader.screen.home.view.fragment.DownloadSuccessFragment;
import com.briribex.pdfreader.screen.home.view.fragment.DownloadingFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The titles are read once, when the class loads, so the application context must exist first.
     * The array length of 3 is the page count, and getPageTitle throws for any other index.
     */
    private static final String[] titles = {MyApplication.getAppContext().getString(R.string.downloading),
            MyApplication.getAppContext().getString(R.string.download_Success),
            MyApplication.getAppContext().getString(R.string.download_fail)};

    private final FragmentManager fragmentManager;
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DownloadingFragment();
            case 1:
                return new DownloadSuccessFragment();
            case 2:
            default:
                return new DownloadErrorFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getItem always returns a new fragment, so it is neither detached nor added and the add
        // branch runs. executePendingTransactions runs the add at once, so the fragment's view can
        // be created before the parent check. A view without a parent is then put into the
        // container.
        Fragment fragment = getItem(position);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment.isDetached()) {
            ft.attach(fragment);
        } else if (!fragment.isAdded()) {
            ft.add(fragment, fragment.getClass().getSimpleName());
        }
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        if (fragment != null && fragment.getView() != null
                && fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Any exception while restoring saved state is printed and dropped, and the pages are then
     * built anew.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
