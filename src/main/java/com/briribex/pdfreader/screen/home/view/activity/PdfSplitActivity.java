/*
 * Shows the PDF split history on the layout shared with the format-convert screen. Loading the
 * list belongs to PdfSplitPresenter. Pull-to-refresh calls its loadSplitList. The activity offers
 * setRefreshing and setAdapter so outside code can drive the spinner and supply the list's
 * adapter. The bottom button opens ChooseFilesActivity for a new split.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.screen.home.presenter2.PdfSplitPresenter;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;

/**
 * Split history: a header row, then one row per PdfSplitInfo of the signed-in member. The bottom
 * button starts a new split through ChooseFilesActivity ("TYPE" = "pdf_split").
 */
public class PdfSplitActivity extends MvpActivity<PdfSplitPresenter> {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected PdfSplitPresenter createPresenter() {
        return new PdfSplitPresenter();
    }

    @Override
    public int getLayoutId() {
        // Android 8.0 throws if a translucent activity requests a fixed orientation, so the
        // portrait lock is skipped on that version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_format_convert_layout;
    }

    @Override
    public void initView() {
        ImageView backView = findViewById(R.id.id_cus_toolbar_back);
        backView.setOnClickListener(v -> finish());
        TextView titleView = findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.model_split_guide_title_tv);
        findViewById(R.id.id_cus_toolbar_right_tv).setVisibility(View.GONE);
        // The shared layout's subscribe icon has no role on the split list.
        findViewById(R.id.ic_ocr_member_subscribe).setVisibility(View.GONE);

        TextView splitButton = findViewById(R.id.id_fc_btn);
        splitButton.setText(R.string.screens_split_new);
        splitButton.setOnClickListener(this::onSplitClick);

        recyclerView = findViewById(R.id.id_fc_recycler);
        refreshLayout = findViewById(R.id.id_fc_refresh);
        // Refresh is handed to the presenter. Nothing in this class loads the list itself.
        refreshLayout.setOnRefreshListener(() -> getPresenter().loadSplitList());
    }

    private void onSplitClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "pdf_split");
        openActivity(ChooseFilesActivity.class, bundle);
    }

    /**
     * Lets code outside the activity show or hide the pull-to-refresh spinner.
     */
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Uses recyclerView from initView, so it must be called after initView has run. Each call also
     * installs a new LinearLayoutManager.
     */
    public void setAdapter(ActivityItemBinder adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
