/*
 * Lists local files to choose from, with pull-to-refresh, sorting and select-all. A
 * LocalFilesPresenter from createLocalPresenter does the loading. setFileAdapter, updateSortIcon,
 * setEmptyViewVisible, setRefreshing, setSelectAllText and showSortPopup update the screen. Of
 * these, setFileAdapter, setEmptyViewVisible, setRefreshing and setSelectAllText do nothing while
 * their view has not been found yet. Clicks, the search menu item and tagged bus events go to the
 * presenter. There are no folder levels, so a reset closes the host activity.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.callback.ValueListener;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.contract.HomeSortView;
import com.briribex.pdfreader.screen.home.presenter2.LocalFilesPresenter;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.adapter.LocalFileAdapter2;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.recyclerview.adapter.AnimationAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalFileFragment extends MvpFragment implements View.OnClickListener, HomeSortView {

    private RecyclerView recyclerView;
    private TextView sortTextView;
    private LinearLayout menuLayout;
    private SwipeRefreshLayout refreshLayout;
    public View emptyView;
    /**
     * Select-all state, flipped on each tap and passed to the presenter.
     */
    private boolean selectAll;
    private TextView selectAllTextView;
    public SpaceItemDecoration itemDecoration;

    private Drawable sortIcon;

    /**
     * Set only when the host is ChooseFilesActivity; under any other host it stays null.
     */
    public ValueListener<List<LocalFileBean>> fileListCallback;

    @Override
    protected BasePresenter loadDataIfVisible() {
        // Hands the base class a new presenter from the overridable factory below.
        return createLocalPresenter();
    }

    protected LocalFilesPresenter createLocalPresenter() {
        return new LocalFilesPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChooseFilesActivity) {
            fileListCallback = (ValueListener<List<LocalFileBean>>) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy, so onMessageEvent
        // receives bus events for the fragment's whole life.
        EventBusHelper.getInstance().register(LocalFileFragment.this);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void initView() {
        emptyView = getView().findViewById(R.id.id_choosefile_nullview);
        sortTextView = (TextView) getView().findViewById(R.id.conversion_local_file_sort);
        selectAllTextView = (TextView) getView().findViewById(R.id.conversion_local_file_select_all);
        menuLayout = (LinearLayout) getView().findViewById(R.id.conversion_ll_pdf_file_menu_all);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.id_choose_swiperefreshlayout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.id_choose_recycler);

        // Swipe-down reloads the files through the presenter.
        refreshLayout.setOnRefreshListener(this::refreshFiles);
        selectAllTextView.setOnClickListener(this);
        // Merging and splitting work on a single selection, so "select all" is hidden there
        if (!ChooseFilesActivity.chooseType.equals("pdf_merge")&&!ChooseFilesActivity.chooseType.equals("pdf_split")){
            selectAllTextView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            selectAllTextView.setVisibility(View.INVISIBLE);
        }
        sortTextView.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        // Moves the spinner's end position 56 dp down, converted to pixels for this density.
        refreshLayout.setProgressViewOffset(
                false, 0, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources()
                                .getDisplayMetrics()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);

        // Removing the old decoration first keeps repeated initView calls from stacking the 3 dp
        // spacing.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SpaceItemDecoration(0, 0,
                ScreenUtils.dpToPx(getContext(), 3), ScreenUtils.dpToPx(getContext(), 3));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with the empty view shown until files are reported.
        setEmptyViewVisible(true);
    }

    private void refreshFiles() {
        if (presenter != null) {
            ((LocalFilesPresenter) presenter).loadFiles();
        }
    }

    public void setFileAdapter(LocalFileAdapter2 adapter) {
        if (recyclerView != null) {
            // Rows animate in over 1000 ms with a mild overshoot (tension 0.5); each call sets a
            // new wrapper.
            AnimationAdapter animAdapter = new AnimationAdapter(adapter);
            animAdapter.setFirstOnly(true);
            animAdapter.setDuration(1000);
            animAdapter.setInterpolator(new OvershootInterpolator(.5f));
            recyclerView.setAdapter(animAdapter);
        }
    }

    public void updateSortIcon(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType) {
        // Only DATE with DESCENDING uses the first drawable; any other pair, e.g. name ascending,
        // uses the second.
        if (SortPopupWindowControler.SortBy.DATE.equals(sortBy) && SortPopupWindowControler.SortType.DESCENDING == sortType) {
            sortIcon = getResources().getDrawable(R.drawable.files_btn_paixu);
        } else {
            sortIcon = getResources().getDrawable(R.drawable.files_icon_paixu_selected);
        }
        // setCompoundDrawables draws with the bounds it is given, so they are set to the
        // drawable's own size first; without them the icon would have no size.
        sortIcon.setBounds(0, 0, sortIcon.getIntrinsicWidth(), sortIcon.getIntrinsicHeight());
        sortTextView.setCompoundDrawables(sortIcon, null, null, null);
    }

    public void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    public void setSelectAllText(String text) {
        if (selectAllTextView != null) {
            selectAllTextView.setText(text);
        }
    }

    public void showSortPopup(SortPopupWindowControler popupWindowControler) {
        // The position is worked out from the sort text and the menu bar, then 220 is added to x
        // before the popup is shown anchored top-right.
        int[] position = AppUtils.calculatePopupPosition(getActivity(), sortTextView, menuLayout);
        position[0] += 220;
        popupWindowControler.show(sortTextView, Gravity.TOP | Gravity.RIGHT, position[0], position[1]);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The menu is cleared on each call, and the search menu is added only while no child
        // fragment is on the back stack.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            inflater.inflate(R.menu.menu_choose_file, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_document_search) {
            ((LocalFilesPresenter) presenter).notifySearch();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversion_local_file;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sort opens the presenter's popup; select-all flips selectAll and passes the new
            // value.
            case R.id.conversion_local_file_sort:
                ((LocalFilesPresenter) presenter).showSortPopup();
                break;
            case R.id.conversion_local_file_select_all:
                selectAll = !selectAll;
                ((LocalFilesPresenter) presenter).selectAll(selectAll);
            default:
                break;
        }
    }

    @Override
    public void onLoadReset() {
        // With no folder levels, a reset closes the host activity whenever the fragment is
        // attached.
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBusHelper.getInstance().unregister(LocalFileFragment.this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Runs on the main thread; only events with a non-empty tag are passed on, and none while
        // no presenter exists.
        if (event != null && !TextUtils.isEmpty(event.getTag())) {
            if (presenter != null) {
                ((LocalFilesPresenter) presenter).onMessage(event);
            }

        }
    }
}
