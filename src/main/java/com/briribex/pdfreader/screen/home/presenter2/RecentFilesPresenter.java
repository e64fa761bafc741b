/*
 * Drives the recent-files list on the home screen, together with its select and delete mode. One
 * CheckedState list, items, backs two RecentFilesAdapter instances: recentAdapter is added to the
 * view, and selectAdapter is filtered by search text. The adapter listener enters select mode
 * through showLoading, which shows the loading bar and the checkboxes. selectAll flips every
 * shared entry, and a confirmed delete removes checked entries from the DAO and from items, then
 * posts a "refresh_recent" event. detachView nulls both adapters, so the null-guarded methods do
 * nothing after detach.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.screen.home.contract.HomeContract;
import com.briribex.pdfreader.screen.home.presenter.CheckedState;
import com.briribex.pdfreader.screen.home.view.adapter.RecentFilesAdapter;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.ArrayList;
import java.util.List;

public class RecentFilesPresenter extends BasePresenter<HomeContract.HomeView> {

    private RecentFilesAdapter recentAdapter; //首页adapter
    private RecentFilesAdapter selectAdapter;

    /**
     * Shared by both adapters, so checking or removing an entry shows in each; null until initData
     * runs.
     */
    private ArrayList<CheckedState> items = null;

    @Override
    public void initData() {
        items = new ArrayList<CheckedState>();// 存放最近文件

        getView().finishView();
        setupAdapters();// 数据适配器
    }

    public void setupAdapters() {
        if (!isViewAttached()) {
            return;
        }

        recentAdapter = new RecentFilesAdapter(mContext, items, this);// 首页
        // Triggering the adapter's listener enters select mode through showLoading.
        recentAdapter.setListener(() -> startLoading());
        getView().addItem(recentAdapter);

        selectAdapter = new RecentFilesAdapter(mContext, items, this);
        // Built over the same items list, but handed to removeItem rather than addItem.
        getView().removeItem(selectAdapter);
    }

    private void startLoading() {
        showLoading();
    }

    public void resetSearchAdapter() {
        if (!isViewAttached() || selectAdapter == null) {
            return;
        }

        selectAdapter.notifyDataSetChanged();
        selectAdapter.search("");
    }

    public void refreshRecentAdapter() {
        if (!isViewAttached() || recentAdapter == null) {
            return;
        }

        recentAdapter.notifyDataSetChanged();// 重置adapter
    }

    /**
     * 更新筛选
     */
    public void updateFilter() {
        if (!isViewAttached() || selectAdapter == null) {
            return;
        }
        // Whatever clearFragments returns is used as the search query for the filtered adapter.
        selectAdapter.search(getView().clearFragments());// 搜索筛选
    }

    public void selectAll(boolean selectAll) {
        if (!isViewAttached() || recentAdapter == null) {
            return;
        }

        // The title shows the opposite action: after selecting all it offers the "select_all_not"
        // text, and after clearing it offers "select_all".
        getView().setTitle2(selectAll ? getView().getActivity().getString(R.string.select_all_not) : getView().getActivity().getString(R.string.select_all));
        // Local alias of the shared list, so setChecked changes what both adapters display.
        ArrayList<CheckedState> items = this.items;// 最近浏览、搜索、阅读文件数据
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(selectAll);
        }

        recentAdapter.notifyDataSetChanged();
    }

    public void exitSelectMode() {
        if (!isViewAttached() || recentAdapter == null) {
            return;
        }

        getView().setLoadingVisible(false);
        // Clears every check and resets the title before edit and selection mode are turned off.
        selectAll(false);

        getView().setEditMode(false);
        recentAdapter.setSelectionMode(false);
    }

    public void startDeleteSelected() {
        if (!isViewAttached()) {
            return;
        }

        // Checks every entry before asking, so confirming the dialog removes the whole recent
        // list.
        selectAll(true);
        showDeleteDialog();
    }

    /**
     * 弹出删除确认框
     */
    public void showDeleteDialog() {
        if (!isViewAttached()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.delete_recently)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                .setPositiveButton(R.string.ok, (dialog, which) -> deleteSelectedFiles(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();// 取消
    }

    /**
     * 删除确认框
     */
    private void deleteSelectedFiles(DialogInterface dialog, int which) {
        try {
            // Entries in items are matched to DAO rows by index, so both lists must share one
            // order and length.
            List<FileItem> list = RecentAndScanDao.getInstance().getRecentFiles();
            ArrayList<CheckedState> items = this.items;
            // Walking from the end keeps lower indexes valid after a removal; with entries 0 and 2
            // checked, 2 goes first and 0 still points at the same entry.
            for (int i = items.size() - 1; i >= 0; --i) {
                if (items.get(i).getChecked()) {
                    String pathStr = list.get(i).getFile().getAbsolutePath();
                    RecentAndScanDao.getInstance().deleteRecent(pathStr);// 数据源中删除
                    this.items.remove(i);// 删除列表中索引文件
                }
            }
            recentAdapter.notifyDataSetChanged();// 刷新适配器
            EventBusHelper.getInstance().post(new MessageEvent<>("refresh_recent", true));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示|隐藏 空提示框
     */
    public void showProgress(boolean show) {
        if (!isViewAttached()) {
            return;
        }
        getView().setEmptyVisible(show);// 空提示框
    }

    /**
     * 显示视图
     */
    public void showLoading() {
        if (!isViewAttached()) {
            return;
        }
        getView().setLoadingVisible(true);
        // Besides showing the loading bar, this turns on selection mode so the checkboxes appear.
        recentAdapter.setSelectionMode(true);// 复选框显示
    }

    public void hideLoading() {
        if (!isViewAttached()) {
            return;
        }
        getView().setLoadingVisible(false);
    }

    @Override
    public void detachView() {
        super.detachView();

        // Nulling the adapters makes later calls hit the early returns in the guarded methods.
        recentAdapter = null;
        selectAdapter = null;
    }

}
