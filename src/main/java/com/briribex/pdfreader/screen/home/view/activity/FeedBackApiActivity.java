/*
 * Embeds the FeedbackAPI feedback fragment in this activity and sets a default contact for the
 * user. The contact is the stored account, or else the hardware UUID, or else the Android ID UUID.
 * The activity is handed to FeedbackAPI through a static field, and both it and the fragment are
 * cleared again in onDestroy.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import briribex.kmdatacenter.api.request.DeviceInfoHelper;

/**
 * set about feedBack activity
**/
public class FeedBackApiActivity extends BaseActivity {


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_feedback);

        String account = AppPrefs.getAccount();
        if(TextUtils.isEmpty(account)){
            account = DeviceInfoHelper.getHardwareUuid(this);
        }
        // The Android ID UUID is used only when both the account and the hardware UUID are empty.
        FeedbackAPI.setDefaultUserContactInfo(TextUtils.isEmpty(account)?DeviceInfoHelper.getAndroidIdUuid(this):account);
        FeedbackAPI.activity = this;

        // The transaction is opened here but committed only inside the callback given to
        // setFeedbackFragment, so the fragment is placed when that callback runs.
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final Fragment fragment = FeedbackAPI.getFeedbackFragment();
        FeedbackAPI.setFeedbackFragment(()->{
            fragmentTransaction.replace(R.id.id_fragment_content, fragment);
            fragmentTransaction.commit();
            return null;
        },null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here drops FeedbackAPI's static references to this activity and its fragment
        // once the screen is destroyed.
        FeedbackAPI.cleanFeedbackFragment();
        FeedbackAPI.cleanActivity();
    }
}
