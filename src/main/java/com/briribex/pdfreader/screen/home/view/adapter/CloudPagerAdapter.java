/*
 * Supplies three pages to a ViewPager: a cloud file page, a document list page and a document
 * folder page. Each fragment is created on its first request in getItem and cached in a field, so
 * later requests return the same instance. The tab titles come from a static array of string
 * resources, and getCount follows that array's length.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.datacloud.view.fragment.CloudFileFragment;
import com.briribex.pdfreader.screen.datacloud.view.fragment.DocumentListFragment;
import com.briribex.pdfreader.screen.home.view.fragment.DocumentFoldFragment;

public class CloudPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each cached page fragment is null until getItem first asks for its position, and is reused
     * after that.
     */
    private DocumentFoldFragment homeFragment;
    private CloudFileFragment cloudFragment;
    private DocumentListFragment cloudListFragment;

    /**
     * Built once when the class loads, so the application context must already exist by then; the
     * three entries fix getCount at 3, and index i is the title for position i.
     */
    private static final String[] tabTitles = new String[]{MyApplication.getAppContext()
            .getString(R.string.Document_Tab_DOCUMENTS), MyApplication.getAppContext().getString
            (R.string.DOCUMENT_TAB_PLUS), MyApplication.getAppContext().getString(R.string
            .DOCUMENT_TAB_LOCAL)};

    private FragmentManager fragmentManager;

    public CloudPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the cloud file page, 1 the list page, and any other value, including 2,
        // the folder page.
        switch (position) {
            case 0:
                if(cloudFragment == null) {
                    cloudFragment = CloudFileFragment.newInstance();
                }
                return cloudFragment;
            case 1:
                if(cloudListFragment == null) {
                    cloudListFragment = new DocumentListFragment();
                }
                return cloudListFragment;
            default:
                if(homeFragment == null) {
                    homeFragment = new DocumentFoldFragment();
                }
                return homeFragment;
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Any exception from the base restore is printed and swallowed, so the pager carries on
        // without the saved page states.
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base class handles the page first, and then the cached fragment for that position
        // gets onDestroy called directly. The field keeps its reference, so a later getItem
        // returns that same object. Positions outside 0 to 2 get no extra call.
        super.destroyItem(container, position, object);
        if (position == 0) {
            if (cloudFragment != null) {
                cloudFragment.onDestroy();
            }
        } else if (position == 1) {
            if (cloudListFragment != null) {
                cloudListFragment.onDestroy();
            }
        } else if (position == 2) {
            if (homeFragment != null) {
                homeFragment.onDestroy();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes notifyDataSetChanged drop and rebuild all
        // pages.
        return POSITION_NONE;
    }
}
