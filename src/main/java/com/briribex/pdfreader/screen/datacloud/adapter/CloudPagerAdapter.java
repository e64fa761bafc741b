/*
 * Supplies a pager with two pages: a phone registration fragment at position 0 and an email
 * registration fragment at position 1, each titled from a string resource. getItem and
 * getPageTitle switch on the same positions, getCount limits the range to 0 and 1, and the two
 * fields keep the fragment instances between getItem calls.
 */
package com.briribex.pdfreader.screen.datacloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.datacloud.view.fragment.RegisterEmailFragment;
import com.briribex.pdfreader.screen.datacloud.view.fragment.RegisterPhoneFragment;
import com.briribex.pdfreader.utils.StringUtils;

public class CloudPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Cached fragment for page 0; it is replaced whenever it is null or not currently added.
     */
    private RegisterPhoneFragment phoneFragment;

    private RegisterEmailFragment emailFragment;

    public CloudPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                // The cached instance is reused only while it is still added to a FragmentManager;
                // otherwise a new fragment is created and cached in its place.
                if(phoneFragment == null || !phoneFragment.isAdded()){
                    phoneFragment = new RegisterPhoneFragment();
                }
                return phoneFragment;
            case 1:
                if(emailFragment == null || !emailFragment.isAdded()){
                    emailFragment = new RegisterEmailFragment();
                }
                return emailFragment;
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Titles use the same positions as getItem; any other position gets an empty
                // title.
                return StringUtils.getString(MyApplication.getAppContext(), R.string.register_by_phone);
            case 1:
                return StringUtils.getString(MyApplication.getAppContext(), R.string.register_by_email);
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases handled in getItem and getPageTitle.
        return 2;
    }
}
