/*
 * Lists the current account's download records whose state is "8", and shows an empty layout when
 * there are none. The list loads when the view is created. It reloads whenever a download_error
 * event with a true payload arrives on the main thread. Bus registration spans onCreate to
 * onDestroy.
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

public class DownloadErrorFragment extends BaseFragment {

    private DownloadAdapter adapter;

    private RelativeLayout emptyLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent view; the list is built and filled before the view is
        // returned.
        View view = inflater.inflate(R.layout.fragment_down_load_error, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        RecyclerView rcvDownloading = (RecyclerView) view.findViewById(R.id.rcv_uploading);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_download_error_empty);
        adapter = new DownloadAdapter(getActivity(), 8);
        rcvDownloading.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rcvDownloading.setAdapter(adapter);
        loadErrorList();
    }

    @NonNull
    private List<DownLoadInfo> loadErrorList() {
        // Records are queried for the account stored in AppPrefs and passed to the adapter before
        // the empty layout is toggled, so the empty layout matches the list just set.
        List<DownLoadInfo> datas = DownloadInfoDao.findByStateAndAccountOrdered("8", AppPrefs.getAccount());
        adapter.setDownloads(datas);
        if (datas.size() != 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        return datas;
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getTag())) {
            String tag = event.getTag();
            // The tag is matched ignoring case, and only a true payload triggers a reload; a false
            // one is ignored.
            if ("download_error".equalsIgnoreCase(tag)) {
                if ((Boolean) event.getEvent()) {
                    loadErrorList();
                }
            }
        }
    }

}
