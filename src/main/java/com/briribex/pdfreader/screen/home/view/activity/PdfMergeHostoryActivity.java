/*
 * Lists past PDF merges and starts new ones. onCreate reuses the format-convert layout and hides
 * the parts a merge list does not need. It registers two row types on an ActivityItemBinder and
 * loads the list. loadMergeList builds a one-item header list and a row per PdfMergeInfo, passes
 * both to MultiType's static setters, and refills the adapter. Pull-to-refresh runs the same
 * method. The bottom button hands off to ChooseFilesActivity.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.model.PdfMergeInfo;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.holder.FormatMergeHeaderMultiHolder;
import com.briribex.pdfreader.screen.home.view.holder.PdfMergeListMuliHolder;
import com.briribex.pdfreader.screen.home.view.multitype.MergeListType;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.HolderData;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

import java.util.ArrayList;
import java.util.List;

/**
 * Merge history: a header row, then one row per PdfMergeInfo of the signed-in member. The bottom
 * button starts a new merge through ChooseFilesActivity ("TYPE" = "pdf_merge").
 */
public class PdfMergeHostoryActivity extends SwipeBackActivity {
    private SwipeRefreshLayout refreshLayout;
    private ActivityItemBinder adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 8.0 throws if a translucent activity requests a fixed orientation, so the
        // portrait lock is skipped on that version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The layout is shared with the format-convert screen. That is why the unrelated toolbar
        // action and subscribe icon are hidden below.
        setContentView(R.layout.activity_format_convert_layout);

        findViewById(R.id.id_cus_toolbar_back).setOnClickListener(v -> finish());
        TextView titleView = findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.merge_history_title);
        findViewById(R.id.id_cus_toolbar_right_tv).setVisibility(View.GONE);
        findViewById(R.id.ic_ocr_member_subscribe).setVisibility(View.GONE);

        TextView mergeButton = findViewById(R.id.id_fc_btn);
        mergeButton.setText(R.string.merge_pdf);
        mergeButton.setOnClickListener(this::onMergeClick);

        // Header (type A) on the merge header layout, merge rows (type B) on the split row layout.
        adapter = new ActivityItemBinder(this);
        adapter.registerTypeA(new HolderData(FormatMergeHeaderMultiHolder.class, R.layout.merge_item_head));
        adapter.registerTypeB(new HolderData<>(PdfMergeListMuliHolder.class, R.layout.pdf_split_item_list));
        RecyclerView recyclerView = findViewById(R.id.id_fc_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.id_fc_refresh);
        // Pull-to-refresh runs the same full rebuild as the first load.
        refreshLayout.setOnRefreshListener(this::loadMergeList);
        loadMergeList();
    }

    private void onMergeClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "pdf_merge");
        openActivity(ChooseFilesActivity.class, bundle);
    }

    /**
     * Rebuilds the list: the header first, then the merge records whose files still exist.
     */
    private void loadMergeList() {
        List<MultiType> header = new ArrayList<>();
        // The header is a single empty MultiType. It only marks where the type-A header row goes.
        header.add(new MultiType());
        // The header and row lists go to MultiType's static setters before the adapter receives
        // them.
        MultiType.setMultiTypeListA(header);

        List<MergeListType> rows = new ArrayList<>();
        for (PdfMergeInfo info : PdfMergeInfo.queryLocalFile()) {
            rows.add(new MergeListType(info));
        }
        MultiType.setMultiTypeListB(rows);

        // The adapter is cleared first, so a refresh replaces the rows instead of appending a
        // second copy.
        adapter.clearItems();
        // One notifyDataSetChanged after both lists are added redraws the header and rows
        // together.
        adapter.addItems(header).addItems(rows).notifyDataSetChanged();
        // This also runs on the first load, when no refresh is active.
        refreshLayout.setRefreshing(false);
    }
}
