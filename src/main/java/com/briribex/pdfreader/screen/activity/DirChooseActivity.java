/*
 * Lets the user pick a target folder for a copy, move or save-path action. Browsing starts in
 * either the app's own directory or external storage, chosen by two tabs. Folder navigation is
 * done by sending handler messages: 10 opens a folder at the top of the list, and 11 goes up and
 * restores the scroll position saved when that folder was left. pathStack and the breadcrumb views
 * in pathContainer are kept in step, one segment per stack entry after the container's first
 * child. The function button reports currentDir as the result, posts a bus event named after the
 * launch type, and finishes.
 */
package com.briribex.pdfreader.screen.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.FileProgressItem;
import com.briribex.pdfreader.model.IntSize;
import com.briribex.pdfreader.screen.adapter.FileListAdapter;
import com.briribex.pdfreader.screen.main.browser.SortedFileBrowser;
import com.briribex.pdfreader.utils.BitmapSampler;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirChooseActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener {

    private Button functionButton;

    private RelativeLayout pdfReaderTab;
    private RelativeLayout sdcardTab;
    private TextView leftTabText;
    private TextView rightTabText;
    private View leftIndicator;
    private View rightIndicator;

    private HorizontalScrollView pathScroll;
    private LinearLayout pathContainer;
    private ImageButton backButton;

    private ListView fileListView;
    private FileListAdapter fileAdapter;
    private List<FileProgressItem> fileItems;

    /**
     * Root of the active tab; onBackPressed compares currentDir against it to decide between going
     * up and closing the screen.
     */
    private File rootDir;
    private File currentDir;

    /**
     * Launch mode read from the "PDF_COPY_OR_MOVE_TYPE" extra; it sets the button label and the
     * event posted on confirm.
     */
    private String copyOrMoveType;

    /**
     * From the "REMOVE_SELECT" extra; when true, leaving from the root also posts
     * "PDF_LOCAL_REMOVE_SELECT".
     */
    private boolean removeSelect;

    /**
     * Keyed by absolute folder path. The value packs first visible list position into width and
     * that row's top offset into height, saved in onItemClick and consumed by message 11.
     */
    private Map<String, IntSize> scrollPositions = new HashMap<String, IntSize>();
    /**
     * One File per breadcrumb segment, root first; segment views carry their 1-based index here as
     * their view id.
     */
    private List<File> pathStack = new ArrayList<File>();

    @Override
    public void onMessage(Message msg) {
        // Both cases reload the list for the folder in msg.obj; they differ only in how the list
        // is scrolled afterwards.
        switch (msg.what) {
            case 10: { // 進入内層目錄
                currentDir = (File) msg.obj;
                fileItems = loadItems(currentDir);

                fileAdapter.clearItems();
                fileAdapter.addItems(fileItems);
                fileAdapter.notifyDataSetChanged();

                // A newly opened folder always starts at its first row.
                fileListView.setSelection(0);
                break;
            }
            case 11: { // 回到上層目錄
                currentDir = (File) msg.obj;
                fileItems = loadItems(currentDir);

                fileAdapter.clearItems();
                fileAdapter.addItems(fileItems);
                fileAdapter.notifyDataSetChanged();

                // Restores the exact position and pixel offset recorded when the user entered a
                // subfolder from this one.
                IntSize mItemCache = scrollPositions.get(currentDir.getAbsolutePath());
                fileListView.setSelectionFromTop(mItemCache.width, mItemCache.height);
                // The entry is dropped once used, so re-entering the folder later stores a fresh
                // position.
                scrollPositions.remove(currentDir.getAbsolutePath());
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
        }
        setContentView(R.layout.activity_dir_choose);
        // Makes this activity the handler's callback, so messages 10 and 11 sent below arrive in
        // onMessage.
        handler.setCallback(this);
        // Swipe-back is off, so leaving goes through onBackPressed and its folder-up logic.
        setSwipeEnabled(false);
        initViews();
        initData();
        // Click listeners are attached only here, after initData has created the adapter and the
        // first breadcrumb.
        clearFragments();
    }

    private void initViews() {
        functionButton = (Button) findViewById(R.id.bt_dirChoose_functionName);
        pdfReaderTab = (RelativeLayout) findViewById(R.id.rl_dirChoose_pdfReader);
        sdcardTab = (RelativeLayout) findViewById(R.id.rl_dirChoose_sdcard);
        leftTabText = (TextView) findViewById(R.id.tv_dirChoose_left);
        rightTabText = (TextView) findViewById(R.id.tv_dirChoose_right);
        leftIndicator = findViewById(R.id.view_dirChoose_left);
        rightIndicator = findViewById(R.id.view_dirChoose_right);
        leftIndicator.setVisibility(View.VISIBLE);
        rightIndicator.setVisibility(View.GONE);

        pathScroll = (HorizontalScrollView) findViewById(R.id.hsv_dirChoose_dir);
        pathContainer = (LinearLayout) findViewById(R.id.ll_dirChoose_dir);
        backButton = (ImageButton) findViewById(R.id.ibt_dirChoose_back);
        fileListView = ((ListView) findViewById(R.id.lv_dirChoose_));

        if (getIntent() != null) {
            copyOrMoveType = getIntent().getStringExtra("PDF_COPY_OR_MOVE_TYPE");
            removeSelect = getIntent().getBooleanExtra("REMOVE_SELECT", false);
            // The type sets the button label: copy types get the paste text, move types the move
            // text, and path selection the save-path text; any other value keeps the layout's
            // label.
            if (!TextUtils.isEmpty(copyOrMoveType)) {
                switch (copyOrMoveType) {
                    case "LOCAL_COPY":
                        functionButton.setText(R.string.dir_paste);
                        break;
                    case "LOCAL_MOVE":
                        functionButton.setText(R.string.dir_move);
                        break;
                    case "17PDF_COPY":
                        functionButton.setText(R.string.dir_paste);
                        break;
                    case "17PDF_MOVE":
                        functionButton.setText(R.string.dir_move);
                        break;
                    case "LOCAL_PATH_SELECT":
                        functionButton.setText(R.string.pdf_export_select_save_path);
                        break;
                }
            }
        }
    }

    private void initData() {
        // The screen opens on the app directory tab, matching the initial indicator visibility set
        // in initViews.
        rootDir = currentDir = new File(StoragePaths.getAppDirectory());
        addPathSegment(currentDir, 0);

        fileItems = loadItems(currentDir);
        fileAdapter = new FileListAdapter(this, handler);
        fileAdapter.addItems(fileItems);
        fileListView.setAdapter(fileAdapter);
    }

    private void clearFragments() {
        pdfReaderTab.setOnClickListener(this);
        sdcardTab.setOnClickListener(this);
        functionButton.setOnClickListener(this);;
        backButton.setOnClickListener(this);
        fileListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dirChoose_pdfReader: {
                leftIndicator.setVisibility(View.VISIBLE);
                rightIndicator.setVisibility(View.GONE);
                leftTabText.setTextColor(ContextCompat.getColor(this, R.color.primary_red));
                rightTabText.setTextColor(ContextCompat.getColor(this, R.color.primary_tab_text_color));
                
                // Switching tabs resets root and breadcrumb (mode 0 clears the older segments),
                // then message 10 reloads the list from the top.
                rootDir = currentDir = new File(StoragePaths.getAppDirectory());
                addPathSegment(currentDir, 0);
                handler.sendMessage(handler.obtainMessage(10, rootDir));
                break;
            }
            case R.id.rl_dirChoose_sdcard: {
                leftIndicator.setVisibility(View.GONE);
                rightIndicator.setVisibility(View.VISIBLE);
                leftTabText.setTextColor(ContextCompat.getColor(this, R.color.primary_tab_text_color));
                rightTabText.setTextColor(ContextCompat.getColor(this, R.color.primary_red));
                
                // The external storage tab uses mode 1, which also clears the breadcrumb but
                // labels the root segment with the sdcard string.
                rootDir = currentDir = Environment.getExternalStorageDirectory();
                addPathSegment(currentDir, 1);
                handler.sendMessage(handler.obtainMessage(10, rootDir));
                break;
            }
            case R.id.bt_dirChoose_functionName: {
                Intent returnIntent = new Intent();
                // Every confirm returns the chosen folder under "result"; path selection below
                // replaces this result with one carrying "select_path" instead.
                returnIntent.putExtra("result", currentDir.getAbsolutePath());
                setResult(RESULT_OK, returnIntent);
                // The shared browser is refreshed before the events go out.
                SortedFileBrowser.getInstance().refresh();
                // Each copy or move type posts its own result event name with the selected folder
                // path.
                switch (copyOrMoveType) {
                    case "LOCAL_COPY":
                        EventBusHelper.getInstance().post(new MessageEvent<String>("LOCAL_COPY_RESULT", currentDir.getAbsolutePath()));
                        break;
                    case "LOCAL_MOVE":
                        EventBusHelper.getInstance().post(new MessageEvent<String>("LOCAL_MOVE_RESULT", currentDir.getAbsolutePath()));
                        break;
                    case "17PDF_COPY":
                        EventBusHelper.getInstance().post(new MessageEvent<String>("PDF_COPY_RESULT", currentDir.getAbsolutePath()));
                        break;
                    case "17PDF_MOVE":
                        EventBusHelper.getInstance().post(new MessageEvent<String>("PDF_MOVE_RESULT", currentDir.getAbsolutePath()));
                        break;
                    case "LOCAL_PATH_SELECT":
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("select_path", currentDir.getAbsolutePath());
                        intent.putExtras(bundle);
                        // This second setResult overrides the earlier one, so the caller gets only
                        // the "select_path" bundle.
                        setResult(RESULT_OK, intent);
                        break;
                }
                DirChooseActivity.this.finish();
                break;
            }
            case R.id.ibt_dirChoose_back: {
                // The container holds one fixed first child plus one view per segment, so more
                // than 2 children means there is a folder above the current one.
                if (pathContainer.getChildCount() > 2) {
                    goBack();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a file row does nothing; only folders can be entered.
        if (fileItems.get(position).file.isFile()) {
            return;
        }

        // Saves this folder's scroll state before leaving it, so message 11 can restore it when
        // the user comes back up.
        scrollPositions.put(currentDir.getAbsolutePath(), new IntSize(fileListView.getFirstVisiblePosition(), fileListView.getChildAt(0).getTop()));

        FileProgressItem item = fileItems.get(position);
        // Mode 2 appends a segment with the folder's own name without clearing the existing path.
        addPathSegment(item.file, 2);
        handler.sendMessage(handler.obtainMessage(10, item.file));
    }

    @Override
    public void onBackPressed() {
        // Paths are compared as strings, so reaching the tab root by going up counts as being at
        // the root.
        if (rootDir.getAbsolutePath().equals(currentDir.getAbsolutePath())) {
            if (removeSelect) {
                EventBusHelper.getInstance().post(new MessageEvent<>("PDF_LOCAL_REMOVE_SELECT", true));
            }
            super.onBackPressed();
        } else {
            goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private View.OnClickListener pathClickListener;

    /**
     * isSdcard picks the segment kind: 0 starts a new app-directory path, 1 starts a new storage
     * path, and any other value appends a subfolder.
     */
    private void addPathSegment(final File path, int isSdcard) {
        // One shared listener is created on first use and reused by every segment view.
        if (pathClickListener == null) {
            pathClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPathSegmentClick(v);
                }
            };
        }

        TextView pathSegment = new TextView(this);
        pathSegment.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pathSegment.setGravity(Gravity.BOTTOM);
        pathSegment.setTextColor(0x89000000);
        // Phones use a fixed 14; tablets scale 18 by screen width over 800 density units, for
        // example width 1600 at density 2 gives 1600 / 1600 * 18 = 18.
        if (!ScreenUtils.isTablet(this)) {
            pathSegment.setTextSize(14);
        } else {
            float width = ScreenUtils.getScreenWidth(this);
            float size = width / (ScreenUtils.getDensity(this) * 800) * 18;
            pathSegment.setTextSize(size);
        }
        pathSegment.getPaint().setFakeBoldText(true);
        pathSegment.setBackgroundResource(R.drawable.rectangle_0000);

        // Modes 0 and 1 empty pathStack and remove all views after the first, so the new segment
        // becomes the only one.
        if (isSdcard == 0) {
            pathStack.clear();
            pathContainer.removeViews(1, pathContainer.getChildCount() - 1);
            pathSegment.setText("17PDF / ");
        } else if (isSdcard == 1) {
            pathStack.clear();
            pathContainer.removeViews(1, pathContainer.getChildCount() - 1);
            pathSegment.setText(" " + getResources().getString(R.string.fileManager_sdcard) + " / ");
        } else {
            pathSegment.setText(" " + path.getName() + " / ");
        }
        pathStack.add(path);

        // After the add, the id equals this segment's 1-based position in pathStack;
        // onPathSegmentClick relies on this.
        pathSegment.setId(pathStack.size());
        pathSegment.setOnClickListener(pathClickListener);
        pathContainer.addView(pathSegment);
        // The short delay lets layout run first, so the scroll uses the width that includes the
        // new segment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollPathToEnd();
            }
        }, 10);
        refreshPathColors();
    }

    private void onPathSegmentClick(View v) {
        int id = v.getId();
        // Tapping the last segment, the current folder, changes nothing.
        if (id == pathStack.size()) {
            return;
        }
        // Pops every segment after the tapped one. For stack [root, A, B, C] and tapping A (id 2),
        // count is 2: C then B are removed, currentDir ends as B, and B's parent A is loaded.
        final int count = pathStack.size() - id;
        for (int i = 0; i < count; i++) {
            currentDir = pathStack.get(pathStack.size() - 1);
            pathContainer.removeViewAt(pathContainer.getChildCount() - 1);
            pathStack.remove(pathStack.size() - 1);
        }
        scrollPathToEnd();
        // Message 11 opens the parent of the last popped folder, which is the tapped folder, and
        // restores its saved scroll state.
        handler.sendMessage(handler.obtainMessage(11, currentDir.getParentFile()));
        refreshPathColors();
    }

    private void scrollPathToEnd() {
        // Scrolls the breadcrumb strip right by the width of the scroll view's last child to bring
        // the newest segment into view.
        View lastChild = pathScroll.getChildAt(pathScroll.getChildCount() - 1);
        pathScroll.scrollBy(lastChild.getWidth(), 0);
    }

    private void refreshPathColors() {
        for (int i = 0; i < pathContainer.getChildCount(); i++) {
            View child = pathContainer.getChildAt(i);
            if (child instanceof TextView) {
                // The last child, the current folder, gets one text color and all earlier text
                // children get another.
                if (i == pathContainer.getChildCount() - 1) {
                    ((TextView) child).setTextColor(0xFF303030);
                } else {
                    ((TextView) child).setTextColor(0xFF808080);
                }
            }
        }
    }

    private void goBack() {
        // Drops the current folder's entry and view; currentDir is updated only when message 11 is
        // handled.
        pathStack.remove(pathStack.size() - 1);
        pathContainer.removeViewAt(pathContainer.getChildCount() - 1);
        scrollPathToEnd();

        // Loads currentDir's parent, which is the folder the removed segment pointed back to.
        handler.sendMessage(handler.obtainMessage(11, currentDir.getParentFile()));
        refreshPathColors();
    }

    private List<FileProgressItem> loadItems(File dir) {
        List<FileProgressItem> files = new ArrayList<FileProgressItem>();
        // Hidden files and the excluded work folders are filtered out before sorting.
        File[] filesArray = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return isVisibleFile(f);
            }
        });
        // listFiles returns null when the folder can't be read or isn't a directory, and this
        // turns that case into an empty list.
        if (filesArray == null) {
            filesArray = new File[0];
        }
        // Entries are ordered by name, ignoring case, before being split into folders and files.
        Arrays.sort(filesArray, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return compareByName(lhs, rhs);
            }
        });
        List<FileProgressItem> fileItems = new ArrayList<>();
        List<FileProgressItem> folderItems = new ArrayList<>();
        for (File file : filesArray) {
            if (file.isDirectory()) {
                if ("17PDF".equals(file.getName())) {
                    files.add(new FileProgressItem(this, null, file));
                } else {
                    folderItems.add(new FileProgressItem(DirChooseActivity.this, null, file));
                }
            } else if (file.getName().toLowerCase().endsWith(".zip")
                    || file.getName().toLowerCase().endsWith(".txt")
                    || file.getName().toLowerCase().endsWith(".html")
                    || file.getName().toLowerCase().endsWith(".pdf")
                    || BitmapSampler.isImage(file.getAbsolutePath())) {
                fileItems.add(new FileProgressItem(DirChooseActivity.this, null, file));
            }
        }

        // only folders are listed; the app folder comes first
        files.addAll(folderItems);
        return files;
    }

    /**
     * Hides hidden entries and any entry named exactly "Thumbnails", "ScanProjects" or
     * "TempProjects".
     */
    private static boolean isVisibleFile(File file) {
        return !file.isHidden()
                && !file.getName().equals("Thumbnails")
                && !file.getName().equals("ScanProjects")
                && !file.getName().equals("TempProjects");
    }

    private static int compareByName(File f1, File f2) {
        return f1.getName().compareToIgnoreCase(f2.getName());
    }

}
