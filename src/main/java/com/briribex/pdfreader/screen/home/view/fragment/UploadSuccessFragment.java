/*
 * Shows the uploads stored under state "6" for the current account and keeps that list current
 * from event-bus messages. The fragment is on the bus from onCreate to onDestroy. It builds the
 * RecyclerView and adapter when its view is created and fills them once through refreshList. Each
 * later "uploading_success" message with a true payload runs the DAO query again, replaces the
 * adapter's list and switches the empty-state layout.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.app.dao.UploadingInfoDao;
import com.briribex.pdfreader.model.UploadingInfo;
import com.briribex.pdfreader.screen.home.view.adapter.UploadingAdapter;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadSuccessFragment extends BaseFragment {

    private RelativeLayout emptyView;
    private UploadingAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts longer than the view. refreshList dereferences adapter and emptyView,
        // which exist only once initView has run.
        EventBusHelper.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent passed, the container does not supply layout parameters for the inflated
        // root.
        View view = inflater.inflate(R.layout.fragment_upload_success, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rcv_uploading);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_upload_success_empty);
        // The 6 given to the adapter matches the state string "6" that refreshList queries.
        adapter = new UploadingAdapter(getActivity(), 6);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        refreshList();
    }

    @NonNull
    private List<UploadingInfo> refreshList() {
        // This tab uses the ordered DAO query, while the uploading tab uses the unordered one.
        List<UploadingInfo> uploadSuccessList = UploadingInfoDao.findByStateAndAccountOrdered("6", AppPrefs.getAccount());
        adapter.setUploadingList(uploadSuccessList);
        // An empty result shows the empty-state layout, and any rows hide it, so the list and the
        // placeholder never both show content.
        if (uploadSuccessList.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return uploadSuccessList;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching a fragment that is
        // being torn down.
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if ("uploading_success".equalsIgnoreCase(tag)) {
            // The payload is unboxed as a boolean, so a non-Boolean payload throws
            // ClassCastException and a null payload throws NullPointerException; a false payload
            // leaves the list as it is.
            if ((boolean) event.getEvent()) {
                refreshList();
            }
        } else {
            return;
        }
    }
}
