/*
 * Shows the format-conversion list screen: a toolbar with back and a right-hand text action, a
 * swipe-to-refresh RecyclerView, a convert button and a subscribe prompt that only free users see.
 * createPresenter builds a FormatConvertPresenter, and pull-to-refresh asks it to loadFormats. The
 * presenter is expected to call back into setAdapter and setRefreshing, which use recyclerView and
 * refreshLayout, so initView must have run before those callbacks arrive. The buttons only open
 * other activities.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.presenter2.FormatConvertPresenter;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

/**
 * 转换格式的列表详情页
 */

public class FormatConvertActivity extends MvpActivity {
    private ImageView backView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView convertButton;
    private TextView ocrSubscribeView;
    private TextView rightTextView;

    @Override
    protected BasePresenter createPresenter() {
        // createPresenter delegates to clearFragments, which returns a new FormatConvertPresenter,
        // so a subclass can override clearFragments to supply a different presenter.
        return clearFragments();
    }

    @Override
    public int getLayoutId() {

        // Portrait is locked on every API level except 26 (O), where the requested orientation is
        // left alone. This is a side effect of the layout lookup, not of onCreate.
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_format_convert_layout;
    }

    @Override
    public void initView() {
        backView = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        backView.setOnClickListener(this::onBackClick);
        titleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.convert_fail_Converter);
        rightTextView = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
        rightTextView.setText(R.string.convert_tips04);
        rightTextView.setOnClickListener(this::onRightClick);
        recyclerView = (RecyclerView) findViewById(R.id.id_fc_recycler);
        convertButton = (TextView) findViewById(R.id.id_fc_btn);
        ocrSubscribeView = (TextView) findViewById(R.id.ic_ocr_member_subscribe);
        // Free-user state decides the subscribe view's visibility. The next three lines read that
        // visibility back instead of calling isFreeUser again, so padding, text colour and
        // background all follow the same value.
        ocrSubscribeView.setVisibility(AppPrefs.isFreeUser() ? View.VISIBLE : View.GONE);
        // Bottom padding keeps the last rows clear of the bottom controls: 134dp when the
        // subscribe view is shown and 76dp when only the convert button is.
        recyclerView.setPadding(0, 0, 0, ocrSubscribeView.getVisibility() == View.VISIBLE ? ScreenUtils.dp2px(this, 134.0f) : ScreenUtils.dp2px(this, 76.0f));
        convertButton.setTextColor(ocrSubscribeView.getVisibility() == View.VISIBLE ? getResources().getColor(R.color.primary_second_color) : getResources().getColor(R.color.primary_color));
        convertButton.setBackgroundResource(ocrSubscribeView.getVisibility() == View.VISIBLE ? R.drawable.ocr_camera_tv_bg : R.drawable.convert_guide_bg);
        convertButton.setOnClickListener(this::onConvertClick);
        ocrSubscribeView.setOnClickListener(this::onSubscribeClick);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_fc_refresh);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark);
        // The spinner's end offset is 48dp converted to pixels with the current display density,
        // so at density 3 it is 144px.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
                        .getDisplayMetrics()));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRightClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("jump_second",false);
        openActivity(ConvertOrOcrTaskActivity.class,bundle);
    }

    private void onConvertClick(View view) {
        openActivity(ChooseFilesActivity.class);
    }

    private void onSubscribeClick(View view) {
        openActivity(AgentWebActivity.class);
    }

    /**
     * The cast relies on createPresenter having returned a FormatConvertPresenter, which
     * clearFragments does unless a subclass returns another type.
     */
    private void onRefresh() {
        ((FormatConvertPresenter) getPresenter()).loadFormats();
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    protected FormatConvertPresenter clearFragments() {
        return new FormatConvertPresenter();
    }

    /**
     * Each call sets a new LinearLayoutManager and a new adapter, so a second call replaces the
     * list instead of adding to it.
     */
    public void setAdapter(ActivityItemBinder adapter) {
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }
}
