/*
 * Base fragment that loads data lazily, once its view exists and it is visible to the user, and
 * otherwise mirrors BaseActivity's dialog and handler helpers. onViewCreated marks the view
 * prepared, runs initViews and tries loadDataIfVisible, and setUserVisibleHint tries again, so
 * whichever comes last triggers loadData. onDestroyView resets the flags so a new view loads
 * again. onSaveInstanceState stores isHidden, and onCreate replays it as a hide or show
 * transaction after recreation.
 */
package com.briribex.pdfreader.app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;
import com.orhanobut.logger.Logger;

import java.lang.ref.SoftReference;

public class BaseFragment extends com.trello.rxlifecycle2.components.support.RxFragment {
    /**
     * Shown in the child fragment manager, so it belongs to this fragment; onStop dismisses it.
     */
    private DialogFragment loadingDialog = null;

    /**
     * 标志位，View已经初始化完成。
     */
    private boolean isPrepared;

    /**
     * Non-null only between onCreate and onDestroy.
     */
    public FragmentHandler handler;

    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for getContext, which returns this stored value rather than asking the host.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May arrive before the view exists; isPrepared is then false, and loading waits for
        // onViewCreated.
        loadDataIfVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            try {
                // Reads the flag that onSaveInstanceState wrote under the same key; the
                // transaction is committed asynchronously, and a failure is printed and ignored.
                boolean mHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                if (mHidden)
                    ft.hide(this);
                else
                    ft.show(this);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        handler = new FragmentHandler(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 储存，fragment的状态值
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (getView() != null) {
            isPrepared = true;
            // initViews runs before the first loadData, so loaded data can be bound to views that
            // are ready.
            initViews();
            loadDataIfVisible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //-----------GA部分-----------
        //对于 GA 跟踪，添加下面这行
        GoogleAnalytics.getInstance(getContext()).reportActivityStart(getActivity());
        //-----------GA部分 end-----------
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is closed on every stop, not only when the fragment is removed.
        dismissDialog();

        //-----------GA部分-----------
        //对于 GA 跟踪，添加下面这行
        GoogleAnalytics.getInstance(getContext()).reportActivityStop(getActivity());
        //-----------GA部分 end-----------

        if(isRemoving()) {
            Logger.t("fragmentisremoving").d(getClass().getSimpleName() + " : isRemoving01! ");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
        // The next view created will load its data again.
        needsLoad = true;

        if(isRemoving()) {
            Logger.t("fragmentisremoving").d(getClass().getSimpleName() + " : isRemoving02! ");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        //-----展示任务页面是否销毁
        if(isRemoving()) {
            Logger.t("fragmentisremoving").d(getClass().getSimpleName() + " : isRemoving03! ");
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void showDialog(String loadingMsg) {
        showDialog(loadingMsg, true, false);
    }

    public void showDialog(int loadingMsg) {
        showDialog(getResources().getString(loadingMsg));
    }

    public void showDialog(String loadingMsg, boolean iscancelable, boolean isTouchCancel) {
        try {
            loadingDialog = ConfirmDialogHelper.show(getChildFragmentManager(), loadingMsg, iscancelable);
            if(loadingDialog.getDialog() != null)
                loadingDialog.getDialog().setCanceledOnTouchOutside(isTouchCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            if (null != loadingDialog) {
                loadingDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }

    //是否需要加载数据
    private boolean needsLoad = true;

    // 可见且视图已就绪时只加载一次数据
    private void loadDataIfVisible() {
        // Example in a pager: a hint of true before the view exists is skipped; onViewCreated then
        // loads and clears needsLoad; the hint going false and back to true does nothing; once the
        // view is destroyed and rebuilt, it loads again.
        if (getUserVisibleHint() && isPrepared && needsLoad) {
            Logger.t(getClass().getSimpleName()).d("------加载数据------");
            loadData();
            // Cleared only after loadData returns, so if loadData throws, the next attempt
            // retries.
            needsLoad = false;
        }
    }

    public void onLoadReset(){

    }

    /**
     * Called at most once per view, by loadDataIfVisible.
     */
    protected void loadData(){

    }

    /**
     * Called from onViewCreated before the first load attempt.
     */
    protected void initViews(){

    }

    public static class FragmentHandler extends Handler {
        /**
         * Soft reference, so queued messages do not hold the fragment.
         */
        private final SoftReference<BaseFragment> activityRef;

        MessageListener callback;

        public FragmentHandler(BaseFragment fragment) {
            activityRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseFragment fragment = activityRef.get();
            // Forwarded only while the fragment is reachable and a callback is set; otherwise
            // dropped.
            if (fragment != null && callback != null) {
                callback.onMessage(msg);
            }
        }

        public void setCallback(MessageListener callback) {
            this.callback = callback;
        }
    }
}
