/*
 * Shows three conversion status pages: in progress, succeeded and failed. The constructor flag
 * picks OCR or conversion wording for their titles. It overrides instantiateItem and destroyItem
 * to run its own fragment transactions. getItem builds a new fragment on every call, which is
 * added to the manager without a container, and its view is then put into the pager by hand.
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
import com.briribex.pdfreader.screen.home.view.fragment.ConvertFailFragment;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertSuccessFragment;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertingFragment;

public class ConvertPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    private final FragmentManager fragmentManager;

    public ConvertPagerAdapter(boolean isOcr, FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        // There is one title per page, in getItem order, and isOcr swaps every title for its OCR
        // wording; the array length fixes getCount at 3.
        titles = new String[]{isOcr ? MyApplication
                .getAppContext().getString(R.string.ocr_task_ocring) : MyApplication.getAppContext().getString(R.string
                .Convering), isOcr ? MyApplication
                .getAppContext().getString(R.string.ocr_task_ocr_success) : MyApplication.getAppContext().getString(R
                .string
                .Conver_Success), isOcr ? MyApplication
                .getAppContext().getString(R.string.ocr_task_ocr_failed) : MyApplication.getAppContext().getString(R
                .string
                .Conver_fail)};
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = this.getItem(position);
        // The fragment is added with its simple class name as tag and no container id, so the
        // manager does not place its view; the code below does that.
        FragmentTransaction t = this.fragmentManager.beginTransaction();
        if(fragment.isDetached()) {
            t.attach(fragment);
        } else if(!fragment.isAdded()) {

            t.add(fragment, fragment.getClass().getSimpleName());
        }
        t.commitAllowingStateLoss();
        // Running pending transactions at once makes the fragment create its view now, so getView
        // can be checked in the next step.
        this.fragmentManager.executePendingTransactions();
        // The view is added only when it has no parent, because ViewGroup.addView throws for a
        // child that already sits in a parent.
        if(fragment != null && fragment.getView() !=null &&fragment.getView().getParent() == null) {

            container.addView(fragment.getView());
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes instantiateItem: the view leaves the pager first, then the fragment is removed
        // from the manager, and this commit is not executed right away.
        Fragment fragment = (Fragment) object;
        if (fragment.getView() != null) {
            container.removeView(fragment.getView());
        }
        FragmentTransaction t = this.fragmentManager.beginTransaction();
        t.remove(fragment);
        t.commitAllowingStateLoss();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call returns a new instance: 0 gives the in-progress page, 1 the success page, and
        // any other position the failure page.
        switch (position) {
            case 0:
                return new ConvertingFragment();
            case 1:
                return new ConvertSuccessFragment();
        }
        return new ConvertFailFragment();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // A failed base restore is printed and ignored, so the pages are built fresh.
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate every page, which here means new
        // fragments from getItem.
        return POSITION_NONE;
    }
}
