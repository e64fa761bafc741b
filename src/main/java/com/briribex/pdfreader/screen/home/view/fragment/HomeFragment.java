/*
 * Home screen built on MvpFragment. When the base class asks for a presenter, a HomePresenter is
 * created and a membership-expiry popup may be scheduled. setRecyclerAdapter installs the grid
 * adapter and stopRefreshLater ends the refresh spinner. Pull-to-refresh reloads the banner when a
 * network is available. Showing the hidden fragment again repeats the popup check and asks the
 * presenter to reload data and the recently opened list. Event-bus messages either reload the
 * banner or go to the presenter, and onLoadReset sets up double-press back handling.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.controller.BackPressedManager;
import com.briribex.pdfreader.screen.home.contract.HomeListView;
import com.briribex.pdfreader.screen.home.presenter2.HomePresenter;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.adapter.HomeAdapter;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.widget.dialog.popup.CustomPopupWindow;

import briribex.kmdatacenter.bean.common.MemberPayPackageBean;
import briribex.kmdatacenter.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends MvpFragment implements HomeListView {

    private RecyclerView recyclerView;
    private ImageView giftImage;
    private CustomPopupWindow popupWindow;
    /**
     * The grid has 12 columns, and each item's width comes from the adapter's getSpanSize; for
     * example, a span of 6 fills half a row and 4 fills a third.
     */
    public final int spanCount = 12;

    private SwipeRefreshLayout refreshLayout;

    public HomeFragment() {
    }

    @Override
    protected BasePresenter loadDataIfVisible() {
        // The base class gets its presenter here, so creating it also runs the popup check.
        return createHomePresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //利用回调刷新
        EventBusHelper.getInstance().register(this);
    }

    protected HomePresenter createHomePresenter() {
        showMemberPopup();
        return new HomePresenter();
    }

    @Override
    public void initView() {

        recyclerView = getView().findViewById(R.id.rcv_fragment_home);
        giftImage = getView().findViewById(R.id.home_gift_img);

        refreshLayout = getView().findViewById(R.id.id_layout_swiperefreshlayout);
        // Sets the spinner's resting position 48dp below the top, converted to pixels for the
        // screen density.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary_red), ContextCompat.getColor(getContext(), R.color.more_file_bgcolor));
        refreshLayout.setOnRefreshListener(this::refreshData);

        giftImage.setOnClickListener(this::onGiftClick);
    }

    private void refreshData() {

        if (presenter != null) {

            if (NetworkUtils.isNetworkAvailable(getContext())) {
                ((HomePresenter) presenter).loadHomeBanner();
            }
            // The spinner is cleared at once, whether or not the banner request has finished; when
            // offline, this only stops the spinner.
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }


    private void onGiftClick(View v) {
        startActivity(new Intent(getContext(), AgentWebActivity.class));
    }

    @SuppressLint("StringFormatMatches")
    public void showMemberPopup() {

        // Builds on the Google channel never show the expiry popup.
        if (ChannelUtils.isGoogleChannel()) return;

        try {
            MemberPayPackageBean memberPayPackageBean = AppPrefs.getSubscribeMemberBean();
            if (memberPayPackageBean == null) return;
            //距离到期时间的天数
            long sinceDay = AppUtils.getDaysSince(memberPayPackageBean.getEnd_date(), System.currentTimeMillis());
            // Free users never qualify; for a paying user, a sinceDay of 2 qualifies and a
            // sinceDay of 5 does not.
            boolean isExpSoon = !AppPrefs.isFreeUser() && sinceDay <= 3L;
            // The popup may show only when at least one day has passed since the stored show time,
            // and 0 is used when nothing is stored yet.
            boolean supportToShowPopup = AppUtils.getDaysBetween(System.currentTimeMillis() / 1000, AppDirectories.getPreferences().getLong("PopWindow_MemberSaveTimeShow", 0)) >= 1L;

            if (isExpSoon && supportToShowPopup) {
                popupWindow = new CustomPopupWindow.PopupWindowBuilder(getContext())
                        .setLayout(R.layout.popup_hint)
                        .setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackgroundAlpha(1F)
                        .onBindView((view, layoutResId) -> bindPopupView(sinceDay, view, layoutResId))
                        .setOutsideTouchable(true)
                        .build();

                // Showing is posted on giftImage so the anchor view has been laid out before
                // showAsDropDown runs.
                giftImage.post(this::showPopup);
            }
        } catch (Exception e) {
            // Any failure, such as a bad stored bean or date, is only printed, and the popup is
            // simply not shown.
            e.printStackTrace();
        }
    }

    private void bindPopupView(long sinceDay, View view, int lyaouteResId) {
        TextView tv_hint_msg = view.findViewById(R.id.popup_window_hint);

        // Puts sinceDay into the formatted message. Binding also stores the current time under the
        // key that the once-a-day check in showMemberPopup reads back.
        tv_hint_msg.setText(String.format(getString(R.string.model_home_popwindow), sinceDay));

        //保存体现时间
        AppDirectories.getPreferences().edit().putLong("PopWindow_MemberSaveTimeShow", System.currentTimeMillis()).apply();

    }


    private void showPopup() {
        // Anchors the popup under the gift icon, shifted 10 pixels up.
        popupWindow.showAsDropDown(giftImage, 0, -10);
    }


    public void setRecyclerAdapter(HomeAdapter homeAdapter) {
        // For each position, the span lookup asks homeAdapter how many of the 12 columns that item
        // takes.
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return homeAdapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(homeAdapter);
    }

    private void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }


    public void stopRefreshLater() {
        // View.post runs stopRefresh later on the UI thread, so callers need not be on it.
        refreshLayout.post(this::stopRefresh);
    }

    @Override
    public void onLoadReset() {
        //双击返回继续
        BackPressedManager.getInstance(getClass(), BackPressedManager.Mode.BACK, new BackPressedManager.BackCallback() {

            @Override
            public void onFirstPress() {
                ToastUtils.showToast(HomeFragment.this.getContext(), R.string.back_tishi);
            }

            @Override
            public void onSecondPress() {
                ((Activity) HomeFragment.this.getContext()).moveTaskToBack(true);
            }
        }).onBackPressed(false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only when the fragment becomes visible again, is attached, and already has a
        // presenter.
        if (presenter != null && isAdded() && !hidden) {

            showMemberPopup();
            ((HomePresenter) presenter).initData();
            ((HomePresenter) presenter).refreshRecentlyOpen();
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) return;
        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) return;
        // The "refresh_recent" tag reloads the banner; every other non-empty tag is passed to the
        // presenter's onHomeEvent.
        if ("refresh_recent".equalsIgnoreCase(tag)) {

            if (presenter != null) {
                ((HomePresenter) presenter).loadHomeBanner();
            }
        } else {
            if (presenter != null) {
                ((HomePresenter) presenter).onHomeEvent(event);
            }
        }
    }
}
