/*
 * Lists the image files in a folder, passed as the Intent's data URI, in a staggered grid, and
 * opens a tapped image in ViewPagerPhotosActivity. After the views are set up, loadPhotos scans
 * the folder on a TaskExecutor thread into fileNames. The scan then posts a message code to
 * handler6 on the main thread. That handler rebuilds the layout manager and spacing in
 * clearFragments and installs a fresh PhotoAdapter. Configuration changes send the same message,
 * so the grid is rebuilt without rescanning. The adapter and its holders read folder and fileNames
 * straight from the activity.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ImageFileUtils;
import com.briribex.pdfreader.utils.PhotosLoader;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.widget.pullToRefreshRecyclerView.PullToRefreshRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class PhotosBrowseActivity extends SwipeBackActivity {

    Toolbar toolbar;
    PullToRefreshRecyclerView documentList;
    private StaggeredGridLayoutManager layoutManager;
    private SpaceItemDecoration itemDecoration;
    /**
     * folder is set only when the Intent carries data. If it stays null, the scan leaves fileNames
     * null and the grid shows zero items.
     */
    private File folder;
    /**
     * fileNames holds bare names relative to folder. It is written on the executor thread and read
     * on the main thread only after handler6's message arrives.
     */
    private List<String> fileNames;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Uri uri = getIntent().getData();
        if(uri != null){
            folder = new File(uri.getPath());
            // finish() does not return from onCreate, so the layout, toolbar and scan below still
            // run before the activity closes.
            if(folder == null || !folder.exists()){
                finish();
            }
        }
        setContentView(R.layout.activity_documentfold);
        findViews();
        setupToolbar();
        loadPhotos();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        documentList = (PullToRefreshRecyclerView) findViewById(R.id.documentfold_recycleview);
    }

    public void setupToolbar() {
        // Any toolbar setup failure is printed and ignored, and the screen carries on.
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.type_camerea_roll));
            }
            toolbar.setNavigationIcon(R.drawable.selector_arrowback);
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNavigationClick(View v) {
        finish();
    }

    public void loadPhotos() {
        TaskExecutor.getInstance()
                .execute(() -> scanFolder());
    }

    private void scanFolder(){
        try {
            if (folder != null) {
                // If folder.list returns null, because the folder is not a directory or an I/O
                // error occurred, Arrays.asList throws and the catch below closes the screen.
                fileNames = Arrays.asList(folder.list((File dir, String name) -> PhotosBrowseActivity.isImageFile(dir,name)));
            }
            // The message is sent even when folder is null, so an empty adapter is still
            // installed.
            handler6.sendEmptyMessage(285212674);
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }


    /**
     * The handler is bound to the main looper, so adapter and layout changes run on the UI thread
     * whichever thread sends the message.
     */
    private Handler handler6 = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 285212674) {
                clearFragments();
                // A new adapter is created for each message, so every item is bound again after a
                // configuration change.
                adapter = new PhotoAdapter();
                documentList.setAdapter(adapter);
            }
        }
    };

    private static boolean isImageFile(File dir, String name) {
        File file = new File(dir, name);
        // An entry that no longer exists when the filter checks it is excluded from the list.
        if (file.exists()) {
            return ImageFileUtils.isImageFile(file.getAbsolutePath());
        }
        return false;
    }

    public void clearFragments() {
        documentList.getRecyclerView().setHasFixedSize(true);
        try {
            // The previous decoration is removed first, so repeated rebuilds do not stack extra
            // spacing.
            if (itemDecoration != null) {
                documentList.getRecyclerView().removeItemDecoration(itemDecoration);
            }
            // The column count is re-read from AppUtils.getTabletColumns on every rebuild, so a
            // configuration change can change it.
            layoutManager = new StaggeredGridLayoutManager(AppUtils.getTabletColumns(this), StaggeredGridLayoutManager.VERTICAL);
            // Every item gets 1dp of spacing on all four sides, converted to pixels for the
            // current density.
            itemDecoration = new SpaceItemDecoration(ScreenUtils.dpToPx(this, 1.0F), ScreenUtils.dpToPx(this, 1.0F), ScreenUtils.dpToPx(this, 1.0F),
                    ScreenUtils.dpToPx(this, 1.0F));

            documentList.getRecyclerView().addItemDecoration(itemDecoration);
            documentList.getRecyclerView().setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Running item animations are ended when the screen stops, so they do not continue while
        // the screen is hidden.
        documentList.getRecyclerView().getItemAnimator().endAnimations();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This reuses the scan-done message to rebuild the grid for the new configuration from the
        // current fileNames, without a new scan.
        handler6.sendEmptyMessage(285212674);
    }

    class PhotoAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        public PhotoAdapter() {
            inflater = LayoutInflater.from(PhotosBrowseActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((PhotoViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        public PhotoViewHolder createItemHolder(ViewGroup viewGroup, int i) {
            return new PhotoViewHolder(inflater.inflate(R.layout.layout_img_item, viewGroup, false));
        }

        public void bindItem(PhotoViewHolder holder, int i) {
            // The full path joins the folder's absolute path and the name with "/". For example,
            // "/sdcard/DCIM" and "a.jpg" give "/sdcard/DCIM/a.jpg".
            String path = folder.getAbsolutePath() + "/" + fileNames.get(i);
            holder.setImagePath(path);
            holder.setPosition(i);
            // The theme colour and the unchecked box are reset before the thumbnail request, so a
            // recycled holder does not keep showing its previous image.
            holder.image.setImageResource(R.color.theme_color);
            holder.selectBox.setImageResource(R.drawable.ic_checkbox_off_blue_24dp);

            PhotosLoader.getInstance(3, PhotosLoader.Type.LIFO).loadImage(path, holder.image);
        }

        @Override
        public int getItemCount() {
            return fileNames == null ? 0 : fileNames.size();
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            String imagePath = "";
            int position;
            private ImageView image;
            private ImageButton selectBox;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.id_item_image);
                image.setOnClickListener(this);

                selectBox = (ImageButton) itemView.findViewById(R.id.id_item_select);
                // Each item is sized as a square, using AppUtils.getItemSpacing for both width and
                // height.
                itemView.setLayoutParams(new RelativeLayout.LayoutParams(AppUtils.getItemSpacing(itemView.getContext()), AppUtils.getItemSpacing(itemView.getContext())));
                // The selection box is hidden because this grid only browses images.
                selectBox.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.id_item_image) {
                    Bundle bundle = new Bundle();
                    // The viewer receives the folder, the whole name list and the tapped index
                    // under the keys "currentDir", "mImgs" and "position", so it can start at the
                    // tapped image.
                    bundle.putString("currentDir", folder.getAbsolutePath());
                    // The cast works because the list built by Arrays.asList is Serializable.
                    bundle.putSerializable("mImgs", (Serializable) fileNames);
                    bundle.putInt("position", position);
                    openActivity(ViewPagerPhotosActivity.class, bundle);
                }
            }

            public void setImagePath(String imagePath) {
                this.imagePath = imagePath;
            }

            /**
             * position is set in bindItem, so it matches the index that was used to build this
             * holder's path.
             */
            public void setPosition(int number) {
                this.position = number;
            }


        }
    }
}
