/*
 * Shows a pull-to-refresh list of finished convert or OCR tasks, with an empty-state panel, backed
 * by a FinishedConvertPresenter from loadDataIfVisible. onAttach takes the OCR flag from a
 * ConvertOrOcrTaskActivity host, and initView binds the views and the pull gesture. The pull
 * gesture reloads successful tasks from page 1, and setTaskList feeds the adapter with task type
 * code 2. The fragment is registered on EventBus between onCreate and onDestroy and hands tagged
 * events to the presenter.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.screen.home.contract.HomeDownloadView;
import com.briribex.pdfreader.screen.home.presenter2.FinishedConvertPresenter;
import com.briribex.pdfreader.screen.home.view.activity.ConvertOrOcrTaskActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ConvertTaskAdapter;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.briribex.pdfreader.widget.recyclerview.adapter.AnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertSuccessFragment extends MvpFragment implements HomeDownloadView {

	private PullToRefreshRecyclerView recyclerView;
	/**
	 * Defaults to false when the host is another activity; it only selects the empty-state content
	 * text.
	 */
	private boolean isOcrTask = false;
	/**
	 * Created on the first non-empty list and reused afterwards.
	 */
	private ConvertTaskAdapter taskAdapter;
	private RelativeLayout emptyLayout;
	private TextView tipsTv;
	private TextView convertingTv;

	@Override
	protected BasePresenter loadDataIfVisible() {
		return newPresenter();
	}

	@Override
	public void onAttach( Activity a) {
		super.onAttach(a);
		if (a instanceof ConvertOrOcrTaskActivity) {
			isOcrTask = ((ConvertOrOcrTaskActivity) a).isOcrTask();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusHelper.getInstance().register(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_convertsuccess;
	}


	@Override
	public void initView() {
		recyclerView = (PullToRefreshRecyclerView) getView().findViewById(R.id.convert_task_recycleview);
		emptyLayout = (RelativeLayout) getView().findViewById(R.id.rl_converting_empty);
		tipsTv = (TextView) getView().findViewById(R.id.id_convert_ocr_tips_01);
		convertingTv = (TextView) getView().findViewById(R.id.tv_converting);
		recyclerView.getRecyclerView().setHasFixedSize(true);
		recyclerView.setSwipeEnable(true);
		// Converts 24 dp to pixels, e.g. 72 px at density 3.0.
		recyclerView.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		recyclerView.setOnRefreshListener(() -> refreshData());
		recyclerView.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		recyclerView.setLoadMoreState(false, false);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
	}

	private void refreshData() {
		// Pulls are ignored until a presenter exists.
		if (presenter != null) {
			((FinishedConvertPresenter) presenter).loadSuccessTasks(1);
		}
	}


	@Override
	protected void loadData() {
		super.loadData();
	}

	public void showRefreshing() {
		if (recyclerView != null) {
			recyclerView.setRefreshing(true);
		}
	}

	public void hideRefreshing() {
		if (recyclerView != null) {
			recyclerView.setLoadMoreState(false, false);
			recyclerView.refreshComplete();
		}
	}

	public void setTaskList(List<ConvertTaskBean> datas) {
		// datas must be non-null; an empty list shows the panel and empties any existing adapter
		// with type code 2.
		if (datas.size() == 0) {
			showEmptyView(true);
			if (taskAdapter != null) {
				taskAdapter.updateTasks(2, new ArrayList<>());
			}
		} else {
			// Hidden before both branches, so an earlier empty state is cleared whether the
			// adapter is new or reused.
			showEmptyView(false);
			if (taskAdapter == null) {
				taskAdapter = new ConvertTaskAdapter(getActivity(), 2, datas);
				// Items animate only on first appearance, for 1000 ms with overshoot tension 0.5.
				AnimationAdapter swingAdapter = new AnimationAdapter(taskAdapter);
				swingAdapter.setFirstOnly(true);
				swingAdapter.setDuration(1000);
				swingAdapter.setInterpolator(new OvershootInterpolator(.5f));
				recyclerView.getRecyclerView().setAdapter(swingAdapter);
			} else {
				taskAdapter.updateTasks(2, datas);
			}
		}
	}

	public void showEmptyView(boolean isShow) {
		if (isShow) {
			if (isOcrTask) {
				convertingTv.setText(R.string.null_ocr_ing_content);
			} else {
				convertingTv.setText(R.string.null_convert_ing_content);
			}
			// The title is the convert string in both modes; only the content line follows the OCR
			// flag.
			tipsTv.setText(R.string.null_convert_ing);
		}
		// The views bound in initView must exist before this runs.
		emptyLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	protected FinishedConvertPresenter newPresenter() {
		return new FinishedConvertPresenter();
	}

	public boolean isOcrTask() {
		return isOcrTask;
	}

	@Override
	public void onDestroy() {
		EventBusHelper.getInstance().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final MessageEvent response) {
		// Null events and empty tags stop here; the rest go to the presenter's onTaskEvent.
		if (response == null || TextUtils.isEmpty(response.getTag())) {
			return;
		}
		if (presenter != null) {
			((FinishedConvertPresenter) presenter).onTaskEvent(response);
		}
	}
}
