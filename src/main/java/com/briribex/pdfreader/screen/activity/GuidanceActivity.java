/*
 * Shows a three-page introduction pager with a row of dot indicators and three exits: register,
 * log in, or skip to the home screen. onCreate inflates the layout and calls initViews, which
 * binds the views, attaches the click handler, builds the dots and then installs the adapter with
 * a page listener that recolors the dots. Every exit, including the back key, starts the next
 * activity and finishes this one. A configuration change rebuilds the whole layout and restores
 * the page index that was read before the rebuild.
 */
package com.briribex.pdfreader.screen.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.adapter.GuidancePagerAdapter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.RegisterActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.utils.ScreenUtils;

public class GuidanceActivity extends BaseActivity implements View.OnClickListener {

    private Button registerButton , loginButton;
    private ImageView ignoreImage;



    private LinearLayout indicatorContainer;

    /**
     * Number of dots that addIndicators builds, and both the loop bound and the modulus used when
     * the page listener recolors them.
     */
    private final int count = 3;
    private GuidancePagerAdapter adapter;
    private ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except Android 8.0 (API 26), where no orientation
        // is requested here.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.guidance_activity);

        initViews();

    }

    /**
     * findViews must run first because every later step uses the fields it assigns. addIndicators
     * comes before clearFragments so the dots exist before the page listener looks them up,
     * although the listener also null-checks each child.
     */
    private void initViews() {
        findViews();
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        ignoreImage.setOnClickListener(this);
        addIndicators();
        clearFragments();
    }

    /**
     * The first dot starts with ad_indicator_normal to mark the opening page, and the rest start
     * with ad_indicator_press. Each dot gets 10 px side margins. The container's bottom padding is
     * 10 dp converted to pixels, and each pass sets it again to the same value.
     */
    private void addIndicators(){
        int i = 0;
        while (i < count) {
            ImageView localImageView = new ImageView(getBaseContext());
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            localLayoutParams.setMargins(10, 0, 10, 0);
            localLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            if (i == 0) {
                localImageView.setBackgroundResource(R.drawable.ad_indicator_normal);
            } else {
                localImageView.setBackgroundResource(R.drawable.ad_indicator_press);
            }
            localImageView.setLayoutParams(localLayoutParams);
            indicatorContainer.addView(localImageView);
            indicatorContainer.setPadding(0, 0, 0, ScreenUtils.dpToPx(this, 10.0F));
            i += 1;
        }
    }

    private void clearFragments(){
        adapter = new GuidancePagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The dots are recolored on every scroll callback, using the left-visible page
                // index. With i = 1 and count = 3, 1 % 3 = 1, so dot 1 becomes ad_indicator_normal
                // and dots 0 and 2 become ad_indicator_press. The null checks skip any index the
                // container has no child for.
                for (int i2 = 0 ;i2 < count; i2 ++){
                    if(i2 == i % count){
                        if(indicatorContainer.getChildAt(i2) != null){
                            indicatorContainer.getChildAt(i2).setBackgroundResource(R.drawable.ad_indicator_normal);
                        }
                    }else{
                        if(indicatorContainer.getChildAt(i2) != null){
                            indicatorContainer.getChildAt(i2).setBackgroundResource(R.drawable.ad_indicator_press);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    private void findViews() {
        registerButton = ((Button) findViewById(R.id.bt_guidance_register));
        loginButton = ((Button) findViewById(R.id.bt_guidance_login));
        ignoreImage = ((ImageView) findViewById(R.id.iv_guidance_ignore));
        indicatorContainer = ((LinearLayout)findViewById(R.id.ll_container));
        viewPager = (ViewPager) findViewById(R.id.vp_guidance);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and starting MainHomeActivity afterward means that leaving
        // the guide with the back key still opens the home screen.
        super.onBackPressed();
        startActivity(new Intent(this,MainHomeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_guidance_register:
                Intent intent = new Intent(this,RegisterActivity.class);
                // The login branch below passes this same key, also set to true.
                intent.putExtra("guidancetoregister",true);
                startActivity(intent);
                finish();
                break;
            case R.id.bt_guidance_login:
                Intent intent1 = new Intent(this,LoginActivity.class);
                intent1.putExtra("guidancetoregister",true);
                startActivity(intent1);
                finish();
                break;
            case R.id.iv_guidance_ignore:
                startActivity(new Intent(this,MainHomeActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page index is read before setContentView replaces the pager, because a fresh
        // ViewPager starts at page 0. setCurrentItem then returns to the saved page, so page 2
        // stays page 2 after the rebuild.
        int current = viewPager.getCurrentItem();
        setContentView(R.layout.guidance_activity);
        initViews();
        clearFragments();
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(current);
    }
}
