/*
 * Shows the files of one folder with a breadcrumb bar, sort, filter and select-all controls, and
 * pull to refresh. The work is delegated to ChooseFilesPresenter, which calls back through the
 * HomeFolderView methods such as showFiles, setPath, setEmptyVisible and the icon setters. setPath
 * rebuilds currentPath and the breadcrumb views. onLoadReset relies on that value to go up one
 * folder, or it closes the activity at the top level. The fragment is registered with the event
 * bus from onCreate to onDestroy and passes each tagged event to the presenter.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.callback.ValueListener;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.contract.HomeFolderView;
import com.briribex.pdfreader.screen.home.presenter2.ChooseFilesPresenter;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.TaskManagementActivity;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.recyclerview.adapter.AnimationAdapter;
import com.briribex.pdfreader.widget.recyclerview.b.ScaleItemAnimator;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 添加文档
 *
 */

public class HomeDocumentsFragment extends MvpFragment<ChooseFilesPresenter> implements HomeFolderView {

    // Toolbar menuItem
    private LinearLayout menuAll; //父容器
    private TextView sortText; //排序
    private TextView filterText;//过滤
    private TextView selectText;//选中
    private HorizontalScrollView pathScroll;//水平滚动
    private LinearLayout pathContainer;//路径容器
    private SwipeRefreshLayout refreshLayout;//下拉刷新
    private RecyclerView fileRecycler;//文件列表
    public ViewStub emptyViewStub;
    /**
     * The absolute folder path with a trailing "/". setPath rebuilds it, and onLoadReset reads it.
     */
    private String currentPath;//文件当前路径
    /**
     * Reused by both setSortIcon and setFilterIcon to hold the icon just loaded.
     */
    private Drawable iconDrawable;

    /**
     * Mirrors the select-all toggle. Breadcrumb navigation and going up a level reset it to false.
     */
    private boolean selectMode = false;

    /**
     * Set only when attached to ChooseFilesActivity, so getHostActivity returns null under any
     * other host.
     */
    private Activity hostActivity;


    @Override
    protected ChooseFilesPresenter loadDataIfVisible() {
        // Each call builds a new presenter through newPresenter.
        return newPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires ChooseFilesActivity to implement ValueListener<List<LocalFileBean>>.
        if (activity instanceof ChooseFilesActivity) {
            hostActivity = activity;
            listCallback = (ValueListener<List<LocalFileBean>>) activity;
        }
    }

    public static HomeDocumentsFragment newInstance() {
        HomeDocumentsFragment fragment = new HomeDocumentsFragment();
        return fragment;
    }

    protected ChooseFilesPresenter newPresenter() {
        return new ChooseFilesPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by unregister in onDestroy, so events reach onMessageEvent
        // only while the fragment exists.
        EventBusHelper.getInstance().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void initView() {

        menuAll = (LinearLayout) getView().findViewById(R.id.choose_17Pdf_ll_pdf_file_menu_all);
        sortText = (TextView) getView().findViewById(R.id.choose_17Pdf_tv_pdf_sort);
        filterText = (TextView) getView().findViewById(R.id.choose_17Pdf_tv_pdf_filter);
        selectText = (TextView) getView().findViewById(R.id.choose_17Pdf_tv_pdf_select);
        pathScroll = (HorizontalScrollView) getView().findViewById(R.id.id_layout_path_enter_hz);
        pathContainer = (LinearLayout) getView().findViewById(R.id.id_layout_path_enter_ll);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.id_layout_swiperefreshlayout);
        fileRecycler = (RecyclerView) getView().findViewById(R.id.id_layout_recyclerview);
        emptyViewStub = (ViewStub) getView().findViewById(R.id.document_path_null_viewstub);

        sortText.setOnClickListener(this::onSortClick);
        filterText.setOnClickListener(this::onFilterClick);
        selectText.setOnClickListener(this::onSelectClick);

        //拼接PDF和PDF分割过来的隐藏全选和过滤
        if (ChooseFilesActivity.chooseType.equals("pdf_merge") || ChooseFilesActivity.chooseType.equals("pdf_split")) {
            selectText.setVisibility(View.INVISIBLE);
            filterText.setVisibility(View.INVISIBLE);
        } else {
            selectText.setVisibility(View.VISIBLE);
            filterText.setVisibility(View.VISIBLE);
        }
        //为RecyclerView固定大小
        //如果设置为真，则Adapter更改内容将不会更改RecyclerView本身的布局。 此通常支持更平滑的动画。
        fileRecycler.setHasFixedSize(true);

        // A pull to refresh re-applies the current filter rather than starting a separate reload.
        refreshLayout.setOnRefreshListener(this::refreshData);
        fileRecycler.setItemAnimator(new ScaleItemAnimator());

        // The refresh spinner ends 48dp down, converted to pixels for the current screen density.
        refreshLayout.setProgressViewOffset(false, 0, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
    }

    private void onSortClick(View view) {
        presenter.showSortPopup();
    }

    private void onFilterClick(View view) {
        presenter.showFiltratePopup();
    }

    private void onSelectClick(View view) {
        selectMode = !selectMode;
        // Each tap flips the mode and tells the presenter to select or clear all.
        presenter.selectAll(selectMode);
    }

    private void refreshData() {
        if (presenter != null) {
            presenter.applyFilter();
        }
    }

    /**
     * 设置排序状态的Icon
     */

    public void setSortIcon(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType) {
        // The plain icon appears only for date descending. Any other sort field or direction shows
        // the highlighted icon, so the user can see a non-default sort is active.
        if (SortPopupWindowControler.SortBy.DATE.equals(sortBy) && SortPopupWindowControler.SortType.DESCENDING == sortType) {
            iconDrawable = getResources().getDrawable(R.drawable.files_btn_paixu);
        } else {
            iconDrawable = getResources().getDrawable(R.drawable.files_icon_paixu_selected);
        }
        // setCompoundDrawables draws nothing without bounds, so the drawable's own size is set
        // first.
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        sortText.setCompoundDrawables(iconDrawable, null, null, null);
    }

    @Override
    public void showLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose17_pdf;
    }

    public ValueListener<List<LocalFileBean>> listCallback;

    @Override
    public void showFiles(List<LocalFileBean> files) {
        // Wraps the presenter's adapter again on each call, and animates only the first appearance
        // of each item over 1000 ms with a slight overshoot.
        AnimationAdapter adapter = new AnimationAdapter(presenter.getAdapter());
        adapter.setFirstOnly(true);
        adapter.setDuration(1000);
        adapter.setInterpolator(new OvershootInterpolator(.5f));
        fileRecycler.setAdapter(adapter);
    }
    public SpaceItemDecoration itemDecoration;

    @Override
    public void setupLayoutManager(int spanCount) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // Removes the previous decoration first, so repeated calls do not stack spacing.
        if (itemDecoration != null) {
            fileRecycler.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SpaceItemDecoration(0, 0, ScreenUtils.dp2px(getContext(), 3),
                ScreenUtils.dp2px(getContext(), 3));
        fileRecycler.addItemDecoration(itemDecoration);
        fileRecycler.setLayoutManager(layoutManager);
    }

    @Override
    public Activity getHostActivity() {
        return hostActivity;
    }


    @Override
    public void setPath(String path) {
        // Builds one breadcrumb per path segment, relative to the app directory A. For the input
        // "/", A or A + "/", the result is a single root crumb labelled with the document string
        // and currentPath A + "/". For A + "/x/y", the code removes A, splits "/x/y" into "", "x"
        // and "y", and builds crumbs whose paths are A/, A/x/ and A/x/y/.
        pathContainer.removeAllViews();
        currentPath = StoragePaths.getAppDirectory();
        String[] paths;
        if ("/".equalsIgnoreCase(path)
                || path.equalsIgnoreCase(currentPath)
                || path.equalsIgnoreCase(currentPath + "/")) {
            paths = new String[]{""};
        } else {
            path = path.replace(currentPath, "");
            paths = path.split("/");
        }
        for (int i = 0, len = paths.length; i < len; i++) {
            String name = paths[i];
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_folder_path_item, null);
            TextView nameTv = (TextView) view.findViewById(R.id.name);
            if (TextUtils.isEmpty(name) && i == 0) {
                currentPath += "/";
                nameTv.setText(getString(R.string.SlidingMenu_Document));
            } else if (TextUtils.isEmpty(name) && i == paths.length - 1) {
                // 末尾的空路径段不追加到路径
            } else {
                currentPath += name + "/";
                nameTv.setText(name);
            }
            view.setClickable(true);
            // Each crumb stores the cumulative path up to and including its own segment, so
            // tapping it opens that folder.
            view.setTag(currentPath);
            view.setOnClickListener((v) -> onPathClick(view, v));
            pathContainer.addView(view);
        }
        // The last crumb is the current folder. It is made bold and scrolled into view.
        View child = pathContainer.getChildAt(pathContainer.getChildCount() - 1);
        TextView nameTv = (TextView) child.findViewById(R.id.name);
        nameTv.setTypeface(nameTv.getTypeface(), Typeface.BOLD);
        pathScroll.requestChildFocus(child, child);
    }

    private void onPathClick(View view, View view1) {
        if (presenter != null) {
            // A pending selection and the select-all mode are cleared before another folder is
            // searched.
            presenter.clearChecked();
            selectMode = false;
        }
        presenter.search((String) view.getTag()); //tag里存的是该级目录的路径
    }

    @Override
    public void setEmptyVisible(boolean isEmpty) {
        // On a ViewStub, the first change to VISIBLE inflates its layout.
        emptyViewStub.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFilterIcon(FiltratePopupWindowControler.FiltrateBy filtrateBy) {
        if (FiltratePopupWindowControler.FiltrateBy.ALL.equals(filtrateBy)) {
            iconDrawable = getResources().getDrawable(R.drawable.files_btn_filter);
        } else {
            iconDrawable = getResources().getDrawable(R.drawable.files_icon_filter_selected);
        }
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        filterText.setCompoundDrawables(iconDrawable, null, null, null);
    }

    @Override
    public void setSelectText(String text) {
        selectText.setText(text);
    }

    @Override
    public void showSortPopup(SortPopupWindowControler popupWindowControler) {
        int[] positions = AppUtils.calculatePopupPosition(getActivity(), menuAll, menuAll);
        // The sort popup is moved 220 to the right of the computed position. The filter popup uses
        // the computed position unchanged.
        positions[0] = positions[0] + 220;
        popupWindowControler.show(sortText, Gravity.RIGHT | Gravity.TOP, positions[0], positions[1]);
    }

    @Override
    public void showFilterPopup(FiltratePopupWindowControler popupWindowControler) {
        int[] positions = AppUtils.calculatePopupPosition(getActivity(), menuAll, menuAll);
        positions[0] = positions[0] + 0;
        popupWindowControler.showAt(menuAll, Gravity.RIGHT | Gravity.TOP, positions[0], positions[1]);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The menu is shown only when no child fragment is on the back stack.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            inflater.inflate(R.menu.menu_choose_file, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_document_manage:


                // An expired login sends the user to LoginActivity. Otherwise the user goes to
                // TaskManagementActivity.
                Intent intent = new Intent(getActivity(),
                        !AppPrefs.isLoginExpired() ? TaskManagementActivity.class : LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_document_search:
                presenter.notifySearch();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadReset() {
        // With more than one crumb the fragment goes up one folder. For example, "/A/x/y/" loses
        // its trailing slash to become "/A/x/y" and is cut at the last "/" to give "/A/x". With a
        // single crumb the host activity is closed.
        if (pathContainer != null && pathContainer.getChildCount() > 1) {
            String path;
            String currentPath_temp = currentPath.substring(0, currentPath.length() - 1);
            path = currentPath_temp.substring(0, currentPath_temp.lastIndexOf("/"));
            presenter.search(path);
            presenter.clearChecked();
            selectMode = false;
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        // Events with no tag are dropped before they reach the presenter.
        if (message == null || TextUtils.isEmpty(message.getTag())) {
            return;
        }
        if (presenter != null) {
            presenter.onMessage(message);
        }
    }

}
