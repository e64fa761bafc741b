/*
 * Lists local documents in a RecyclerView with pull-to-refresh, a sort button and a select mode,
 * while LocalFilePresenter owns the data and decides what is shown. The fragment forwards clicks,
 * menu choices, refresh pulls and every EventBus message with a non-empty tag to that presenter.
 * The presenter can then drive the screen through the public setters, such as setFileAdapter,
 * setRefreshing, setEmptyViewVisible, updateSortIcon, showSortPopup and setManageMode. Several of
 * these setters do nothing while their view is still null, which is the case until initView has
 * run. isInSelectMode and selectedAll are the only selection state kept here, and setManageMode
 * brings both back in line.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.content.Intent;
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
import com.briribex.pdfreader.controller.BackPressedManager;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.contract.HomeDeleteView;
import com.briribex.pdfreader.screen.home.presenter2.LocalFilePresenter;
import com.briribex.pdfreader.screen.home.view.activity.TaskManagementActivity;
import com.briribex.pdfreader.screen.home.view.adapter.LocalFileAdapter3;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.recyclerview.adapter.AnimationAdapter;

import org.greenrobot.eventbus.ThreadMode;

public class DocumentFoldFragment extends MvpFragment implements View.OnClickListener, HomeDeleteView {


    /**
     * Empty-state view, toggled only through setEmptyViewVisible.
     */
    private View mView;
    private TextView sort, manager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Kept so that initView can remove the decoration it added earlier before adding a new one.
     */
    public SpaceItemDecoration itemDecoration;
    private Drawable pic;
    private LinearLayout ll_btn;

    private TextView cancel_pdftxt, selectAll_pdftxt,useless_textView;
    /**
     * Flipped by each select-all tap and reset to false by setManageMode, so the first tap after
     * any setManageMode call selects all.
     */
    private boolean selectedAll = false;
    /**
     * Decides what a back press does in onLoadReset: leave select mode, or count towards the
     * double-press exit.
     */
    private boolean isInSelectMode;

    @Override
    protected BasePresenter createPresenter() {
        return createLocalPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered in onCreate and unregistered in onDestroy, so events keep arriving for the
        // fragment's whole life, including while its view is destroyed.
        EventBusHelper.getInstance().register(this);
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file2;
    }


    protected LocalFilePresenter createLocalPresenter() {
        return new LocalFilePresenter();
    }

    @Override
    public void initView() {
        mView = getView().findViewById(R.id.id_localFile_empty_view);
        // The empty view starts visible and stays so until setEmptyViewVisible(false) is called.
        setEmptyViewVisible(true);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.id_documentfold_swiperefreshlayout);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.id_documentfold_recycler);
        sort = (TextView) getView().findViewById(R.id.local_file_sort);

        ll_btn = (LinearLayout) getView().findViewById(R.id.ll_pdf_file_menu_all);
        manager = (TextView) getView().findViewById(R.id.local_file_manager);

        cancel_pdftxt = (TextView) getView().findViewById(R.id.tv_pdf_cancel);
        selectAll_pdftxt = (TextView) getView().findViewById(R.id.tv_pdf_all);
        useless_textView = (TextView) getView().findViewById(R.id.useless_textView);

        cancel_pdftxt.setOnClickListener(this);
        selectAll_pdftxt.setOnClickListener(this);
        manager.setOnClickListener(this);
        sort.setOnClickListener(this);
        useless_textView.setOnClickListener(this);
        // The spinner keeps turning after a pull until setRefreshing(false) is called, because
        // SwipeRefreshLayout does not stop it by itself.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshFiles());
        mRecyclerView.setHasFixedSize(true);
        //降低设置刷新icon 偏移位置
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Removing the previous decoration first keeps a repeated initView from stacking
        // decorations on the same list.
        if (itemDecoration != null) {
            mRecyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SpaceItemDecoration(0, 0, ScreenUtils.dp2px(getContext(), 0f), ScreenUtils.dp2px(getContext(), 0f));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Pulls that happen before a presenter exists are ignored.
     */
    private void refreshFiles() {
        if (presenter != null)
            ((LocalFilePresenter) presenter).loadFiles(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the shared menu. This fragment's items are added
        // only while no child fragment is on its back stack, so a child screen starts with an
        // empty menu here.
        menu.clear();
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            inflater.inflate(R.menu.menu_document_local_file, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_document_search:
                ((LocalFilePresenter) presenter).postLocalFileSearch();
                break;
            case R.id.menu_document_manage:
                // When the stored login has expired, the manage item opens LoginActivity;
                // otherwise it goes straight to TaskManagementActivity.
                Intent intent = new Intent(getActivity(), AppPrefs.isLoginExpired() ? LoginActivity.class : TaskManagementActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateSortIcon(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType) {
        // Only date-descending shows the plain sort icon. Date-ascending or any other sort key
        // shows the highlighted icon.
        if (SortPopupWindowControler.SortBy.DATE.equals(sortBy) && SortPopupWindowControler.SortType.DESCENDING == sortType) {
            pic = getResources().getDrawable(R.drawable.files_btn_paixu);
        } else {
            pic = getResources().getDrawable(R.drawable.files_icon_paixu_selected);
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // first set to the drawable's intrinsic size.
        pic.setBounds(0, 0, pic.getIntrinsicWidth(), pic.getIntrinsicHeight());
        sort.setCompoundDrawables(pic, null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_file_manager:
                isInSelectMode = true;
                ((LocalFilePresenter) presenter).enterSelectMode();
                break;
            case R.id.local_file_sort:
                ((LocalFilePresenter) presenter).showSortPopup();
                break;
            case R.id.tv_pdf_cancel:
                isInSelectMode = false;
                ((LocalFilePresenter) presenter).exitSelectMode();
                break;
            case R.id.tv_pdf_all:
                // Toggles each time: from a fresh state, the first tap asks the presenter to
                // select all and the second tap to clear all.
                selectedAll = !selectedAll;
                ((LocalFilePresenter) presenter).selectAll(selectedAll);
                break;
        }
    }

    public void setFileAdapter(LocalFileAdapter3 fileAdapter3) {
        // An adapter passed in before initView is dropped, not stored for later.
        if (mRecyclerView != null) {

            // 添加动画效果
            AnimationAdapter animAdapter = new AnimationAdapter(fileAdapter3);
            animAdapter.setFirstOnly(true);// 仅第一次显示时会执行动画
            animAdapter.setDuration(1000);
            animAdapter.setInterpolator(new OvershootInterpolator(.5f));

            // The animation wrapper, not fileAdapter3, becomes the list's adapter, so getAdapter()
            // returns the wrapper.
            mRecyclerView.setAdapter(animAdapter);
        }
    }

    public void setEmptyViewVisible(boolean visible) {
        if (mView != null)
            mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void showSortPopup(SortPopupWindowControler sortPopup) {
        // Index 0 of the result is x and index 1 is y, computed from sort and ll_btn. x gets a
        // fixed 220-pixel shift before the popup is shown with TOP|RIGHT gravity.
        int[] posXY = AppUtils.calculatePopupPosition(getActivity(), sort, ll_btn);
        int x = posXY[0];
        int y = posXY[1];
        x += 220;
        sortPopup.show(sort, Gravity.TOP | Gravity.RIGHT, x, y);
    }

    public void setManageMode(boolean isManageMode) {
        // Entering or leaving manage mode discards any pending select-all toggle and restores the
        // label to "select all".
        selectedAll = false;
        // Every way out of select mode (cancel, PDF_CANCEL_RX, after move or copy) ends here.
        isInSelectMode = isManageMode;
        // ll_btn is hidden while manage mode is on and shown again when it ends.
        ll_btn.setVisibility(isManageMode ? View.GONE : View.VISIBLE);
        setSelectAllText(getString(R.string.select_all));
    }

    public void postManageEvent(boolean isManageMode) {
        // Other subscribers receive tag "PDF_SHOW_MANGE" with the mode flag as the payload. This
        // fragment is registered on the same helper, so its own handler also passes the event to
        // the presenter.
        EventBusHelper.getInstance().post(new MessageEvent<>("PDF_SHOW_MANGE", isManageMode));
    }

    public void showUploadSubmitted() {
        ToastUtils.show(getContext(), R.string.submitted_to_upload_task);
    }

    public void setSelectAllText(String text) {
        if (selectAll_pdftxt != null)
            selectAll_pdftxt.setText(text);
    }

    /**
     * Back press: while in select mode, the first press only leaves selection mode. Otherwise two
     * presses are needed, and the first one shows a hint toast.
     */
    @Override
    public void onLoadReset() {
        // In select mode a back press neither shows the toast nor starts the double-press count.
        if (isInSelectMode) {
            ((LocalFilePresenter) presenter).exitSelectMode();
            isInSelectMode = false;
        } else {
            //连续按两次返回按钮
            BackPressedManager.getInstance(this.getClass(), BackPressedManager.Mode.BACK, new BackPressedManager.BackCallback() {
                @Override
                public void onFirstPress() {
                    ToastUtils.show(getActivity(), R.string.back_tishi);
                }

                @Override
                public void onSecondPress() {
                    // The second press may come after the fragment has left the screen, so the
                    // task moves back only while the fragment is still added, visible and
                    // attached. moveTaskToBack keeps the activity alive instead of finishing it.
                    if(DocumentFoldFragment.this.isAdded() && DocumentFoldFragment.this.isVisible() && getActivity() != null) {
                        getActivity().moveTaskToBack(true);
                    }
                }
            }).onBackPressed(false);
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events without a tag stop here; all other events go to the presenter unfiltered, on the
        // main thread.
        if (event == null || TextUtils.isEmpty(event.getTag())) {
            return;
        }

        if (presenter != null) {
            ((LocalFilePresenter) presenter).onEvent(event);
        }
    }

}
