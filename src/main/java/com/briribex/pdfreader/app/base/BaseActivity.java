/*
 * Base activity owning a message handler, one tracked loading dialog and a status-bar helper, all
 * released when the activity finishes. onCreate builds the handler, and ForegroundTracker supplies
 * the bar through setImmersionBar. When finishing, onStop destroys the bar, drops queued messages
 * and removes all fragments; onDestroy then nulls the fields. Every showDialog overload ends in
 * the String version, which stores the dialog for dismissDialog.
 */
package com.briribex.pdfreader.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.gyf.barlibrary.ImmersionBar;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;
import com.orhanobut.logger.Logger;

import java.lang.ref.SoftReference;
import java.util.List;

public class BaseActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {
    /**
     * A later showDialog overwrites this, so dismissDialog closes only the most recent dialog.
     */
    private DialogFragment loadingDialog = null;

    /**
     * Non-null only between onCreate and onDestroy; subclasses receive its messages through
     * setCallback.
     */
    public BaseHandler handler;

    protected boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new BaseHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //-----------GA部分-----------
        //对于 GA 跟踪，添加下面这行
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        //-----------GA部分 end-----------
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStop() {

        //-----展示任务页面是否销毁
        if(this.isFinishing()){
            // Teardown runs only when finishing; a stop caused by another screen on top keeps the
            // handler, bar and fragments for the return.
            Logger.t("activityfinish").d(getClass().getSimpleName() + " : isFinishing! ");

            //状态栏框架销毁处理
            if(immersionBar != null){
                immersionBar.destroy();
            }
            // A null token matches everything, so every pending message and runnable is dropped
            // before it can reach the callback.
            handler.removeCallbacksAndMessages(null);
            clearFragments();
        }

        super.onStop();

        //-----------GA部分-----------
        //对于 GA 跟踪，添加下面这行
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        //-----------GA部分 end-----------
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here handler is null, so nothing may post to it once the activity is destroyed.
        immersionBar = null;

        handler = null;
    }

    /**
     * Stays null for activities that ForegroundTracker skips, hence the null check in onStop.
     */
    protected ImmersionBar immersionBar;

    /**
     * Removes every fragment in one transaction, run at once with commitNow; any exception is
     * printed and swallowed so onStop still completes.
     */
    private void clearFragments() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                ft.remove(fragment);
            }
            ft.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String loadingMsg) {
        // Defaults: iscancelable true, outside touch off.
        showDialog(loadingMsg, true, false);
    }

    // Activity.showDialog(int) is final, so the string-resource form goes by this name.
    public void showLoadingDialog(int loadingMsg) {
        showDialog(getResources().getString(loadingMsg));
    }

    public void showDialog(int loadingMsg, boolean iscancelable, boolean isTouchCancel) {
        showDialog(getString(loadingMsg), iscancelable, isTouchCancel);
    }

    public void showDialog(String loadingMsg, boolean iscancelable, boolean isTouchCancel) {
        try {
            loadingDialog = ConfirmDialogHelper.show(getSupportFragmentManager(), loadingMsg, iscancelable);
            // If getDialog is still null, the outside-touch flag is simply not applied.
            if(loadingDialog.getDialog() != null)
                loadingDialog.getDialog().setCanceledOnTouchOutside(isTouchCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            if (null != loadingDialog) {
                // Allowed even after state is saved; finally clears the field even if dismissal
                // threw, so a repeat call does nothing.
                loadingDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }


    public void openActivity(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        // Only the variants without a bundle add FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    public void openActivityAndFinish(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void openActivityAndFinish(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
        finish();
    }

    public void openActivityForResult(Class<?> pClass, int pRequestCode, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);

        if (pBundle != null) {
            intent.putExtras(pBundle);
        }

        startActivityForResult(intent, pRequestCode);
    }

    public static class BaseHandler extends Handler {
        /**
         * Soft reference, so queued messages do not keep a finished activity from being collected.
         */
        private final SoftReference<BaseActivity> activityRef;

        MessageListener callback;

        public BaseHandler(BaseActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity activity = activityRef.get();
            // Delivered only while the activity is reachable and a callback is set, otherwise
            // dropped; the callback gets just msg.
            if (activity != null && callback != null) {
                callback.onMessage(msg);
            }
        }

        public void setCallback(MessageListener callback) {
            this.callback = callback;
        }
    }

    public void setImmersionBar(ImmersionBar immersionBar) {
        this.immersionBar = immersionBar;
    }
}
