/*
 * Manages the page grid of the current scan project, MyApplication.scanProject, through a
 * ScanProjectSelector model and a ScanPageAdapter. It handles drag reordering, selection,
 * rotation, deletion and the OCR hand-off. Changes to pages go through saveProjectOrder, which
 * moves temp files into the scan projects directory, saves the project, writes the id order and
 * deletes files of items the DAO reports as deleted. After each selection change, OCR is enabled
 * only when exactly one page is selected, and delete/rotate when at least one is. initData must
 * run first, since it creates the model and the adapter that the other methods use.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.activity.scan.ScanActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.presenter.ScanProjectSelector;
import com.briribex.pdfreader.screen.home.view.activity.OCRSubmitActivity;
import com.briribex.pdfreader.screen.home.view.activity.ScanFilePlanimegraphActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ScanPageAdapter;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ScanFilePlanimegraphPresenter extends BasePresenter<ScanFilePlanimegraphActivity> {

    private ScanPageAdapter adapter;
    private ScanProjectSelector model;
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void initData() {
        model = new ScanProjectSelector();
        setupRecyclerView();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (isViewAttached()) {
            // OCR works on a single page, so it needs exactly one selection; delete and rotate
            // accept one or more.
            getView().setOcrEnabled(model.getSelectedCount() == 1);
            getView().setDeleteRotateEnabled(model.getSelectedCount() > 0);
        }
    }

    /**
     * 打开相机
     */
    public void openCamera(ScanFilePlanimegraphActivity activity) {
        if (PermissionChecker.getInstance().checkPermission(activity, Manifest.permission.CAMERA)) {
            AppUtils.startActivityClass(activity, ScanActivity.class);
        }
    }

    public void setupRecyclerView() {
        // The adapter starts over the model's page list; after every edit it is rebound with
        // setItems.
        adapter = new ScanPageAdapter(mContext, model.getScanProjects());

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            boolean moved = false;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                // Grid layouts allow dragging in four directions, other layouts only vertically;
                // swipe flags are 0, so swiping is off.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Moves the dragged item by adjacent swaps so the items between shift by one;
                // dragging from 1 to 3 swaps (1,2) then (2,3), leaving it at 3 and the old 2 and 3
                // at 1 and 2.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(model.getScanProjects(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(model.getScanProjects(), i, i - 1);
                    }
                }

                adapter.notifyItemMoved(fromPosition, toPosition);
                // Lets clearView do one full refresh after the drag ends instead of one after
                // every step.
                moved = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // With long-press drag off, a drag starts only through an explicit startDrag call
                // on this helper.
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Grey highlight while the item is held; clearView resets it to 0, which is
                    // transparent.
                    viewHolder.itemView.setBackgroundColor(0xFFCCCCCC);
                }

                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);

                if (moved) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    moved = false;
                }
            }
        });

        getView().setupDragAndAdapter(adapter, itemTouchHelper);
    }

    public void enterSelectMode() {
        if (!isViewAttached()) {
            return;
        }

        getView().setBottomLineVisible(true);

        getView().hideFab();
        // Relies on setupRecyclerView having created the adapter.
        adapter.setSelectable(true);
        getView().setEditMode(true);
    }

    public void bindAdapter() {
        if (!isViewAttached()) {
            return;
        }

        getView().setupGridAdapter(adapter);
    }

    public void exitSelectMode() {
        if (!isViewAttached()) {
            return;
        }

        getView().setBottomLineVisible(false);
        getView().showFab();

        adapter.setSelectable(false);
        // Clearing every selection before refreshAdapter leaves OCR, delete and rotate disabled.
        model.selectAll(false);
        refreshAdapter();

        getView().setEditMode(false);
    }

    public void rotateSelectedItems() {
        boolean isProjectChanged = false;

        // Walks the project's own list, turning each selected page a further 90 degrees.
        int count = MyApplication.scanProject.list.size();
        for (int i = 0; i < count; i++) {
            ScanProjectItemInfo itemInfo = MyApplication.scanProject.list.get(i);
            if (itemInfo.isSelected) {
                rotateItem(itemInfo);
                isProjectChanged = true;// 写入一个标志位标志了文件中勾选中，一次要去向右旋转
            }
        }

        if (isProjectChanged) {
            // Persists the new corner points and degrees, then rebinds the adapter from the model.
            saveProjectOrder();
            adapter.setItems(model.getScanProjects());
            refreshAdapter();
        }
    }

    /**
     * 显示删除框
     */
    public void showDeleteDialog() {
        // The dialog only opens when at least one page is selected.
        if (model.getSelectedCount() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.delete_scan)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                    .setPositiveButton(R.string.ok, (dialog, which) -> deleteSelectedItems(dialog, which));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();// 取消
    }

    /**
     * 删除方法
     */
    private void deleteSelectedItems(DialogInterface dialog, int which) {
        int count = MyApplication.scanProject.list.size();
        // Removing from the end keeps the indexes still to be visited valid.
        for (int i = count - 1; i >= 0; i--) {
            if (MyApplication.scanProject.list.get(i).isSelected) {
                MyApplication.scanProject.list.remove(i);// 集合中删除
            }
        }
        // Saves the shorter project; saveProjectOrder then removes files of items the DAO reports
        // as deleted.
        saveProjectOrder();

        // With no pages left the screen closes instead of showing an empty grid.
        if (MyApplication.scanProject.list.size() == 0) {
            if (isViewAttached()) {
                getView().finish();
            }
        } else {
            adapter.setItems(model.getScanProjects());
            refreshAdapter();
        }
    }

    public void startOcr() {
        if (isViewAttached()) {
            // A valid login goes to the OCR submit screen; an expired one goes to the login
            // screen.
            if (!AppPrefs.isLoginExpired()) {// 判断是否登陆
                AnalyticsTracker.getInstance().sendEvent(getClass(), "17PDF_OCR", "BtnClick_Go_SubmitActivity", "ScanFilePlanimegraphPresenter");
                mContext.startActivity(new Intent(mContext, OCRSubmitActivity.class));// 打开提交
            } else {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            }
        }
    }


    public void loadScanProject() {
        List<ScanProjectInfo> projectList = RecentAndScanDao.getInstance().getScanProjects();
        // The index comes from preferences, defaulting to 0; an empty list or an index past its
        // end leaves the current project as it is.
        int lastScanProjectIndex = AppDirectories.getPreferences().getInt("scanProjectIndex", 0);

        if (projectList.size() == 0 || projectList.size() <= lastScanProjectIndex) {
            return;
        }

        // 加载最后一次编辑的文件
        MyApplication.scanProject.setScanProjectInfo(projectList.get(lastScanProjectIndex));
        adapter.setItems(model.getScanProjects());
        refreshAdapter();
    }

    public void selectAll(boolean selected) {
        if (!isViewAttached()) {
            return;
        }

        getView().setFileName(selected ? mContext.getString(R.string.select_all_not) : mContext.getString(R.string.select_all));
        if (selected) {
            model.selectAll(selected);
        } else {
            model.selectAll(selected);
        }

        adapter.setItems(model.getScanProjects());
        adapter.notifyDataSetChanged();

        getView().setOcrEnabled(model.getSelectedCount() == 1);
        getView().setDeleteRotateEnabled(model.getSelectedCount() > 0);
    }

    public void toggleItem(int position) {
        if (!isViewAttached() || model == null || adapter == null) {
            return;
        }

        model.toggleSelection(position);
        adapter.setItems(model.getScanProjects());
        adapter.notifyDataSetChanged();

        getView().setOcrEnabled(model.getSelectedCount() == 1);
        getView().setDeleteRotateEnabled(model.getSelectedCount() > 0);
    }

    /**
     * 重定义项目
     */
    public void saveProjectOrder() {
        // Files are moved first so that the saved paths point into the scan projects directory,
        // then the project is saved, and then the order string is written.
        StringBuilder sort = new StringBuilder();

        int count = MyApplication.scanProject.list.size();
        for (int i = 0; i < count; i++) {
            moveEffectFiles(MyApplication.scanProject.list.get(i));
        }

        RecentAndScanDao.getInstance().saveScanProject(MyApplication.scanProject);

        //refresh sort
        for (int i = 0; i < count; i++) {
            // Builds ids with a trailing comma; pages with ids 4, 7, 2 give "4,7,2,".
            sort.append(MyApplication.scanProject.list.get(i)._id).append(",");
        }
        MyApplication.scanProject.sort = sort.toString();
        ContentValues valuesVersion = new ContentValues();
        valuesVersion.put("sort", MyApplication.scanProject.sort);
        RecentAndScanDao.getInstance().updateScanProject(MyApplication.scanProject._id, valuesVersion);
        // delete untracked files
        List<ScanProjectItemInfo> deletingList = RecentAndScanDao.getInstance().getDeletedScanProjectItems();
        count = deletingList.size();
        for (int i = 0; i < count; i++) {
            deleteItemFiles(deletingList.get(i));
        }
    }

    /**
     * 旋转
     */
    private void rotateItem(ScanProjectItemInfo scanProjectItemInfo) {
        String path = scanProjectItemInfo.path;
        int degree = scanProjectItemInfo.degree;
        // The thumbnail is turned by the stored degree, so its height is the width the image will
        // have after one more 90-degree turn.
        Bitmap bitmap = BitmapCache2.getInstance().loadThumbnail(path, 1);
        bitmap = ImageTool.rotateBitmap(bitmap, degree);// 重绘后图片
        // A null bitmap leaves the page untouched, though the caller still counts the project as
        // changed.
        if (bitmap == null) {
            return;// 图片为空
        }

        int bitWidth = bitmap.getHeight();// 图片高度

        // 绘制一个新的矩形 [0] -> [3]
        PointF[] pfs3 = {new PointF(), new PointF(), new PointF(), new PointF()};
        // pfs must hold no more than four points, the size of pfs3.
        int pfsLen = scanProjectItemInfo.pfs.length;

        for (int i = 0; i < pfsLen; i++) {
            // Turns each corner 90 degrees clockwise; with a height of 100, the point (10,20)
            // becomes (80,10).
            pfs3[i].x = bitWidth - scanProjectItemInfo.pfs[i].y;
            pfs3[i].y = scanProjectItemInfo.pfs[i].x;
        }

        // Shifting the last rotated point to the front keeps the corner sequence starting from the
        // same position after the turn.
        scanProjectItemInfo.pfs = new PointF[]{pfs3[3], pfs3[0], pfs3[1], pfs3[2]};
        scanProjectItemInfo.pfsMdy = new PointF[]{pfs3[3], pfs3[0], pfs3[1], pfs3[2]};
        // Degree cycles through 0, 90, 180, 270 and back to 0.
        scanProjectItemInfo.degree = (scanProjectItemInfo.degree + 90) % 360;
    }

    /**
     * 项目文件更名
     */
    private void moveEffectFiles(ScanProjectItemInfo scanProjectItemInfo) {
        File source = new File(scanProjectItemInfo.path);// 文件存在判断
        // Only files still in the temp directory are moved; if the target already exists, the
        // rename is skipped and the old path is kept.
        if (source.exists() && source.getParent().equals(AppDirectories.getTempProjectsDir().getAbsolutePath())) {
            File target = new File(AppDirectories.getScanProjectsDir(), source.getName());
            if (!target.exists() && source.renameTo(target)) {// 重命名
                scanProjectItemInfo.path = target.getAbsolutePath();
            }
        }

        // Companion files are named by appending a suffix to the source name; a temp copy replaces
        // any file with that name in the scan directory.
        File effect = new File(AppDirectories.getTempProjectsDir(), source.getName() + ".effect");
        if (effect.exists()) {
            File target = new File(AppDirectories.getScanProjectsDir(), effect.getName());
            if (target.exists()) {
                target.delete();
            }
            effect.renameTo(target);
        } else if (scanProjectItemInfo.typeMdy == 1280 ||
                scanProjectItemInfo.typeMdy == 1281) {
            File target = new File(AppDirectories.getScanProjectsDir(), effect.getName());
            if (target.exists()) {
                target.delete();
            }
        }

        File cut = new File(AppDirectories.getTempProjectsDir(), source.getName() + ".cut");
        // A temp cut file sets both cut flags to 1; without one, an isCutMdy of 2 sets both to 2
        // and removes the cut file in the scan directory.
        if (cut.exists()) {
            scanProjectItemInfo.isCutMdy = 1;
            scanProjectItemInfo.isCut = 1;

            File target = new File(AppDirectories.getScanProjectsDir(), cut.getName());
            if (target.exists()) {
                target.delete();
            }
            cut.renameTo(target);
        } else if (scanProjectItemInfo.isCutMdy == 2) {
            scanProjectItemInfo.isCutMdy = 2;// 修改标志位
            scanProjectItemInfo.isCut = 2;// 标志位

            File target = new File(AppDirectories.getScanProjectsDir(), cut.getName());
            if (target.exists()) {
                target.delete();
            }
        }

        File cutEffect = new File(AppDirectories.getTempProjectsDir(), source.getName() + ".cut.effect");
        if (cutEffect.exists()) {
            if (cutEffect.getParent().equals(AppDirectories.getTempProjectsDir().getAbsolutePath())) {
                File target = new File(AppDirectories.getScanProjectsDir(), cutEffect.getName());
                if (target.exists()) {
                    target.delete();
                }
                cutEffect.renameTo(target);
            }
        } else if (scanProjectItemInfo.isCutMdy == 2) {
            File target = new File(AppDirectories.getScanProjectsDir(), cutEffect.getName());
            if (target.exists()) {
                target.delete();
            }
        }
    }

    private void deleteItemFiles(ScanProjectItemInfo scanProjectItemInfo) {
        // A negative id skips the database delete, but the files are still removed.
        if (scanProjectItemInfo._id >= 0) {
            RecentAndScanDao.getInstance().deleteScanProjectItem(scanProjectItemInfo._id);
        }

        // Each deleted file is also dropped from the thumbnail cache, which is keyed by absolute
        // path, so no stale thumbnail stays behind.
        File cutEffect = new File(scanProjectItemInfo.path + ".cut.effect");
        if (cutEffect.exists()) {
            cutEffect.delete();
            BitmapCache2.getInstance().getThumbnailCache().remove(cutEffect.getAbsolutePath());
        }

        File cut = new File(scanProjectItemInfo.path + ".cut");
        if (cut.exists()) {
            cut.delete();
            BitmapCache2.getInstance().getThumbnailCache().remove(cut.getAbsolutePath());
        }

        File effect = new File(scanProjectItemInfo.path + ".effect");
        if (effect.exists()) {
            effect.delete();
            BitmapCache2.getInstance().getThumbnailCache().remove(effect.getAbsolutePath());
        }

        File source = new File(scanProjectItemInfo.path);
        if (source.exists()) {
            source.delete();// 删除原文件
            BitmapCache2.getInstance().getThumbnailCache().remove(source.getAbsolutePath());
        }
    }

    /**
     * OCR通道通讯接口
     */
    public void onMessageEvent(MessageEvent event) {
        // Answers only tag "ocr_send_imgbytes" with payload "send_imgbytes" by reading the first
        // selected page and posting its bytes back as "ocr_imgbytes_sended".
        if ("ocr_send_imgbytes".equalsIgnoreCase(event.getTag())) {
            try {
                if (isViewAttached() && model != null && "send_imgbytes".equalsIgnoreCase((String) event.getEvent())) {
                    // get(0) needs at least one selected page; OCR is enabled only when exactly
                    // one is selected.
                    String path = model.getSelectedProjects().get(0).path;
                    final byte[] bytes = FileUtils.readFileBytes(path);
                    // The file is read here, and the reply is posted through the view's handler.
                    getView().handler.post(() -> postImageBytes(bytes));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void postImageBytes(byte[] bytes) {
        EventBusHelper.getInstance().post(new MessageEvent<>("ocr_imgbytes_sended", bytes));// 发送事件
    }
}
