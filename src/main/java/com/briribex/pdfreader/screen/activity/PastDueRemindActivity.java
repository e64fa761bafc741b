/*
 * Shows a fullscreen prompt with an animated GIF and a three-page swipeable panel with dot
 * indicators. The exit icon or the cancel text closes it, and the OK button continues to
 * AgentWebActivity. onCreate calls initViews, which runs findViews to bind views, build the pager
 * and add the dots, then wires the click handler and starts the GIF load. The GIF request is tied
 * to this activity through GlideHelper and cleared in onStop.
 */
package com.briribex.pdfreader.screen.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.screen.home.view.adapter.ViewPagerAdapter;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.utils.ImageLoader;
import com.briribex.pdfreader.utils.ScreenUtils;

import java.util.ArrayList;

public class PastDueRemindActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeImage , pictureView;
    private TextView cancelView ;
    private Button okButton;

    private TextView titleView;

    private LinearLayout indicatorContainer;
    private ViewPager viewPager;
    private View page1,page2,page3;
    private ArrayList<View> pageViews;
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.past_due_remind_activity);
        initViews();
    }


    private void initViews() {
        findViews();
        closeImage.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Loads the jewel_red drawable as an animated GIF, using the listener returned by
        // ImageLoader.createGifListener(1). DiskCacheStrategy.RESOURCE caches the decoded resource
        // rather than the source data.
        GlideHelper.withActivity(this)
                .asGif()
                .listener(ImageLoader.createGifListener(1))
                .load(Integer.valueOf(R.drawable.jewel_red))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(pictureView);
    }

    private void findViews() {
        closeImage = ((ImageView) findViewById(R.id.iv_past_due_exit));
        cancelView = ((TextView) findViewById(R.id.tv_past_due_cancel));
        titleView = ((TextView) findViewById(R.id.tv_past_due_title));
        okButton = ((Button) findViewById(R.id.bt_past_due_ok));
        viewPager = (ViewPager) findViewById(R.id.model_member_expired_vp);
        pictureView = (ImageView) findViewById(R.id.iv_past_due_image);
        indicatorContainer = (LinearLayout) findViewById(R.id.model_member_circle_container);

        // The three page layouts are inflated with no parent, so the adapter receives detached
        // views. Their order in the list is the page order.
        LayoutInflater inflater = getLayoutInflater();
        page1 = inflater.inflate(R.layout.model_member_expired_viewpager_item1, null);
        page2 = inflater.inflate(R.layout.model_member_expired_viewpager_item2, null);
        page3 = inflater.inflate(R.layout.model_member_expired_viewpager_item3, null);
        pageViews = new ArrayList<>();
        pageViews.add(page1);
        pageViews.add(page2);
        pageViews.add(page3);
        adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The dot at the left-visible page gets ad_indicator_subscribe and the other two
                // get ad_indicator_press; any position other than 0 or 1 is treated as page 2.
                // getChildAt is used without a null check, so the container must already hold
                // three dots. clearFragments adds them in the same findViews call, before any
                // scroll can occur.
                if(position == 0){
                    indicatorContainer.getChildAt(position).setBackgroundResource(R.drawable.ad_indicator_subscribe);
                    indicatorContainer.getChildAt(1).setBackgroundResource(R.drawable.ad_indicator_press);
                    indicatorContainer.getChildAt(2).setBackgroundResource(R.drawable.ad_indicator_press);
                }else if(position == 1){
                    indicatorContainer.getChildAt(position).setBackgroundResource(R.drawable.ad_indicator_subscribe);
                    indicatorContainer.getChildAt(0).setBackgroundResource(R.drawable.ad_indicator_press);
                    indicatorContainer.getChildAt(2).setBackgroundResource(R.drawable.ad_indicator_press);
                }else{
                    indicatorContainer.getChildAt(position).setBackgroundResource(R.drawable.ad_indicator_subscribe);
                    indicatorContainer.getChildAt(0).setBackgroundResource(R.drawable.ad_indicator_press);
                    indicatorContainer.getChildAt(1).setBackgroundResource(R.drawable.ad_indicator_press);
                }

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after the listener is attached but within the same onCreate pass, so the dots are
        // in place before any scroll callback reads them.
        clearFragments();
    }

    /**
     * Adds exactly three dots, one per page. The first starts as ad_indicator_normal, a different
     * drawable from the ad_indicator_subscribe the scroll listener applies, and the rest start as
     * ad_indicator_press. The 10 dp bottom padding is set again with the same value on each pass.
     */
    private void clearFragments(){
        int i = 0;
        while (i < 3) {
            ImageView localImageView = new ImageView(getBaseContext());
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            localLayoutParams.setMargins(10, 0, 10, 0);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_past_due_exit:
                finish();
                break;
            case R.id.tv_past_due_cancel:
                finish();
                break;
            // openActivityAndFinish is handed an empty Bundle. The exit icon and cancel text above
            // only finish this screen.
            case R.id.bt_past_due_ok:
                openActivityAndFinish(AgentWebActivity.class,new Bundle());
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the GIF request for pictureView once the screen is no longer visible.
        GlideHelper.withActivity(this).clear(pictureView);
    }
}
