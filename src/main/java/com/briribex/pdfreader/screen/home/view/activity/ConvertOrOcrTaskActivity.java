/*
 * Hosts the conversion or OCR task lists as tabs in a ViewPager under a toolbar; the launching
 * intent decides which lists and which starting tab. "is_ocr_task" (default false) selects the OCR
 * title, is passed to ConvertPagerAdapter and hides the help menu item. "jump_second" (default
 * true) opens tab index 1. The activity stays registered on the event bus for its whole life, so
 * other screens can switch its tab with a "converting_tab" event. A switch to tab 0 in turn posts
 * a "converting_refresh" event.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ConvertPagerAdapter;
import com.briribex.pdfreader.utils.ZoomOutPageTransformer;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import briribex.kmdatacenter.api.request.DeviceInfoHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * OCR conversion task
**/
public class ConvertOrOcrTaskActivity extends BaseActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ConvertPagerAdapter pagerAdapter;

    private boolean isOcrTask = false;
    /**
     * Defaults to true, so a launch without the extra starts on the second tab.
     */
    private boolean jumpToSecond = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_task_convert);
        // Paired with the unregister in onDestroy; without that the bus would keep delivering to,
        // and referencing, a destroyed activity.
        EventBusHelper.getInstance().register(this);
        if (getIntent() != null) {
            isOcrTask = getIntent().getBooleanExtra("is_ocr_task", false);
            jumpToSecond = getIntent().getBooleanExtra("jump_second",true);
        }
        toolbar = (Toolbar) findViewById(R.id.tb_part);
        tabLayout = (TabLayout) findViewById(R.id.tl_converter);
        viewPager = (ViewPager) findViewById(R.id.vp_converter);
        // Toolbar setup failures are printed and ignored, so the pager below is still built.
        try{
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
                getSupportActionBar().setTitle(isOcrTask ? getString(R.string.ocrimg_recoder) : getResources().getString(R.string.convert_task));
            }
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }catch (Exception e){
            e.printStackTrace();
        }
        initViewPager();
    }

    private void onNavigationClick(View view){
        finish();
    }

    private void initViewPager() {
        pagerAdapter = new ConvertPagerAdapter(isOcrTask, getSupportFragmentManager());
        // A limit of 2 keeps up to two pages on each side of the current one alive, so switching
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // The page is chosen before the tabs are linked; setupWithViewPager then takes the pager's
        // current item, so the highlighted tab matches it.
        viewPager.setCurrentItem(jumpToSecond?1:0);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, and with it the help entry, is inflated only for a Chinese locale; elsewhere
        // true is still returned with an empty menu.
        if(DeviceInfoHelper.isChineseLocale()){
            getMenuInflater().inflate(R.menu.converting_menu,menu);
            if(isOcrTask){
                menu.findItem(R.id.menuHelp).setVisible(false);
            }else{
                menu.findItem(R.id.menuHelp).setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Help opens HelpWebActivity with title and base_url extras; every item, help included,
        // still goes on to the superclass.
        if (itemId == R.id.menuHelp) {
            Intent intent = new Intent(ConvertOrOcrTaskActivity.this, HelpWebActivity.class);
            intent.putExtra("title", getString(R.string.converting_help));
            intent.putExtra("base_url","https://support.example/converterfaq");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isOcrTask(){
        return isOcrTask;
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events without a tag are dropped before any tag comparison.
        if(event == null || TextUtils.isEmpty(event.getTag())){
            return;
        }
        String tag = event.getTag();
        if("converting_tab".equalsIgnoreCase(tag)){
            if(viewPager == null){
                return;
            }
            // The payload must be an Integer page index; any other type throws ClassCastException,
            // and a null payload throws NullPointerException on unboxing.
            int position = (Integer) event.getEvent();
            viewPager.setCurrentItem(position);
            if(position == 0){
                // Posted through the inherited handler, so the refresh event goes out after this
                // event's dispatch and the page change have finished rather than inside them.
                handler.post(() -> clearFragments());
            }
        }
    }
    /**
     * Only posts a "converting_refresh" event carrying true; subscribers decide what to refresh.
     */
    private static void clearFragments() {
        EventBusHelper.getInstance().post(new MessageEvent<>("converting_refresh", true));
    }




}
