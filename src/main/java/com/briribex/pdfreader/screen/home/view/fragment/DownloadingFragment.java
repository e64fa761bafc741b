/*
 * Lists the current account's download records in state "9" and shows live progress for them. A
 * broadcast receiver, registered on the host activity when the view is created, takes
 * "DOWNLOAD_RESULT" intents and passes their progress value to the adapter. Event-bus messages
 * tagged "download_success" or "download_error" with a true payload reload the list from the DAO.
 * Both the bus and the receiver registrations are undone in onDestroy.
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
import com.briribex.pdfreader.app.dao.DownloadInfoDao;
import com.briribex.pdfreader.model.DownLoadInfo;
import com.briribex.pdfreader.screen.home.view.adapter.DownloadAdapter;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadingFragment extends BaseFragment {

    /**
     * Reads the progress extra, which is 0 when the intent lacks it, and posts the adapter update
     * through handler instead of running it inside onReceive.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DOWNLOAD_RESULT".equals(intent.getAction())) {
                final int progress = intent.getIntExtra("EXTRA_PROGRESS", 0);
                handler.post(() -> showProgress(progress));
            }
        }

        private void showProgress(int progress) {
            Logger.t("17PDF_Download").d(String.format("下载进度：%s", Integer.valueOf(progress)));
            // Only a single progress value is passed, with no record identifier, so the adapter
            // decides which row shows it.
            adapter.setProgress(progress);
        }
    };

    private DownloadAdapter adapter;
    private RelativeLayout emptyView;

    public DownloadingFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.getInstance().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_down_loading, null);
        initViews(view);
        // Registered after initViews, so adapter already exists when the first broadcast arrives.
        registerReceiver();
        return view;
    }

    private void initViews(View mRoot) {
        RecyclerView rcvFragment = mRoot.findViewById(R.id.rcv_downloading);
        emptyView = mRoot.findViewById(R.id.rl_downloading_empty);

        // The adapter is built with 9, the same value loadData3 passes as the state string.
        adapter = new DownloadAdapter(getActivity(), 9);
        rcvFragment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rcvFragment.setAdapter(adapter);

        loadData3();
    }


    @NonNull
    private ArrayList<DownLoadInfo> loadData3() {
        // Uses the unordered DAO query, unlike the success list. The cast holds only if the DAO
        // returns an ArrayList; any other List type throws ClassCastException.
        ArrayList<DownLoadInfo> list = (ArrayList<DownLoadInfo>) DownloadInfoDao.findByStateAndAccount("9", AppPrefs.getAccount());
        adapter.setDownloads(list);
        if (list.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return list;
    }


    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOWNLOAD_RESULT");
        // The receiver is registered on the activity, not the fragment, so it must be unregistered
        // on that same activity.
        getActivity().registerReceiver(downloadReceiver, filter);
    }


    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        // Needs getActivity() to still return the activity that registered the receiver;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) return;
        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) return;
        // A finished download and a failed one are both handled here, and the list is reloaded
        // only when the payload is true.
        if ("download_success".equalsIgnoreCase(tag) || "download_error".equalsIgnoreCase(tag)) {
            boolean isSuccess = (boolean) event.getEvent();
            if (isSuccess) {
                loadData3();
            }
        }
    }
}
