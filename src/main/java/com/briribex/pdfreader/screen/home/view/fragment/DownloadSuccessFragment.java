/*
 * Shows a vertical list of the current account's download records in state "7", with an
 * empty-state layout when there are none. onCreate registers the fragment on the event bus and
 * onCreateView inflates the layout, wires the list and loads it from the DAO. Each later
 * "download_success" event with a true payload reloads the records. onDestroy unregisters from the
 * bus.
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
import com.briribex.pdfreader.app.dao.DownloadInfoDao;
import com.briribex.pdfreader.model.DownLoadInfo;
import com.briribex.pdfreader.screen.home.view.adapter.DownloadAdapter;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadSuccessFragment extends BaseFragment {

    private DownloadAdapter adapter;
    private RelativeLayout emptyView;

    public DownloadSuccessFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus holds no reference to the fragment
        // after it is destroyed.
        EventBusHelper.getInstance().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_down_load_success, null);
        initViews(view);
        return view;
    }


    private void initViews(View mRoot) {

        RecyclerView rcvFragment = mRoot.findViewById(R.id.rcv_downloading);
        emptyView = mRoot.findViewById(R.id.rl_download_success_empty);

        // The adapter is built with 7, the same value loadData2 passes as the state string to the
        // DAO.
        adapter = new DownloadAdapter(getActivity(), 7);
        rcvFragment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rcvFragment.setAdapter(adapter);

        // Must run after adapter and emptyView are assigned, because loadData2 dereferences both.
        loadData2();
    }




    @NonNull
    private List<DownLoadInfo> loadData2() {
        // Reads records for the account stored in AppPrefs through the DAO's ordered query, then
        // hands the same list to the adapter; a null result would fail at size().
        List<DownLoadInfo> list = DownloadInfoDao.findByStateAndAccountOrdered("7", AppPrefs.getAccount());
        adapter.setDownloads(list);
        // For example, three records hide the empty layout and zero records show it.
        if (list.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return list;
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
        if ("download_success".equalsIgnoreCase(tag)) {
            // The payload is unboxed to boolean, so a null or non-Boolean payload throws here.
            boolean isSuccess = (boolean) event.getEvent();
            if (isSuccess) {
                loadData2();
            }
        }
    }
}
