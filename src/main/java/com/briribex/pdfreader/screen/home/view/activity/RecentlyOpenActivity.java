package com.briribex.pdfreader.screen.home.view.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.screen.home.contract.HomeContract;
import com.briribex.pdfreader.screen.home.presenter2.RecentFilesPresenter;
import com.briribex.pdfreader.screen.home.view.adapter.RecentFilesAdapter;

/**
 * Full list of recently opened files ("more" on the home card). A long press or "Manage" enters
 * selection mode: the toolbar button then selects or deselects all, and the bottom button removes
 * the checked files from the recent list.
 */
public class RecentlyOpenActivity extends MvpActivity<RecentFilesPresenter> implements HomeContract.HomeView {
    private TextView rightView;
    private ListView listView;
    private TextView emptyView;
    private View bottomBar;
    private boolean editMode;
    private boolean allSelected;

    @Override
    protected RecentFilesPresenter createPresenter() {
        return new RecentFilesPresenter();
    }

    @Override
    public int getLayoutId() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_recently_open;
    }

    @Override
    public void initView() {
        findViewById(R.id.id_cus_toolbar_back).setOnClickListener(v -> onBackPressed());
        TextView titleView = findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.screens_recent_title);
        rightView = findViewById(R.id.id_cus_toolbar_right_tv);
        rightView.setOnClickListener(this::onRightClick);
        listView = findViewById(R.id.id_recent_list);
        emptyView = findViewById(R.id.id_recent_empty);
        bottomBar = findViewById(R.id.id_recent_bottom_bar);
        findViewById(R.id.id_recent_delete).setOnClickListener(v -> getPresenter().showDeleteDialog());
    }

    private void onRightClick(View view) {
        if (editMode) {
            allSelected = !allSelected;
            getPresenter().selectAll(allSelected);
        } else {
            getPresenter().showLoading();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A file opened from this list moves to the top of the recent list.
        if (!editMode) {
            getPresenter().refreshRecentAdapter();
        }
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            getPresenter().exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void addItem(RecentFilesAdapter recentFilesAdapter) {
        listView.setAdapter(recentFilesAdapter);
    }

    /**
     * The presenter's second adapter feeds a search list; this screen has no search box, so it is
     * not shown.
     */
    @Override
    public void removeItem(RecentFilesAdapter recentFilesAdapter) {
    }

    /**
     * The search keyword: always empty, as this screen has no search box.
     */
    @Override
    public String clearFragments() {
        return "";
    }

    @Override
    public void setTitle2(String path) {
        rightView.setText(path);
    }

    /**
     * Shows or hides the selection bar; shown means selection mode is on.
     */
    @Override
    public void setLoadingVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            setEditMode(true);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        rightView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            rightView.setText(allSelected ? R.string.select_all_not : R.string.select_all);
        } else {
            allSelected = false;
            rightView.setText(R.string.menu_manage);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Puts the screen in its initial state: normal mode, selection bar hidden.
     */
    @Override
    public void finishView() {
        setLoadingVisible(false);
        setEditMode(false);
    }
}
