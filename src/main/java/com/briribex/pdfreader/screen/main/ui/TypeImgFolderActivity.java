/*
 * Shows a grid of photo folders passed in the launching intent's extras under "photos" as a list
 * of TypePhotosFolderInfo. onCreate copies that list, inflates the layout, binds the toolbar and
 * pull-to-refresh list in clearFragments, sets up the toolbar, and then builds the grid.
 * setupRecycler is also rerun on every configuration change, rebuilding the layout manager,
 * spacing decoration and adapter with a freshly computed column count.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.screen.main.adapter.PhotosFolderAdapter;
import com.briribex.pdfreader.screen.main.model.TypePhotosFolderInfo;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.widget.pullToRefreshRecyclerView.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TypeImgFolderActivity extends SwipeBackActivity {
    Toolbar toolbar;
    PullToRefreshRecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public SpaceItemDecoration itemDecoration;
    private PhotosFolderAdapter adapter;
    /**
     * Raw pixel value split across the list's padding in setupRecycler.
     */
    int padding = 24;
    private List<TypePhotosFolderInfo> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is cast to ArrayList without a type check, and its items are copied into
            // folders, which the adapter then shows.
            ArrayList<TypePhotosFolderInfo> temps = (ArrayList<TypePhotosFolderInfo>) bundle.get("photos");
            folders.clear();
            folders.addAll(temps);
        } else {
            finish();
        }
        setContentView(R.layout.activity_documentfold);
        clearFragments();
        initActionBar();
        setupRecycler();
    }

    /**
     * Only looks up the toolbar and list, so it must run after setContentView.
     */
    private void clearFragments() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.documentfold_recycleview);
    }

    public void initActionBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            toolbar.setTitle(getResources().getString(R.string.type_photos));
            toolbar.setNavigationIcon(R.drawable.selector_arrowback);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupRecycler() {
        recyclerView.setBackgroundColor(getResources().getColor(R.color.color_left_bg));
        recyclerView.getRecyclerView().setHasFixedSize(true);
        try {
            // The previous decoration is removed before a new one is added; otherwise each
            // configuration change would stack one more spacing decoration and the gaps would
            // grow.
            if (itemDecoration != null) {
                recyclerView.getRecyclerView().removeItemDecoration(itemDecoration);
            }
            int spanCount = AppUtils.getGridColumns(this);
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            // Only the third spacing value is nonzero, at 10 dp.
            itemDecoration = new SpaceItemDecoration(
                    ScreenUtils.dp(this, 0),
                    ScreenUtils.dp(this, 0),
                    ScreenUtils.dp(this, 10),
                    ScreenUtils.dp(this, 0));
            recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            // Integer division on padding 24 gives 12 px left, 4 px top, 12 px right and 12 px
            // bottom, in pixels rather than dp.
            recyclerView.setPadding(padding / 2, padding / 6, padding / 2, padding / 2);
            adapter = new PhotosFolderAdapter(this, folders);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding recomputes the column count from getGridColumns for the new configuration.
        setupRecycler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Running item animations are jumped to their end state whenever the activity stops.
        recyclerView.getRecyclerView().getItemAnimator().endAnimations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
