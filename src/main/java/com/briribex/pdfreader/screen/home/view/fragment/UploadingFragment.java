/*
 * Shows the uploads stored under state "5" for the current account, with live per-file progress.
 * Two channels drive it. Event-bus messages tagged "uploading_success" or "uploading_error" with a
 * true payload run the DAO query again and rebuild the list. An activity-level BroadcastReceiver
 * for "UPLOAD_RESULT" passes progress and file path straight to the adapter without querying
 * again. The receiver is registered after initView, so the adapter it uses already exists, and it
 * is unregistered in onDestroy.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class UploadingFragment extends BaseFragment {

    private RelativeLayout emptyView;
    private UploadingAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus subscription spans onCreate to onDestroy. Handlers call refreshList, which needs
        // the adapter and empty view from initView.
        EventBusHelper.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uploading, null);
        initView(view);
        // This call comes after initView because the receiver's onReceive calls
        // adapter.updateProgress. The receiver is registered on the activity, not the fragment, so
        // it stays active until onDestroy removes it.
        registerUploadReceiver();
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rcv_uploading);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_uploading_empty);
        // The 5 passed here matches the state string "5" that refreshList queries.
        adapter = new UploadingAdapter(getActivity(), 5);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        refreshList();
    }

    @NonNull
    private List<UploadingInfo> refreshList() {
        // This is the unordered query; the success tab uses findByStateAndAccountOrdered.
        List<UploadingInfo> uploadingList = UploadingInfoDao.findByStateAndAccount("5", AppPrefs.getAccount());
        adapter.setUploadingList(uploadingList);
        // Zero rows show the empty-state layout, and any rows hide it.
        if (uploadingList.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return uploadingList;
    }

    private void registerUploadReceiver() {
        // The filter holds this one action, so only "UPLOAD_RESULT" broadcasts reach the receiver.
        IntentFilter filters = new IntentFilter();
        filters.addAction("UPLOAD_RESULT");
        getActivity().registerReceiver(uploadResultReceiver, filters);
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
        // The receiver is removed from the same activity it was registered on in
        // registerUploadReceiver.
        getActivity().unregisterReceiver(uploadResultReceiver);
    }

    /**
     * The field is set when the fragment is constructed, so it already exists when onCreateView
     * registers it.
     */
    private BroadcastReceiver uploadResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "UPLOAD_RESULT") {
                // A broadcast without "EXTRA_PROGRESS" reports 0. The path goes along so the
                // adapter gets both the value and the file it refers to.
                int process = intent.getIntExtra("EXTRA_PROGRESS", 0);
                String absolutePath = intent.getStringExtra("EXTRA_ABSOLUTE_PATH");
                adapter.updateProgress(process, absolutePath);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // Success and error messages are handled alike. Either one with a true payload runs the
        // state "5" query again, so the rows follow whatever the DAO now holds.
        if ("uploading_success".equalsIgnoreCase(tag)) {
            // Casting to boolean unboxes the payload, so a null or non-Boolean payload throws
            // instead of being ignored.
            if ((boolean) event.getEvent()) {
                refreshList();
            }
        } else if ("uploading_error".equalsIgnoreCase(tag)) {
            if ((boolean) event.getEvent()) {
                refreshList();
            }
        }
    }
}
