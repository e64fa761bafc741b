/*
 * Lists the current account's uploads in state "4" and shows an empty layout when there are none.
 * The list loads once when the view is built. It reloads whenever an "uploading_error" EventBus
 * message arrives with payload true, and the subscription lasts from onCreate to onDestroy.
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

import org.greenrobot.eventbus.ThreadMode;

/**
 * 上传失败列表
 */

public class UploadErrorFragment extends BaseFragment {

    private UploadingAdapter uploadAdapter;
    private RelativeLayout emptyLayout;

    public UploadErrorFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_error, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rcv_uploading);
        emptyLayout = view.findViewById(R.id.rl_upload_error_empty);
        // The adapter is created with 4, the same value as the queried state.
        uploadAdapter = new UploadingAdapter(getActivity(), 4);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(uploadAdapter);

        loadUploadingList();
    }

    @NonNull
    private List<UploadingInfo> loadUploadingList() {
        // Rows are filtered by state "4" and the stored account; the ordering is done in the DAO.
        List<UploadingInfo> uploadingList = UploadingInfoDao.findByStateAndAccountOrdered("4", AppPrefs.getAccount());
        uploadAdapter.setUploadingList(uploadingList);
        // An empty result shows the placeholder layout; a single entry is enough to hide it.
        if (uploadingList.size() != 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        return uploadingList;
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // The tag is matched without regard to case; any other tag is ignored.
        if (!"uploading_error".equalsIgnoreCase(tag)) {
            return;
        }

        // The payload is unboxed as a Boolean: false skips the reload, and a null or non-Boolean
        // payload throws.
        if ((Boolean) event.getEvent()) {
            loadUploadingList();
        }
    }
}
