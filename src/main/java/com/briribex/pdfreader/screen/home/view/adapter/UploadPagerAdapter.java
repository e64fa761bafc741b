/*
 * Pages between three upload status lists (uploading, succeeded and failed), with titles read from
 * string resources when the class is loaded. Each page's fragment is added through the adapter's
 * own transaction, which runs at once so the fragment's view exists before it is placed in the
 * pager.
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
import com.briribex.pdfreader.screen.home.view.fragment.UploadErrorFragment;
import com.briribex.pdfreader.screen.home.view.fragment.UploadSuccessFragment;
import com.briribex.pdfreader.screen.home.view.fragment.UploadingFragment;

public class UploadPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Three titles, so the pager has three pages; getPageTitle reads this array by position.
     */
    private static final String[]     titles = {MyApplication.getAppContext().getString(R.string.uploading),
            MyApplication.getAppContext().getString(R.string.upload_Success),
            MyApplication.getAppContext().getString(R.string.upload_fail)};
    private final FragmentManager fragmentManager;

    public UploadPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; position 2 and anything past it get the failure list.
        switch (position){
            case 0:
                return new UploadingFragment();
            case 1:
                return new UploadSuccessFragment();
            default:
                return new UploadErrorFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment      item          = this.getItem(position);
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (item.isDetached()) {
            trans.attach(item);
        } else if (!item.isAdded()) {
            // Added with a tag but no container, so the fragment manager does not place the
            // fragment's view; the code below attaches it to the pager.
            trans.add(item, item.getClass().getSimpleName());
        }
        trans.commitAllowingStateLoss();
        // Running the transaction now creates the fragment's view, so getView returns it for the
        // check that follows.
        fragmentManager.executePendingTransactions();
        if (item != null && item.getView() != null && item.getView().getParent() == null) {
            container.addView(item.getView());
        }
        return item;
    }

    @Override
    public int getCount() {
        return this.titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A saved state that fails to restore is printed and dropped, and the pager is not brought
        // down.
        try{
            super.restoreState(state, loader);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Because every page is reported as gone, each data change destroys and rebuilds all three
     * pages.
     */
    @Override
    public int getItemPosition(Object object) {
        //Fragment更新刷新
        return POSITION_NONE;
    }
}
