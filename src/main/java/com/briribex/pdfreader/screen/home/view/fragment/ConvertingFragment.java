/*
 * Shows the list of convert or OCR tasks that are still in progress, and lets the user start a new
 * one. The host activity sets the mode in onAttach, and ocrMode then picks the empty-state texts
 * and what the add button launches. Pull-to-refresh calls loadMore, which asks the
 * ProcessingConvertPresenter for tasks, and task events from the event bus go to the same
 * presenter. Results come back through refreshData, which toggles the empty layout and feeds
 * ConvertTaskAdapter. Bus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.screen.home.contract.HomeShareView;
import com.briribex.pdfreader.screen.home.presenter2.ProcessingConvertPresenter;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConvertOrOcrTaskActivity;
import com.briribex.pdfreader.screen.home.view.activity.OCRCameraActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ConvertTaskAdapter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.floatbutton.FloatingActionButton;
import com.briribex.pdfreader.widget.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.briribex.pdfreader.widget.recyclerview.adapter.AnimationAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertingFragment extends MvpFragment implements HomeShareView {

    private RelativeLayout emptyLayout;
    private TextView tipsText, contentText;
    private PullLoadMoreRecyclerView recyclerView;
    private FloatingActionButton addButton;
    private ConvertTaskAdapter adapter;
    /**
     * Stays false unless the host is a ConvertOrOcrTaskActivity that reports an OCR task. It is
     * read by showEmpty, onAddClicked and isOcrMode.
     */
    private boolean ocrMode = false;

    /**
     * Delegates to newPresenter so a subclass can supply its own presenter. loadMore and
     * onMessageEvent cast the result to ProcessingConvertPresenter, so an override must return
     * that type or a subtype.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves ocrMode at false, so the fragment behaves in convert mode.
        if(activity instanceof ConvertOrOcrTaskActivity){
            ocrMode = ((ConvertOrOcrTaskActivity)activity).isOcrTask();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // This registration lasts until onDestroy, so task events still reach onMessageEvent,
        // which only touches the presenter, while the view is gone.
        EventBusHelper.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    protected ProcessingConvertPresenter newPresenter() {
        return new ProcessingConvertPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on options-menu callbacks for this fragment once its view exists.
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_converting;
    }

    @Override
    public void initView() {
        recyclerView = (PullLoadMoreRecyclerView) getView().findViewById(R.id.rcv_converting);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // A fixed size tells the RecyclerView that adapter changes don't alter its own dimensions,
        // so it can skip measuring itself again.
        recyclerView.getRecyclerView().setHasFixedSize(true);

        addButton = (FloatingActionButton) getView().findViewById(R.id.convert_add_floatAction_btn);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.rl_converting_empty);
        tipsText = (TextView) getView().findViewById(R.id.id_convert_ocr_tips_01);
        contentText = (TextView) getView().findViewById(R.id.tv_converting);
        addButton.setOnClickListener(this::onAddClicked);
        // Only the pull-down refresh is wired, to loadMore. onLoadMore is left empty, so reaching
        // the end of the list fetches nothing more.
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * In convert mode this opens file selection directly. In OCR mode it opens the camera screen
     * only when the device has a camera and the CAMERA permission check passes; with no camera it
     * shows a tip. An IndexOutOfBoundsException from the camera lookup is only printed.
     */
    private void onAddClicked(View view) {
        /**
         * 判断相机是否可用
         */
        if (!ocrMode) {
            startActivity(new Intent(getActivity(), ChooseFilesActivity.class));
        } else {
            try {
                if (com.otaliastudios.cameraview.CameraUtils.hasCameras(getContext())) {
                    boolean permissionOk = PermissionChecker.getInstance().checkPermission(getContext(), Manifest.permission.CAMERA);
                    if (permissionOk) {
                        // 是否启动相机
                        Intent intent = new Intent(getActivity(), OCRCameraActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showToast(getContext(), getString(R.string.ocr_camera_tips));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // Finishing is posted, so it runs after this click handler returns. It happens on every
        // path, so the host activity closes even when no camera screen was opened.
        handler.postDelayed(this::finishActivity, 0);
    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * Requests processing tasks with argument 1, and the results arrive through refreshData.
     * Without a presenter the refresh indicator is stopped at once so it doesn't keep spinning.
     */
    public void loadMore() {
        if (presenter != null) {
            ((ProcessingConvertPresenter) presenter).loadProcessingTasks(1);
        } else {
            stopRefreshing();
        }
    }

    /**
     * recyclerView is null until initView runs, so this method and stopRefreshing do nothing
     * before then.
     */
    public void showRefreshing() {
        if (recyclerView != null) {
            recyclerView.setRefreshing(true);
        }
    }

    public void stopRefreshing() {
        if (recyclerView != null) {
            recyclerView.stopLoading();
        }
    }

    /**
     * The texts are replaced only when showing the layout. Hiding just collapses it and keeps the
     * last texts.
     */
    public void showEmpty(boolean show) {
        if (show) {
            if (ocrMode) {
                tipsText.setText(R.string.null_ocr_ing);
                contentText.setText(R.string.null_ocr_ing_content);
            } else {
                tipsText.setText(R.string.null_convert_ing);
                contentText.setText(R.string.null_convert_ing_content);
            }
        }
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Synchronized, so two calls can't both see adapter as null and build two adapters. The list
     * must be non-null because size() is called on it directly. An empty list is still passed to
     * an existing adapter. The adapter is built once, on the first non-empty list, and wrapped in
     * an AnimationAdapter: rows animate only on first appearance, for 1000 ms, with an overshoot
     * tension of 0.5.
     */
    public synchronized void refreshData(List<ConvertTaskBean> converted) {
        if (converted.size() == 0) {
            showEmpty(true);
            if (adapter != null) {
                adapter.updateTasks(1, converted);
            }
            com.orhanobut.logger.Logger.t("data_error").d((Object) "onRefreshData  数据为null");
        } else {
            showEmpty(false);
            if (adapter == null) {
                adapter = new ConvertTaskAdapter(getActivity(), 1, converted);
                AnimationAdapter animationAdapter = new AnimationAdapter(adapter);
                animationAdapter.setFirstOnly(true);
                animationAdapter.setDuration(1000);
                animationAdapter.setInterpolator(new OvershootInterpolator(0.5F));
                recyclerView.getRecyclerView().setAdapter(animationAdapter);
                com.orhanobut.logger.Logger.t("data_error").d((Object) " init onRefreshData  刷新数据");
            } else {
                adapter.updateTasks(1, converted);
                com.orhanobut.logger.Logger.t("data_error").d((Object) "onRefreshData 刷新数据");
            }
        }
    }

    public boolean isOcrMode() {
        return ocrMode;
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events with a missing or empty tag are dropped; the presenter decides what the others
        // mean.
        if (event != null && !TextUtils.isEmpty(event.getTag())) {
            if (presenter != null) {
                ((ProcessingConvertPresenter) presenter).onTaskEvent(event);
            }
        }
    }
}
