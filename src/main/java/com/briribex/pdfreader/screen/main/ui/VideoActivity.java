/*
 * Lists the video files in a directory named by the intent's data URI and opens a tapped one
 * through FileUtils.openMediaFile. The directory is scanned on a TaskExecutor worker thread, which
 * fills videoNames and then sends message 0 to a main-looper handler. That handler builds the grid
 * on the UI thread. A configuration change sends the same message after 100 ms, rebuilding the
 * grid from the names already found.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.screen.main.adapter.VideoItemAdapter;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ImageFileUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoActivity extends SwipeBackActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public SpaceItemDecoration itemDecoration;
    private VideoItemAdapter adapter;
    private File videoDir;
    private List<String> videoNames;
    /**
     * Bound to the main looper, so clearFragments touches views on the UI thread even when the
     * message comes from the scanning thread. Only message 0 is acted on.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    clearFragments();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_video);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.video_recycleview);
        Uri uri = getIntent().getData();
        // With no URI, videoDir stays null and the scan yields an empty list.
        if (uri != null) {
            videoDir = new File(uri.getPath());
            if (videoDir == null || !videoDir.exists()) {
                finish();
                // Returning here skips the toolbar setup and the scan once the directory is found
                // missing.
                return;
            }
        }
        initActionBar();

        loadVideosInBackground();
    }

    public void initActionBar() {
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.type_video_roll));
            }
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

    private void loadVideosInBackground() {
        TaskExecutor.getInstance().execute(VideoActivity.this::scanVideos);
    }

    private void scanVideos() {
        if (videoDir != null) {
            // File.list returns null when the path is not a directory or cannot be read, which is
            // turned into an empty list.
            String[] names = videoDir.list(VideoActivity::isVideoFile);
            // Arrays.asList gives a fixed-size list backed by the returned array.
            videoNames = names != null ? Arrays.asList(names) : new ArrayList<>();
        } else {
            videoNames = new ArrayList<>();
        }
        // The message is sent only after videoNames is assigned, so the handler builds the grid
        // from the finished list.
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Keeps a name only if the joined file exists and ImageFileUtils.isVideoPath accepts its
     * absolute path.
     */
    private static boolean isVideoFile(File file, String filename) {
        File f = new File(file, filename);
        return f.exists() && ImageFileUtils.isVideoPath(f.getAbsolutePath());
    }

    /**
     * Rebuilds the grid from scratch. The old decoration is removed first so spacing does not
     * stack across rebuilds, and the column count is taken again from getGridColumns.
     */
    private void clearFragments() {
        recyclerView.setHasFixedSize(true);
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        int spanCount = AppUtils.getGridColumns(this);
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new SpaceItemDecoration(
                ScreenUtils.dp(this, 1),
                ScreenUtils.dp(this, 1),
                ScreenUtils.dp(this, 1),
                ScreenUtils.dp(this, 1));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same videoNames list, so a clicked index in onVideoClicked maps to
        // the same name.
        adapter = new VideoItemAdapter(this, videoNames, videoDir);
        adapter.setItemClickListener(VideoActivity.this::onVideoClicked);
        recyclerView.setAdapter(adapter);
    }

    private void onVideoClicked(View view, int index) {
        // The path is the directory, a slash and the name, e.g. "/sdcard/Movies" and "clip.mp4"
        // give "/sdcard/Movies/clip.mp4".
        FileUtils.openMediaFile(this, "video", videoDir + "/" + videoNames.get(index));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rebuild is delayed by 100 ms and goes through message 0, so it runs on the main
        // thread.
        refreshHandler.sendEmptyMessageDelayed(0, 100);
    }
}
