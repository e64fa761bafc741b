/*
 * Shows the user's scan projects in a grid, loaded from RecentAndScanDao, sorted by the saved
 * order, and toggles the empty-state views when none exist. A tap opens the project detail screen.
 * A long press opens a menu activity whose result (request 0x100) leads to rename, delete,
 * continue scanning, export or share; rename and delete go through a second dialog (0x101, 0x102).
 * The index stored in selectedPosition on a tap or long press is what every later result and
 * export step reads from scanProjects, and MyApplication.scanProject holds the chosen project for
 * the scan and PDF screens. Export runs on TaskExecutor and reports back through a delayed handler
 * message handled in onMessage, while share runs as an RxJava chain. An EventBus event tagged
 * "isFromScanFragment" reloads the list.
 */
package com.briribex.pdfreader.screen.main.scan;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.ScanProjectSorter;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.adapter.ScanProjectAdapter;
import com.briribex.pdfreader.screen.activity.scan.ScanActivity;
import com.briribex.pdfreader.screen.activity.scan.ScanMenuActivity;
import com.briribex.pdfreader.screen.dialog.DialogRenameActivity;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;
import com.briribex.pdfreader.screen.home.view.activity.ScanFilePlanimegraphActivity;
import com.briribex.pdfreader.screen.main.browser.SortedFileBrowser;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.file.FileUtils;
import briribex.kmdatacenter.api.request.GuardedSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements MessageListener so that messages posted to the handler, once onViewCreated sets this
 * fragment as its callback, arrive in onMessage.
 */
public class ScanFragment extends BaseFragment implements MessageListener {

    /**列表*/
    public List<ScanProjectInfo> scanProjects;
    /**
     * Replaced, together with the adapter and empty views, whenever onConfigurationChanged
     * re-inflates the layout.
     */
    private GridView gridView;
    private ScanProjectAdapter adapter;
    /**列表为空时,显示提示文字view*/
    private TextView emptyTipView;
    /**列表为空时显示的ViewStub*/
    private ViewStub emptyStub;
    /**ScanFilePlanimegraphActivity.class ScanActivity.class ScanMenuActivity.class  DialogRenameActivity.class DialogTipActivity.class*/
    private Intent intent;
    /**被点击的列表项目下标*/
    private int selectedPosition;
    /**
     * Set in onAttach and used for intents, dialogs, toasts and screen metrics; it is null until
     * the fragment is attached.
     */
    private Context ctx;
    /**处理中的进度框*/
    private ProgressDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just the view's; onDestroy unregisters
        // it.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        setHasOptionsMenu(true);

        this.gridView = (GridView) view.findViewById(R.id.gv_fragmentScan_);
        this.emptyTipView = (TextView) view.findViewById(R.id.tv_fragmentScan_tishi);
        this.emptyStub = (ViewStub) view.findViewById(R.id.scan_view_stub);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any export, because exportProjectInBackground posts its result to this
        // handler and only the callback delivers it to onMessage.
        handler.setCallback(this);

        // The adapter has to exist before refreshProjects, since refreshAdapter clears and refills
        // it.
        adapter = new ScanProjectAdapter();//创建适配器对象
        gridView.setAdapter( adapter);
        refreshProjects();
        // Installs the tap and long-press listeners on the grid.
        loadDataIfVisible();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads projects from the database so changes made in other screens, such as new scans,
        // show up on return.
        refreshProjects();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 清理临时目录中的文件
        FileUtils.deleteFilesInDirectory(AppDirectories.getTempProjectsDir());
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    //region ----- load & refresh -----

    private void loadDataIfVisible() {
        gridView.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id)); //进入项目详情界面ScanFilePlanimegraphActivity.class
        gridView.setOnItemLongClickListener((parent, view, position, id) -> handleItemLongClick(parent, view, position, id));  //进入菜单界面ScanMenuActivity.class
    }

    /**列表项目点击事件*/
    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores the tap when AppUtils.isRepeatedClick(600) reports it as a repeat.
        if (AppUtils.isRepeatedClick(600)){
            return;
        }
        // Positions at or beyond the list size are ignored, so no project is selected for them.
        if (position < scanProjects.size()){
            selectedPosition = position;

            // 将scanProjects.get(position)放入MyApplication.scanProject中
            MyApplication.scanProject.setScanProjectInfo(scanProjects.get(position));
            // 记录点开哪一个item
            AppDirectories.getPreferences().edit().putInt("scanProjectIndex", position).commit();

            // The detail screen receives the project name under "name"; the saved
            // "scanProjectIndex" preference records which item was opened.
            intent = new Intent(ctx, ScanFilePlanimegraphActivity.class);
            intent.putExtra("name", scanProjects.get(position).name);
            startActivity(intent);
        }
    }

    /**列表项目长点击事件*/
    private boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < scanProjects.size()){
            selectedPosition = position;

            // 将scanProjects.get(position)放入MyApplication.scanProject中
            MyApplication.scanProject.setScanProjectInfo(scanProjects.get(position));

            intent = new Intent(ctx, ScanMenuActivity.class);
            intent.putExtra("name", scanProjects.get(position).name);
            // Request code 0x100 routes the menu's answer to the menu branch of onActivityResult.
            startActivityForResult(intent, 0x100);

        }
        // Always returns true, consuming the long press even when the position was out of range.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers are handled; a cancelled menu or dialog changes nothing.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 0x100://菜单
                    // 获取返回结果，进行相应处理
                    int result = data.getIntExtra("result", 0);
                    // Menu codes: 0x300 export, 0x301 share, 0x302 rename, 0x303 continue
                    // scanning, 0x304 delete; any other value falls through to the break.
                    switch (result){
                        case 0x302://菜单Menu返回 - 重命名
                            try {
                                // Opens the rename dialog pre-filled with the current name; its
                                // answer returns under 0x101. If selectedPosition no longer
                                // indexes the list, the exception is logged and nothing opens.
                                intent = new Intent(ctx, DialogRenameActivity.class);
                                intent.putExtra("name", scanProjects.get(selectedPosition).name);
                                startActivityForResult(intent, 0x101);
                                return;
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                return;
                            }
                        case 0x304://菜单Menu返回 - 删除
                            try {
                                // Builds the delete confirmation from string resources, with the
                                // project name formatted into the message; confirmation returns
                                // under 0x102.
                                intent = new Intent(ctx, DialogTipActivity.class);
                                intent.putExtra("title", getString(R.string.scan_project_delete));
                                String contentStr = String.format(getString(R.string.scan_project_delete_conent)
                                        , scanProjects.get(selectedPosition).name);
                                intent.putExtra("content", contentStr);
                                intent.putExtra("ok", getString(R.string.fileManager_delete));//删除
                                intent.putExtra("cancle", getString(R.string.cancel));// "取消"

                                startActivityForResult(intent, 0x102);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        case 0x303://菜单Menu返回 - 继续扫描
                            try {
                                // 将scanProjects.get(selectedPosition)放入MyApplication.scanProject
                                MyApplication.scanProject.setScanProjectInfo(scanProjects.get(selectedPosition));
                                //没有相机权限时不进入扫描界面
                                if (PermissionChecker.getInstance().checkPermission(getContext(), Manifest.permission.CAMERA)) { // 拥有拍照权限
                                    intent = new Intent(ctx, ScanActivity.class);
                                    startActivity(intent);
                                }
                                return;
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                return;
                            }
                        case 0x300://菜单Menu返回 - 导出
                            startExport();
                            return;
                        case 0x301://菜单Menu返回 - 分享
                            shareExportedPdf();
                            return;
                    }
                    break;

                case 0x101://重命名返回
                    // 在数据库中修改该项目名称 ScanProject
                    String re_name = data.getStringExtra("result");
                    // Only the "name" column is updated, for the row whose _id belongs to the
                    // selected project.
                    ContentValues cv = new ContentValues();
                    cv.put("name", re_name);
                    long row = RecentAndScanDao.getInstance().updateScanProject(scanProjects.get(selectedPosition)._id, cv);
                    // A row count of zero or more counts as success; only then are the in-memory
                    // name and grid updated and the toast shown.
                    if (row >= 0) {
                        scanProjects.get(selectedPosition).name = re_name;
                        adapter.notifyDataSetChanged();
                        ToastUtils.showToast(ctx, R.string.scan_rename_success);
                    }
                    break;
                case 0x102://删除返回
                    String result_delete = data.getStringExtra("result");
                    // The confirmation dialog answers "ok" under "result" when the user confirms.
                    if (result_delete != null && "ok".equals(result_delete)){
                        // 在数据库中删除该项目 ScanProject
                        ScanProjectInfo scanProject = scanProjects.get(selectedPosition);
                        long rows = RecentAndScanDao.getInstance().deleteScanProject(scanProject._id);
                        // Page files are removed only after the database delete returned zero or
                        // more.
                        if (rows >= 0) {
                            // 删除项目中扫描的每一页
                            for (int j = 0, length = scanProject.list.size(); j < length; j++) {
                                ScanProjectItemInfo item = scanProject.list.get(j);

                                // Each page can leave up to four files: for a page path "/p/1.jpg"
                                // these are "/p/1.jpg.cut.effect", "/p/1.jpg.cut",
                                // "/p/1.jpg.effect" and "/p/1.jpg" itself, each deleted only if it
                                // exists.
                                File projectItemCT = new File(item.path + ".cut.effect");
                                if (projectItemCT.exists()) {
                                    projectItemCT.delete();
                                }
                                File projectItemC = new File(item.path + ".cut");
                                if (projectItemC.exists()) {
                                    projectItemC.delete();
                                }
                                File projectItemT = new File(item.path + ".effect");
                                if (projectItemT.exists()) {
                                    projectItemT.delete();
                                }
                                File projectItem = new File(item.path);
                                if (projectItem.exists()) {
                                    projectItem.delete();
                                }
                            }
                            ToastUtils.showToast(ctx, R.string.scan_delete_success);
                        }
                        // The grid is rebuilt from the shortened in-memory list rather than
                        // re-read from the database.
                        scanProjects.remove(selectedPosition);

                        adapter.clearProjects();
                        adapter.addProjects(scanProjects);
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
        } // if end
    }


    //导出
    private void startExport() {
        // The progress dialog is dismissed in onMessage once the what == 1 message arrives.
        dialog = ProgressDialog.show(ctx, "", getString(R.string.processing));
        TaskExecutor.getInstance().execute(() -> exportProjectInBackground());
    }

    /**将文件转成一个PDF*/
    private void exportProjectInBackground() {
        try {
            // 导出pdf
            File file = new File(new File(StoragePaths.getAppDirectory()), scanProjects.get(selectedPosition).name + ".pdf");
            // The pages come from MyApplication.scanProject, set on the long press, not from the
            // list entry; the returned Bundle holds "isSuccess" and "file".
            Bundle bundle = ImageTool.exportPdf(MyApplication.scanProject, file);
            boolean isSuccess = bundle.getBoolean("isSuccess");
            // The file reported by exportPdf replaces the requested one, so the message carries
            // the path actually written.
            file = (File) bundle.get("file");

            final boolean succ = isSuccess;
            final File _file = file;

            // Repackages the result under the same keys as message what = 1 and delivers it 500 ms
            // later to onMessage on the handler's thread.
            Message message = handler.obtainMessage();
            Bundle _bundle = new Bundle();
            _bundle.putBoolean("isSuccess", succ);
            _bundle.putSerializable("file", _file);
            message.setData(_bundle);
            message.what = 1;
            handler.sendMessageDelayed(message, 500);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }
    }

    ///////////////////////////////////////
    // 导出为PDF并分享
    private void shareExportedPdf() {
        // Emits the list once, drops it if empty, builds the PDF, and drops the item if export
        // failed or the file is missing. It then copies the file if needed, with that work on the
        // TaskExecutor thread and results on the main thread. If a filter drops the item, onItem
        // never runs and no share sheet appears.
        Observable.just(scanProjects)
                .filter(ScanFragment::isListNonEmpty)
                .map(this::convertToPdf)
                .filter(ScanFragment::isExportSuccess)
                .map(ScanFragment::extractExportedFile)
                .filter(ScanFragment::fileExists)
                .map(this::copyToExportDir)
                .subscribeOn(Schedulers.from(TaskExecutor.getInstance().executor))
                .compose(this.<File>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showProgressOnSubscribe)
                .subscribe(new GuardedSubscriber<File>() {

                    @Override
                    public void onItem(File exportedFile) {
                        super.onItem(exportedFile);

                        // Clears the shared project once the PDF is ready, before the share sheet
                        // opens.
                        MyApplication.scanProject.clean();

                        String title = getResources().getString(R.string.share_export_pdf_to);
                        AppUtils2.shareFile(ctx, title, "application/pdf", exportedFile);
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        // Dismisses the progress dialog when the subscriber marks the stream
                        // completed.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**scanProjects列表是否有数据*/
    private static boolean isListNonEmpty(List<ScanProjectInfo> list) throws Exception {
        // A null or empty list makes the chain emit nothing.
        if (list == null || list.size() <= 0){
            return false;
        }
        return true;
    }

    private Bundle convertToPdf(List<ScanProjectInfo> list) throws Exception {
        // Deletes the cache directory before each share export, so copies from earlier shares do
        // not pile up there.
        FileUtils.deleteFile(new File(StoragePaths.getCacheDirectory(ctx)));
        File file = new File(AppDirectories.getTempProjectsDir(), scanProjects.get(selectedPosition).name + ".pdf");
        return ImageTool.exportPdf(MyApplication.scanProject, file);
    }

    private static boolean isExportSuccess(Bundle bundle) throws Exception {
        // A null Bundle or a missing "isSuccess" flag both count as failure.
        if (bundle != null && bundle.getBoolean("isSuccess")) {
            return true;
        }
        return false;
    }

    private static File extractExportedFile(Bundle bundle) throws Exception {
        return (File) bundle.get("file");
    }

    private static boolean fileExists(File file) throws Exception {
        return file != null && file.exists();
    }

    private File copyToExportDir(File file) throws Exception {
        String filePath = file.getAbsolutePath();
        // Copies only when the path lies outside the external storage root, the cache directory
        // and the files directory; a path under any of those is returned as is. A file elsewhere
        // is copied into the cache directory and the copy is returned.
        if (!filePath.startsWith(StoragePaths.getExternalStorageRoot())
                && !filePath.startsWith(StoragePaths.getCacheDirectory(ctx))
                && !filePath.startsWith(StoragePaths.getFilesDirectory(ctx, null))) {
            File exportDir = new File(StoragePaths.getCacheDirectory(ctx));
            return FileUtils.copyFileToFolder(file, exportDir);
        }
        return file;
    }

    private void showProgressOnSubscribe(Disposable disposable) throws Exception {
        // Stored in the same field the export path uses, so markCompleted dismisses whichever
        // dialog was shown last.
        dialog = ProgressDialog.show(ctx, "", getString(R.string.processing));
    }
    /////////////////////////////////////////

    /**获取后台最新的列表 & 是否显示"为空"的提示效果view*/
    public void refreshProjects() {
        // Replaces the list reference each time, so indices saved in selectedPosition refer to
        // whatever order this load and its sort produce.
        this.scanProjects = RecentAndScanDao.getInstance().getScanProjects();
        refreshAdapter();

        // An empty list shows both the tip text and the stub; any project hides both.
        if (scanProjects.size() > 0){
            emptyTipView.setVisibility(View.GONE);
            emptyStub.setVisibility(View.GONE);
        }else {
            emptyTipView.setVisibility(View.VISIBLE);
            emptyStub.setVisibility(View.VISIBLE);
        }
    }

    public void refreshAdapter() {
        // The saved sort is applied to the fresh list before the adapter is filled, so grid order
        // matches the stored preference.
        ScanProjectSorter.getInstance(this.scanProjects).applySavedSort();
        adapter.clearProjects();
        adapter.addProjects(this.scanProjects);
        // Column count and thumbnail size are recomputed on every refresh, since orientation may
        // have changed.
        updateColumnCount();
        adapter.notifyDataSetChanged();
    }

    //endregion ----- load & refresh -----

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // The fragment's root view serves as the container the new layout is inflated into after
        // its children are removed.
        ViewGroup container = (ViewGroup) getView();

        assert container != null;
        container.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.fragment_scan, container);

        this.gridView = (GridView) view.findViewById(R.id.gv_fragmentScan_);
        this.emptyTipView = (TextView) view.findViewById(R.id.tv_fragmentScan_tishi);
        this.emptyStub = (ViewStub) view.findViewById(R.id.scan_view_stub);

        // A fresh adapter and listeners are needed because the old GridView was discarded with the
        // removed views.
        adapter = new ScanProjectAdapter();//创建适配器对象
        gridView.setAdapter(adapter);

        loadDataIfVisible();
        refreshProjects();
    }

    private void updateColumnCount() {
        if (gridView == null) {
            return;
        }

        int numColumns;
        int cellWidth;
        int cellHeight;
        // Thumbnails keep a 200:234 width-to-height ratio; cellHeight below scales cellWidth by
        // it.
        int localImageWidth = 200;
        int localImageHeight = 234;

        // In landscape the column count comes from screen height divided by cell width, minus one;
        // for example 1080 / 360 = 3, minus 1 gives 2 columns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ScreenUtils.isTablet(ctx)) {
                cellWidth = ScreenUtils.dpToPx(ctx, 130);
                numColumns = ScreenUtils.getScreenHeight(ctx) / cellWidth - 1;
            }else {
                if (ScreenUtils.getScreenInches(ctx) < 5) {
                    // Landscape phones under 5 inches use a quarter of the screen width per cell;
                    // larger phones use a fixed 120 dp.
                    cellWidth = ScreenUtils.getScreenWidth(ctx) / 4;
                } else {
                    cellWidth = ScreenUtils.dpToPx(ctx, 120);
                }
                numColumns = ScreenUtils.getScreenHeight(ctx) / cellWidth - 1;
            }
        } else {
            if (ScreenUtils.isTablet(ctx)) {
                ScreenUtils.getScreenInches(ctx);
                cellWidth = ScreenUtils.dpToPx(ctx, 130);
                // Portrait tablets fit as many 130 dp cells as the screen width allows, with no
                // column subtracted.
                numColumns = ScreenUtils.getScreenWidth(ctx) / cellWidth;
            } else {
                if (ScreenUtils.getScreenInches(ctx) < 5) {
                    cellWidth = (ScreenUtils.getDisplayWidth(ctx) / 4);
                    // Portrait phones under 5 inches get exactly 3 columns, each cell sized to a
                    // quarter of the display width.
                    numColumns = 3;
                }else {
                    cellWidth = ScreenUtils.dpToPx(ctx, 120);
                    // For example a 1080 px width with 360 px cells gives 3 columns; integer
                    // division drops any remainder.
                    numColumns = ScreenUtils.getScreenWidth(ctx) / cellWidth;
                }
            }
        }
        gridView.setNumColumns(numColumns);
        // Integer math multiplies before dividing; for example a cellWidth of 300 gives 300 * 234
        // / 200 = 351.
        cellHeight = cellWidth * localImageHeight / localImageWidth;

        adapter.setThumbSize(ctx, cellWidth, cellHeight);
    }

    // 处理导出完成的消息
    @Override
    public void onMessage(Message msg) {
        // Only what == 1, posted by exportProjectInBackground, is handled; other messages are
        // ignored.
        if (msg.what == 1) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Bundle bundle = msg.getData();
            if (bundle != null){
                boolean isSuccess = bundle.getBoolean("isSuccess");
                File file = (File) bundle.get("file");
                if (isSuccess) {
                    ToastUtils.showToast(ctx, R.string.scan_to_pdf_success);//扫描文件导出成功
                    SortedFileBrowser.getInstance().refresh();

                    // 直接打开PDF
                    if (MyApplication.scanProject.isOpenPdf == 1) {
                        AppUtils2.openFile(ctx, file);
                    }
                } else {
                    ToastUtils.showToast(ctx, R.string.scan_topdf_faild);//扫描文件导出文件失败
                }
                // The shared project is cleared after success or failure, but only when the
                // message carried a Bundle.
                MyApplication.scanProject.clean();
            }
        }
    }


    /**
     * Delivered on the main thread, so refreshProjects can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // The tag is matched case-insensitively; empty or other tags are ignored.
        if ("isFromScanFragment".equalsIgnoreCase(tag)) {
            refreshProjects();
        }
    }

}
