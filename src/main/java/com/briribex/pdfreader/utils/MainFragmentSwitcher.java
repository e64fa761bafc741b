/*
 * Switches the main screen's content container between the home, document and user fragments and
 * tracks which one is showing. The first showFragment call replaces the container's content; later
 * calls hide or remove the current fragment, then show one already registered under the tag or add
 * a new one built by createFragment. Every transaction commits allowing state loss, and exceptions
 * are logged instead of thrown. release removes all fragments the manager holds and clears the
 * tracked state, so the next showFragment starts again with a replace.
 */
package com.briribex.pdfreader.utils;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.screen.home.view.fragment.DocumentFragment;
import com.briribex.pdfreader.screen.home.view.fragment.HomeFragment;
import com.briribex.pdfreader.screen.home.view.fragment.UserFragment;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("RestrictedApi")
public class MainFragmentSwitcher {

    private FragmentManager fragmentManager;
    /**
     * The fragment last shown and its tag; both are null before the first showFragment and after
     * release, and that null is what selects the first-time replace path.
     */
    private Fragment currentFragment;
    private String currentTag;

    private List<String> fragmentTags;

    public MainFragmentSwitcher(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        resetFragmentTags();
    }

    /**
     * Refills the list with the simple class names of the three main fragments, the same strings
     * createFragment switches on.
     */
    public void resetFragmentTags() {
        if (fragmentTags == null) {
            fragmentTags = new ArrayList<>();
        } else {
            fragmentTags.clear();
        }

        fragmentTags.add(HomeFragment.class.getSimpleName());
        fragmentTags.add(DocumentFragment.class.getSimpleName());
        fragmentTags.add(UserFragment.class.getSimpleName());
    }

    public void showFragment(String tag) {
        try {
            if (currentFragment == null) {

                Fragment fragment = createFragment(tag);

                //首次还不存在 Fragment 时使用

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replace rather than add, so anything the container already held is dropped
                // before the first fragment goes in.
                transaction = transaction.replace(R.id.id_main_content, fragment, tag);
                int result = transaction.commitAllowingStateLoss();

                Logger.t("MainFragmentManager").d(String.format("init tag: %s, result: %s", tag, result));

                currentFragment = fragment;
                currentTag = tag;

            } else {

                // Hiding or removing the old fragment and showing or adding the new one share one
                // transaction, so the switch lands in a single commit.
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                //隐藏当前显示的 Fragment
                if (isHomeFragment(currentFragment)) {
                    // The three main fragment types are only hidden, which keeps them in the
                    // manager so findFragmentByTag finds them on a later switch.
                    transaction.hide(currentFragment);
                } else {
                    // Any other fragment is removed and will not be found by tag again.
                    transaction.remove(currentFragment);
                }

                // A fragment hidden earlier under this tag is reused; for a tag never shown, a new
                // one is created and added.
                Fragment fragment = fragmentManager.findFragmentByTag(tag);

                if (fragment == null) {
                    //创建切换到的 Fragment
                    fragment = createFragment(tag);

                    //先添加
                    transaction.add(R.id.id_main_content, fragment, tag);
                } else {
                    //再显示
                    transaction.show(fragment);
                }

                int result = transaction.commitAllowingStateLoss();
                Logger.t("MainFragmentManager").d(String.format("oldTag: %s; currentTag: %s, result: %s", currentTag, tag, result));


                currentTag = tag;
                currentFragment = fragment;
            }
        } catch (Exception e) {
            // An exception thrown before the commit leaves currentFragment and currentTag
            // unchanged.
            Logger.t("MainFragmentManager").d(String.format("init tag: %s, result: %s", tag, e.getMessage()));
            e.printStackTrace();
        }

    }

    public void release() {
        try {
            currentFragment = null;
            currentTag = null;

            // Every fragment the manager reports, not only the three main ones, is removed in one
            // transaction.
            List<Fragment> fragments = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.t("MainFragmentManager").d(String.format("onRelease error: %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    private boolean isHomeFragment(Fragment fragment) {
        return fragment instanceof HomeFragment
                || fragment instanceof DocumentFragment
                || fragment instanceof UserFragment;
    }

    /**
     * Maps a tag equal to one of the three fragment simple names to a new instance; any other tag
     * yields null.
     */
    private Fragment createFragment(String tag) {
        BaseFragment baseFragment = null;

        switch (tag) {
            case "HomeFragment":
                baseFragment = new HomeFragment();
                break;
            case "DocumentFragment":
                baseFragment = DocumentFragment.newInstance();
                break;
            case "UserFragment":
                baseFragment = new UserFragment();
                break;
        }

        return baseFragment;
    }
}
