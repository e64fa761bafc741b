/*
 * Shows a grid of video folders passed in the intent's extras under "vedios" as a list of
 * TypeVideoFolderInfo. Tapping a folder starts VideoActivity with that folder's path as the data
 * URI. setupRecycler looks up its views and rebuilds the layout manager, decoration and adapter
 * each time it runs. A configuration change schedules another rebuild 100 ms later.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.screen.main.adapter.VideoFolderAdapter;
import com.briribex.pdfreader.screen.main.model.TypeVideoFolderInfo;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderActivity extends SwipeBackActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public SpaceItemDecoration itemDecoration;
    private VideoFolderAdapter adapter;
    private List<TypeVideoFolderInfo> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is cast without a type check and its items are copied into folders, which
            // the adapter shows.
            ArrayList<TypeVideoFolderInfo> temps = (ArrayList<TypeVideoFolderInfo>) bundle.get("vedios");
            folders.clear();
            folders.addAll(temps);
        } else {
            finish();
        }
        setContentView(R.layout.activity_videofolder);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initActionBar();
        setupRecycler();
    }

    public void initActionBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.type_video));
            }
            toolbar.setNavigationIcon(R.drawable.selector_arrowback);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    public void setupRecycler() {
        // Views are looked up here as well, so setupRecycler can be rerun on its own after
        // setContentView.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.videofold_recycleview);
        recyclerView.setHasFixedSize(true);
        try {
            // Removing the old decoration first keeps spacing from stacking across rebuilds.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            int spanCount = AppUtils.getGridColumns(this);
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            // All four spacing values are zero; the visible gap comes from the 10 dp padding set
            // below.
            itemDecoration = new SpaceItemDecoration(
                    ScreenUtils.dp(this, 0),
                    ScreenUtils.dp(this, 0),
                    ScreenUtils.dp(this, 0),
                    ScreenUtils.dp(this, 0));
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setPadding(ScreenUtils.dp(this, 10),
                    ScreenUtils.dp(this, 10),
                    ScreenUtils.dp(this, 10),
                    ScreenUtils.dp(this, 10));
            adapter = new VideoFolderAdapter(this, folders);
            adapter.setItemClickListener(VideoFolderActivity.this::openFolder);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openFolder(View view, int index) {
        Intent intent = new Intent(this, VideoActivity.class);
        // Uri.encode escapes everything except "/", e.g. "/sdcard/My Videos" becomes
        // "/sdcard/My%20Videos". VideoActivity reads it back with uri.getPath(), which decodes it
        // to the original path.
        intent.setData(Uri.parse(Uri.encode(folders.get(index).getDir(), "/")));
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // handler is not declared in this class, so it comes from SwipeBackActivity; the rebuild
        // runs 100 ms after the change.
        handler.postDelayed(VideoFolderActivity.this::clearFragments, 100);
    }

    private void clearFragments() {
        setupRecycler();
    }
}
