/*
 * Hosts the main screen: a bottom navigation bar that switches between home, document and user
 * fragments through MainFragmentSwitcher, plus an overlay ConvertPageFragment built from loaded
 * files. onCreate registers with the event bus, sets status-bar styling with ImmersionBar,
 * restores the selected tab from the saved fragment tag and starts a recursive storage watch on a
 * background thread. onStop, when finishing, and onDestroy release these again. Event-bus messages
 * switch tabs, show or hide the bottom bar, restyle the status bar or open a permission dialog,
 * and any other tag goes to MainHomePresenter. initView also counts app opens for a rating prompt
 * and sets up Google Pay on that channel.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.gyf.barlibrary.ImmersionBar;
import com.briribex.google.pay.manager.GooglePayManager;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.activity.PastDueRemindActivity;
import com.briribex.pdfreader.screen.activity.SpaceRemindActivity;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;
import com.briribex.pdfreader.screen.home.contract.HomeMoveView;
import com.briribex.pdfreader.screen.home.presenter2.MainHomePresenter;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertPageFragment;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.MainFragmentSwitcher;
import com.briribex.pdfreader.utils.dialog.PermissionDialog;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.fileobserver.FileObserverManager;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.userguideview.UserGuideView;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

import briribex.kmdatacenter.bean.response.PastDueResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainHomeActivity extends MvpActivity implements BottomNavigationView.OnNavigationItemSelectedListener, HomeMoveView {

    private BottomNavigationView bottomNav;
    private ConvertPageFragment threeFragment;
    private MainFragmentSwitcher fragmentSwitcher;
    /**
     * rated mirrors the stored isRate preference. openCount mirrors openNumber and is only updated
     * while rated is false.
     */
    private boolean rated = false;
    private int openCount;
    public UserGuideView guideView;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        EventBusHelper.getInstance().register(this);
        // From KitKat on, the status bar is made transparent with dark icons and content fits
        // system windows. The inner KitKat branch only applies to API 19–20. Below KitKat
        // immersionBar is not set here, and the uses of it in onNavigationItemSelected and
        // onMessageEvent sit behind the same version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            immersionBar = ImmersionBar.with(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(true).init();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                immersionBar.fitsSystemWindows(true).transparentStatusBar()
                        .statusBarDarkFont(true).init();
            }
        }

        fragmentSwitcher = new MainFragmentSwitcher(getSupportFragmentManager());

        bottomNav = (BottomNavigationView) findViewById(R.id.id_main_bottom);
        // The listener is attached before setSelectedItemId because selecting an item is what
        // calls onNavigationItemSelected and shows the fragment.
        bottomNav.setOnNavigationItemSelectedListener(this);

        // On a fresh start the home tab is selected. On a restore, the tag saved in
        // onSaveInstanceState picks the tab, and a missing or unknown tag falls back to home.
        if (savedInstanceState == null) {
            bottomNav.setSelectedItemId(R.id.id_menu_home);
        } else {
            String tag = savedInstanceState.getString("fragmentTag");
            if ("DocumentFragment".equals(tag)) {
                bottomNav.setSelectedItemId(R.id.id_menu_document);
            } else if ("UserFragment".equals(tag)) {
                bottomNav.setSelectedItemId(R.id.id_menu_me);
            } else {
                bottomNav.setSelectedItemId(R.id.id_menu_home);
            }
        }
        // The recursive watch is set up on TaskExecutor so that it runs off the UI thread.
        TaskExecutor.getInstance().execute(() -> {
            scanExternalStorage();
        });
    }

    /**
     * If resolving the canonical path throws IOException, the exception is only printed and
     * watchRecursively is never called.
     */
    private static void scanExternalStorage() {
        try {
            FileObserverManager.getInstance().watchRecursively(Environment.getExternalStorageDirectory().getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected MainHomePresenter newPresenter() {
        return new MainHomePresenter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the switcher's current tag so that onCreate can reselect the same tab. The strings
        // must match the ones compared there, "DocumentFragment" and "UserFragment".
        outState.putString("fragmentTag", fragmentSwitcher.getCurrentTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        setSwipeEnabled(false);
        guideView = (UserGuideView) findViewById(R.id.guideView);
        // Order: count the open, run the empty onAfterLayout hook, then check payment setup.
        countOpenAndRate();
        onAfterLayout();
        checkPayStatus();
    }

    /**
     * Google Pay is initialised only on the Google channel and only when checkPlayServices passes
     * for this activity.
     */
    public void checkPayStatus() {
        if (ChannelUtils.isGoogleChannel()) {
            if (GooglePayManager.getInstance().checkPlayServices(this)) {
                GooglePayManager.getInstance().init(this, true);
            }
        }
    }

    public void onAfterLayout() {

    }

    public void loadFiles(List<LocalFileBean> beans) {
        // The overlay fragment is created 600 ms later through the inherited handler. The list is
        // passed on unchanged.
        handler.postDelayed(() -> showThreeFragments(beans), 600);
    }

    private void showThreeFragments(List beans) {
        // Keeping a reference to the created fragment lets onBackPressed close it first.
        threeFragment = ConvertPageFragment.newInstance(getSupportFragmentManager(), R.id.id_fl_three_content, beans);
    }

    /**
     * Example: with isRate false and openNumber stored as 4, openCount becomes 5 and the rate
     * dialog opens. showRateDialog resets openCount to 0 and 0 is committed, so the prompt comes
     * back on the fifth open after that. Opens 1 to 4 only store the incremented count, and commit
     * writes it synchronously.
     */
    public void countOpenAndRate() {
        rated = AppDirectories.getPreferences().getBoolean("isRate", false);
        // 如果没评分过，就每进入app5此弹出评分框
        if (!rated) {
            openCount = AppDirectories.getPreferences().getInt("openNumber", 0);
            openCount++;
            if (openCount >= 5) {
                showRateDialog();
            }
            AppDirectories.getPreferences().edit().putInt("openNumber", openCount).commit();
        }
    }

    public void showRateDialog() {
        openCount = 0;
        // Request code 1537 is what onActivityResult matches to recognise this dialog's reply.
        startActivityForResult(DialogTipActivity.createIntent(MainHomeActivity.this), 1537);
    }

    public void showPastDue(PastDueResponse data) {
        Intent intent = new Intent(this, PastDueRemindActivity.class);
        intent.putExtra("pastDueData", data);
        startActivity(intent);
    }

    public void showSpaceRemind() {
        openActivity(SpaceRemindActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled. A "result" of "ok" opens the store page for this package,
        // and any other value starts a report email.
        if (requestCode == 1537 && resultCode == RESULT_OK) {
            if ("ok".equals(data.getStringExtra("result"))) {
                AppUtils2.openMarket(MainHomeActivity.this, getPackageName(), false);
            } else {
                AppUtils2.sendReportEmail(this);
            }
        }
    }

    /**
     * Back closes the convert overlay first, if there is one, and clears the reference. Otherwise
     * the current tab fragment gets onLoadReset. The activity's default back handling is not
     * invoked, and any exception, including a failed BaseFragment cast, is printed and swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (threeFragment != null) {
                threeFragment.closeFragment();
                threeFragment = null;
            } else {
                ((BaseFragment) fragmentSwitcher.getCurrentFragment()).onLoadReset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleanup happens only when finishing: the switcher is released and nulled, and the file
        // observer started in onCreate is stopped.
        if (isFinishing()) {
            fragmentSwitcher.release();
            fragmentSwitcher = null;
            FileObserverManager.getInstance().stopWatching2();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering from the event bus here stops further event delivery to this activity as
        // it is destroyed.
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // From Lollipop, home and document use dark icons and fit system windows. The user tab
        // drops fitsSystemWindows and uses dark icons for free users and light icons for paid
        // users. Any unknown item id is treated as the user tab.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (item.getItemId()) {
                case R.id.id_menu_home:
                    immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(true).init();//用于背景色白色的
                    fragmentSwitcher.showFragment("HomeFragment");
                    break;
                case R.id.id_menu_document:
                    immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(true).init();
                    fragmentSwitcher.showFragment("DocumentFragment");
                    break;
                case R.id.id_menu_me:
                    if (AppPrefs.isFreeUser()) {
                        immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(false).init();
                    } else {
                        immersionBar.transparentStatusBar().statusBarDarkFont(false).fitsSystemWindows(false).init();//用于背景色有颜色的
                    }
                    fragmentSwitcher.showFragment("UserFragment");
                    break;
                default:
                    if (AppPrefs.isFreeUser()) {
                        immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(false).init();
                    } else {
                        immersionBar.transparentStatusBar().statusBarDarkFont(false).fitsSystemWindows(false).init();
                    }
                    fragmentSwitcher.showFragment("UserFragment");
                    break;
            }
        }

        // On API 19–20 the user tab always gets dark icons, whatever the subscription state. Below
        // KitKat neither switch runs, so no fragment is shown. Returning true marks the item as
        // selected in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switch (item.getItemId()) {
                case R.id.id_menu_home:
                    immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(true).init();//用于背景色白色的
                    fragmentSwitcher.showFragment("HomeFragment");
                    break;
                case R.id.id_menu_document:
                    immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(true).init();
                    fragmentSwitcher.showFragment("DocumentFragment");
                    break;
                case R.id.id_menu_me:
                    immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(false).init();
                    fragmentSwitcher.showFragment("UserFragment");
                    break;
                default:
                    immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(false).init();
                    fragmentSwitcher.showFragment("UserFragment");
                    break;
            }
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Null events and events with an empty tag are ignored.
        if (event == null) {
            return;
        }
        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // update_status only acts when the activity is not finishing, on Lollipop or later, with
        // the user tab selected. It then reapplies the free or paid icon colour.
        if ("update_status".equalsIgnoreCase(tag)) {
            if (!this.isFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    switch (bottomNav.getSelectedItemId()) {
                        case R.id.id_menu_me:
                            if (AppPrefs.isFreeUser()) {
                                immersionBar.transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(false).init();
                            }
                            if (!AppPrefs.isFreeUser()) {
                                immersionBar.transparentStatusBar().statusBarDarkFont(false).fitsSystemWindows(false).init();
                            }
                            break;
                    }
                }
            }
        } else if ("CHOOSE_HOME_TAB".equalsIgnoreCase(tag)) {
            //改变tab到选中项
            int defaultChooseId = (int) event.getEvent();
            if (defaultChooseId == 0) {
                bottomNav.setSelectedItemId(R.id.id_menu_home);
            } else if (1 == defaultChooseId) {
                bottomNav.setSelectedItemId(R.id.id_menu_document);
            } else {
                bottomNav.setSelectedItemId(R.id.id_menu_me);
            }
        } else if ("is_Show_Bottom_TabLayout".equalsIgnoreCase(tag)) {
            //显示隐藏bottomtab
            boolean isShow = (boolean) event.getEvent();
            bottomNav.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else if ("onCheckSelfPermission".equalsIgnoreCase(tag)) {
            // 显示权限的没有获取，需要弹框去提示
            Logger.t("BaseTaskSwitch").d((Object) (getClass().getSimpleName() + "开始执行: " + resumed));
            // The dialog is shown only while the inherited resumed flag is true; otherwise the
            // event is dropped. The payload string is formatted into the permission message.
            if (resumed) {
                Logger.t("BaseTaskSwitch").d((Object) (getClass().getSimpleName() + "已经执行: " + resumed));
                PermissionDialog.show(MainHomeActivity.this.getSupportFragmentManager().beginTransaction(),
                        MainHomeActivity.this.getString(R.string.permission_title), String.format(MainHomeActivity.this.getString(R.string.permission_storage_message_all), (String) event.getEvent()), MainHomeActivity.this.getString(R.string.cancel), MainHomeActivity.this.getString(R.string.permission_setting),
                        new PermissionDialog.PermissionDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Open settings.
                                Intent intent = new Intent();
                                // Opens the system app-details page for this package so the user
                                // can grant the permission there.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the permission dialog closes the main screen.
                                MainHomeActivity.this.finish();
                            }
                        });
            }
        } else {
            // Any other tag is forwarded to the presenter, but only if one exists.
            if (presenter != null) {
                ((MainHomePresenter) presenter).onEvent(event);
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_main_home;
    }
}
