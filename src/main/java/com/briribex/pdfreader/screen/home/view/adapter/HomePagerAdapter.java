/*
 * Supplies the home screen pages to a ViewPager. When the plus page is enabled there are three
 * tabs, documents, plus and local; otherwise there are two, documents and local. The constructor
 * flag fixes this choice, and getItem, getCount and getPageTitle all follow it. Each fragment is
 * created on its first request and cached, so later requests get the same instance.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.home.view.fragment.CloudFileFragment;
import com.briribex.pdfreader.screen.home.view.fragment.HomeDocumentsFragment;
import com.briribex.pdfreader.screen.home.view.fragment.LocalFileFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    private CloudFileFragment plusFragment;
    private HomeDocumentsFragment documentsFragment;
    private LocalFileFragment localFragment;

    /**
     * Set only in the constructor, which always overwrites this default of true.
     */
    private boolean plusEnabled = true;

    /**
     * Both title arrays are built once at class load from string resources, so the application
     * context must exist by then. Position i takes title i from whichever array plusEnabled
     * selects.
     */
    private static final String[] localTabTitles = new String[]{MyApplication.getAppContext()
            .getString(R.string.Document_Tab_DOCUMENTS), MyApplication.getAppContext().getString
            (R.string.DOCUMENT_TAB_LOCAL)};
    private static final String[] tabTitles = new String[]{MyApplication.getAppContext()
            .getString(R.string.Document_Tab_DOCUMENTS), MyApplication.getAppContext().getString
            (R.string.DOCUMENT_TAB_PLUS), MyApplication.getAppContext().getString(R.string
            .DOCUMENT_TAB_LOCAL)};


    public HomePagerAdapter(FragmentManager fm, boolean plusEnabled) {
        super(fm);
        this.plusEnabled = plusEnabled;

    }

    @Override
    public Fragment getItem(int position) {
        // With plus on, position 0 is documents, 1 is plus and any other position is local. With
        // plus off, 0 is documents and anything else is local. Example: with plusEnabled false,
        // getCount is 2, and position 1 returns the local fragment under the second local title.
        if (plusEnabled) {
            if (position == 0) {
                if (documentsFragment == null) {
                    documentsFragment = HomeDocumentsFragment.newInstance();
                }
                return documentsFragment;
            } else if (1 == position) {
                if (plusFragment == null) {
                    plusFragment = new CloudFileFragment();
                }
                return plusFragment;
            } else {
                if (localFragment == null) {
                    localFragment = new LocalFileFragment();
                }
                return localFragment;
            }
        } else {
            if (position == 0) {
                if (documentsFragment == null) {
                    documentsFragment = HomeDocumentsFragment.newInstance();
                }
                return documentsFragment;
            } else {
                if (localFragment == null) {
                    localFragment = new LocalFileFragment();
                }
                return localFragment;
            }
        }
    }

    @Override
    public int getCount() {
        return plusEnabled ? tabTitles.length : localTabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return plusEnabled ? tabTitles[position] : localTabTitles[position];
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Errors from the base restore are printed and ignored, so the pager continues without
        // saved page states.
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, though getItem still hands
        // back the cached fragments.
        return POSITION_NONE;
    }
}
