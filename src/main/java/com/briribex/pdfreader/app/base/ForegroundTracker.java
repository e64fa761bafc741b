/*
 * Single application-wide lifecycle listener, created and registered by register. On creation it
 * records the activity in ActivityStack and, unless the activity is one of the listed screens,
 * applies a default status-bar style and hands the bar to BaseActivity. On destruction it removes
 * the activity from ActivityStack and destroys the bar for activities that are not BaseActivity.
 * Starts and stops of every activity except FirstActivity move activityCount, and the
 * ForegroundListener hears onForeground when the count leaves zero and onBackground when it
 * returns to zero.
 */
package com.briribex.pdfreader.app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.belvolix.pdfreader.R;
import com.gyf.barlibrary.ImmersionBar;
import com.briribex.pdfreader.screen.activity.FirstActivity;
import com.briribex.pdfreader.screen.activity.PastDueRemindActivity;
import com.briribex.pdfreader.screen.activity.scan.PictureBrowseMoreActivity;
import com.briribex.pdfreader.screen.activity.scan.ScanMenuActivity;
import com.briribex.pdfreader.screen.activity.scan.SetPageSizeActivity;
import com.briribex.pdfreader.screen.activity.scan.ShareActivity;
import com.briribex.pdfreader.screen.dialog.DialogAddBookmarkActivity;
import com.briribex.pdfreader.screen.dialog.DialogDeleteFileActivity;
import com.briribex.pdfreader.screen.dialog.DialogLogoutActivity;
import com.briribex.pdfreader.screen.dialog.DialogReceiptToCloudActivity;
import com.briribex.pdfreader.screen.dialog.DialogRenameActivity;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;
import com.briribex.pdfreader.screen.dialog.DialogUnzipFileActivity;
import com.briribex.pdfreader.screen.dialog.DialogZipFileActivity;
import com.briribex.pdfreader.screen.home.view.activity.CloudRechargeActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConverterActivity;
import com.briribex.pdfreader.screen.home.view.activity.FeedBackApiActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.activity.PayExclusiveDialogActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfButtonActivity;
import com.briribex.pdfreader.screen.home.view.activity.TickerRechargeActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.orhanobut.logger.Logger;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks{
    /**
     * Created on the first register call; later calls return it without registering a second time.
     */
    private static ForegroundTracker instance;
    /**
     * Until set, transitions still move activityCount but notify nobody.
     */
    private ForegroundListener listener;

    /**
     * Started but not yet stopped activities, with FirstActivity excluded.
     */
    public int activityCount = 0;

    public interface ForegroundListener{
        void onForeground();
        void onBackground();
    }

    public static ForegroundTracker register(Application application) {
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }


    public static void unregister(Application application) {
        if(instance != null)
        application.unregisterActivityLifecycleCallbacks(instance);
    }

    /**
     * Private, so the only instance is the one register makes.
     */
    private ForegroundTracker(){}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every activity is recorded before any early return below.
        ActivityStack.getInstance().pushActivity(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Listed screens return here with no default bar, so a BaseActivity among them keeps a
            // null immersionBar unless it sets one itself.
            if (activity instanceof TickerRechargeActivity
                    || activity instanceof CloudRechargeActivity
                    || activity instanceof FirstActivity
                    || activity instanceof DialogTipActivity
                    || activity instanceof DialogUnzipFileActivity
                    || activity instanceof DialogReceiptToCloudActivity
                    || activity instanceof ScanMenuActivity
                    || activity instanceof PictureBrowseMoreActivity
                    || activity instanceof SetPageSizeActivity
                    || activity instanceof ShareActivity
                    || activity instanceof DialogLogoutActivity
                    || activity instanceof DialogRenameActivity
                    || activity instanceof PayExclusiveDialogActivity
                    || activity instanceof DialogDeleteFileActivity
                    || activity instanceof DialogZipFileActivity
                    || activity instanceof PdfButtonActivity
                    || activity instanceof FeedBackApiActivity
                    || activity instanceof ConverterActivity
                    || activity instanceof DialogAddBookmarkActivity
                    || activity instanceof PastDueRemindActivity
                    || activity instanceof ProReaderActivity
                    || activity instanceof MainHomeActivity){

                //部分页面的沉静式状态栏框架处理省略

                return;
            }

            //沉浸式状态栏基础实现
            ImmersionBar immersionBar = null;
            // API 19 and 20: transparent status bar with dark icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                immersionBar =ImmersionBar.with(activity)
                        .fitsSystemWindows(true)
                        .transparentStatusBar().statusBarDarkFont(true);
                immersionBar.init();
            }
            //android 5.0 及以上沉浸式状态栏基础处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // API 21 and above: solid status-bar colour from resources with dark icons; one of
                // these two branches always runs here, so immersionBar is set.
                immersionBar =ImmersionBar.with(activity)
                        .statusBarColor(R.color.primary_status_bar_color)
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(true);
                immersionBar.init();
            }


            // Stored so BaseActivity.onStop destroys it on finish; other activities are handled in
            // onActivityDestroyed.
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity)activity;
                baseActivity.setImmersionBar(immersionBar);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // FirstActivity never affects the count or the listener, on start or stop.
        if(activity instanceof FirstActivity){
            return;
        }

        // The post-increment compares the old value: at 0 the test passes, onForeground fires and
        // the count becomes 1; at 1 it just becomes 2.
        if (activityCount++ == 0 && listener != null) {
            listener.onForeground();
        }

        Logger.t("BaseTaskSwitch").d(activity.getClass().getSimpleName() + ":前台已有 " + activityCount + " 个页面");
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(activity instanceof FirstActivity){
            return;
        }

        // Example: at 2 the count drops to 1 with no call; at 1 it drops to 0 and onBackground
        // fires; at 0 the short-circuit skips the decrement and onBackground fires again.
        if ((activityCount == 0 || --activityCount == 0) && listener != null) {
            listener.onBackground();
        }
        if(activityCount < 0){
            activityCount = 0;
        }

        Logger.t("BaseTaskSwitch").d(activity.getClass().getSimpleName() + ":后台已有 " + activityCount + " 个页面");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Matches the push in onActivityCreated.
        ActivityStack.getInstance().removeActivity(activity);

        //非基类的Activity状态栏框架无法自动销毁，此处做销毁处理
        if(!(activity instanceof BaseActivity)){
            // BaseActivity destroys its own bar in onStop, so only other activities need it here.
            ImmersionBar.with(activity).destroy();
        }
    }

    /**
     * Holds a single listener; a new call replaces the old one, and null stops notifications.
     */
    public void setForegroundListener(ForegroundListener listener){
        this.listener = listener;
    }
}
