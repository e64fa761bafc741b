/*
 * Drives a RecyclerView of local files and folders held as LocalFileBean entries, binding each
 * into a grid item with name, date, size, icon and a cloud-sync label. The list is re-sorted from
 * AppPrefs each time it is set. A keyword search narrows it to matching files and puts the adapter
 * in a searching state, where an empty result still yields one row showing the empty-search view.
 * Taps open files by extension or enter folders through CloudFilePresenter, and long presses raise
 * a bottom-sheet menu whose actions mostly hand off to the presenter. Multi-select state lives in
 * selectedPositions, keyed by list index as a string, and may be null after clearSelection, so
 * readers recreate or null-check it.
 */
package com.briribex.pdfreader.screen.datacloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.controller.FileListFilter;
import com.briribex.pdfreader.controller.LocalFileSorter;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.activity.ImgActivity;
import com.briribex.pdfreader.screen.datacloud.presenter.CloudFilePresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.dialog.DialogUnzipFileActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfButtonActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.EditPageActivity;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.screen.main.ui.HtmlReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtReaderActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.BitmapSampler;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.easyswipmenulibrary.EasySwipeMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFileAdapter extends RecyclerView.Adapter<LocalFileAdapter.FileViewHolder> {

    /**
     * Used for inflating, for starting every reader, login and dialog activity, and for string
     * lookups in the view holders.
     */
    private Context context;
    /**
     * Receives the empty-state, selection-count, upload, copy, move, zip, convert and
     * folder-search calls; several paths check isViewAttached first, but the click and menu
     * handlers call it directly.
     */
    private CloudFilePresenter presenter;

    /**
     * Backing list for every position lookup; a keyword search replaces it with a filtered subset,
     * so later searches narrow what is left.
     */
    private List<LocalFileBean> fileList;

    /**
     * Holds the most recently created view holder.
     */
    private FileViewHolder lastViewHolder;

    /**
     * Recomputed in updateGridSize from the screen size; 3 is only the value before the
     * constructor finishes.
     */
    private int spanCount = 3;
    private int itemWidth;

    // 是否多选模式
    private boolean selectMode = false;

    /**
     * Keys are list indexes as strings, for example "0" and "5"; presence of a key means selected,
     * the Boolean value is not read. Set to null by clearSelection.
     */
    public Map<String, Boolean> selectedPositions = new HashMap<>();


    //是否允许滑出菜单
    private boolean swipeEnabled = true;

    // 是否检索中
    private boolean searching = false;
    /**
     * Stored from the constructor.
     */
    private boolean cloudEnabled;

    /**
     * Sorting runs here, so the list is already ordered by the saved preference before the first
     * bind; presenter must be assigned first because sortFiles may call showEmptyState on it.
     */
    public LocalFileAdapter(Context context, CloudFilePresenter presenter, List<LocalFileBean> files, boolean cloudEnabled) {
        this.context = context;
        this.presenter = presenter;
        this.fileList = files;

        this.searching = false;
        this.cloudEnabled = cloudEnabled;

        sortFiles(AppPrefs.getSortBy("SORT_PDF_FILE"), AppPrefs.getSortType());

        updateGridSize();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Each new list is sorted with the saved preference, which also clears any index-based
     * selection and refreshes the view.
     */
    public void setFileList(List<LocalFileBean> fileList) {
        this.fileList = fileList;
        sortFiles(AppPrefs.getSortBy("SORT_PDF_FILE"), AppPrefs.getSortType());
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Only resets the flag: the filtered list stays in place until setFileList is given a full
     * list again.
     */
    public void clearSearch() {
        this.searching = false;
    }

    public Context getContext() {
        return context;
    }

    public List<LocalFileBean> getFileList() {
        return fileList;
    }

    /**
     * Item width is 98dp on tablets and 84dp otherwise; the span count divides a screen dimension
     * by width plus 8dp of spacing, for example 1080 / (252 + 24) = 3 on a screen where dpToPx
     * maps 84dp to 252px and 8dp to 24px.
     */
    private void updateGridSize() {
        if (ScreenUtils.isTablet(context)) {
            itemWidth = ScreenUtils.dpToPx(context, 98.0F);
        } else {
            itemWidth = ScreenUtils.dpToPx(context, 84.0F);
        }

        // Landscape divides the screen width, portrait divides the screen height; integer division
        // drops the remainder.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            spanCount = ScreenUtils.getScreenWidth(context) / (itemWidth + ScreenUtils.dpToPx(context, 8.0F));
        } else { // 竖屏
            spanCount = ScreenUtils.getScreenHeight(context) / (itemWidth + ScreenUtils.dpToPx(context, 8.0F));
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileViewHolder viewHolder = createItemHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Payload-aware overload: an empty payload list falls back to a full bind in bindPartial.
     */
    @Override
    public void onBindViewHolder(FileViewHolder holder, int position, List<Object> payloads) {
        bindPartial(holder, position, payloads);
    }

    /**
     * The item view is inflated with a null parent, so it gets no layout params from the
     * RecyclerView; the holder needs setAdapter before binding because setDirectory and
     * setCloudStatus read through it.
     */
    public FileViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View gridItem = View.inflate(parent.getContext(), R.layout.layout_file_grid_item, null);

        lastViewHolder = new FileViewHolder(gridItem);
        lastViewHolder.setAdapter(this);

        return lastViewHolder;
    }

    /**
     * 局部刷新
     */

    public void bindPartial(FileViewHolder holder, int position, List<Object> payloads){
        // The payload contents are never inspected: any non-empty payload only refreshes the
        // cloud-status label, leaving name, size, date and icon as bound.
        if (payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            if (presenter != null && presenter.isViewAttached()) {
                presenter.showEmptyState(fileList.size() == 0);
            }

            ToastUtils.showDebugToast(context, "局部刷新执行了");

            LocalFileBean bean = fileList.get(position);

            // Same mapping as bindFileItem: a bean with a uuid compares local and cloud modify
            // times, for example local 1000 and cloud 900 gives 2 (device newer); without a uuid
            // the label is 0 (device only).
            if (!TextUtils.isEmpty(bean.getUuid())) {
                if (bean.getLocalModifyTime() == bean.getCloudModifyTime()) {
                    holder.setCloudStatus(4);
                } else if (bean.getLocalModifyTime() > bean.getCloudModifyTime()) {
                    holder.setCloudStatus(2);
                } else {
                    holder.setCloudStatus(3);
                }
            } else {
                holder.setCloudStatus(0);
            }
            // A name ending in "zip" overrides the result with 100, which only hides the label;
            // this path never makes it visible again.
            if (bean.getFileName().endsWith("zip")) {
                holder.setCloudStatus(100);
            }
        }
    }

    /**
     * 通用刷新
     */

    public void bindItem(FileViewHolder holder, int position){
        // Runs on each bind, so the host's empty state follows the list size as rows are rebound.
        if (presenter != null && presenter.isViewAttached()) {
            presenter.showEmptyState(fileList.size() == 0);
        }

        // An empty list reaches here only while searching, since getItemCount then reports one
        // row; that row hides the swipe menu and shows the no-results view instead.
        if (fileList.size() != 0) {
            holder.swipeMenu.setVisibility(View.VISIBLE);
            holder.emptySearchView.setVisibility(View.GONE);
            bindFileItem(holder, position);
        } else {
            holder.swipeMenu.setVisibility(View.GONE);
            holder.emptySearchView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: a search with no match gives fileList size 0 and searching true, so one
        // placeholder row is shown; outside a search an empty list shows no rows.
        if (fileList.size() == 0) {
            return searching ? 1 : 0;
        }
        return fileList.size();
    }

    /**
     * Folders get the folder icon and no swipe menu; files get date, size, icon by extension,
     * cloud label and select-button state. Listeners are reattached on every bind and capture this
     * bind's position, file and bean.
     */
    private void bindFileItem(FileViewHolder holder, int position) {
        LocalFileBean bean = fileList.get(position);

        File file = new File(bean.getAbsolutePath());

        // setDirectory(true) hides the size, date, select button and cloud label, so those views
        // are not filled for folders.
        if (file.isDirectory()) { // 设置文件夹
            holder.setDirectory(true);
            holder.nameText.setText(file.getName());
            holder.swipeMenu.setSwipeEnable(false);
        } else {
            // Swipe follows the adapter flag only for files; folders are always locked above.
            holder.swipeMenu.setSwipeEnable(swipeEnabled);
            // setDirectory(false) makes the cloud label visible again, undoing an earlier 100 from
            // a recycled zip row before the status is set below.
            holder.setDirectory(false);
            holder.nameText.setText(file.getName());
            holder.dateText.setText(AppUtils2.formatDate(bean.getLocalModifyTime(), "yyyy-MM-dd HH:mm:ss"));
            holder.sizeText.setText(SizeConverter.convertBytes(file.length(), false));

            // Equal times give 4 (cloud and device latest), local newer gives 2 (device latest),
            // cloud newer gives 3 (cloud latest).
            if (!TextUtils.isEmpty(bean.getUuid())) {
                if (bean.getLocalModifyTime() == bean.getCloudModifyTime()) {
                    holder.setCloudStatus(4);
                } else if (bean.getLocalModifyTime() > bean.getCloudModifyTime()) {
                    holder.setCloudStatus(2);
                } else {
                    holder.setCloudStatus(3);
                }
            } else {
                holder.setCloudStatus(0);
            }

            if (bean.getFileName().endsWith("zip")) {
                holder.setCloudStatus(100);
            }

            if (selectMode) {
                holder.selectButton.setVisibility(View.VISIBLE);
            } else {
                holder.selectButton.setVisibility(View.GONE);
            }

            // Reset to the normal icon first because holders are recycled and may still show a
            // selected icon from another row.
            holder.selectButton.setImageResource(R.drawable.files_btn_manage_normal);
            if (selectedPositions != null && selectedPositions.containsKey("" + position)) {
                holder.selectButton.setImageResource(R.drawable.files_btn_manage_selected);
            }
        }

        // The captured position is the one at bind time; handlers index fileList with it, so the
        // list must not change order without a rebind.
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(position, v));

        holder.shareButton.setOnClickListener(v -> onDirectoryShareClick(file, holder, position, v));

        holder.uploadButton.setOnClickListener(v -> onUploadClick(bean, v));

        holder.contentLayout.setOnLongClickListener(v -> onItemLongClick(file, position, v));

        holder.contentLayout.setOnClickListener(v -> onItemClick(file, position, bean, holder, v));
    }

    private void onDeleteClick(int position, View v) {
        confirmDelete(position);
    }

    /**
     * Directories cannot be shared: the first tap dims and disables the button instead of sharing.
     */
    private void onDirectoryShareClick(File file, FileViewHolder holder, int position, View v) {
        if (file.isDirectory()) {
            // 文件夹禁止分享
            holder.shareButton.setAlpha(0.5F);
            holder.shareButton.setClickable(false);
        } else {
            shareFile(position);
        }
    }

    private void onUploadClick(LocalFileBean bean, View v) {
        presenter.uploadFile(bean);
    }

    /**
     * Long press opens a menu only outside select mode. Name checks are case-sensitive here, so a
     * name ending in "PDF" goes to the other-file menu. Returns true to consume the event so the
     * normal click listener does not also fire.
     */
    private boolean onItemLongClick(File file, int position, View v) {
        if (!selectMode) { // 非多选模式
            if (!file.isDirectory()) { // 非文件夹

                // 压缩文件不支持转档
                if (file.getName().endsWith("zip")) {
                    showOtherFileMenu(position, false);
                } else if (file.getName().endsWith(FileTypes.webpType)) {
                    showOtherFileMenu(position, false);
                } else if (file.getName().endsWith("pdf")) {
                    // Only PDFs get the menu resource that includes the split entry.
                    showPdfMenu(position, true);
                } else {
                    showOtherFileMenu(position, true);
                }
            } else { // 文件夹
                showDirectoryMenu(position);
            }
        }

        return true;
    }

    /**
     * In select mode a tap toggles a file and redraws every row, folders are ignored. Otherwise
     * isRepeatedClick(300) drops rapid repeats, and the lowercased name decides between the in-app
     * openers and PdfButtonActivity.
     */
    private void onItemClick(File file, int position, LocalFileBean bean, FileViewHolder holder, View v) {
        if (selectMode) { // 多选模式
            if (!file.isDirectory()) { // 判断是否为文件夹，默认不支持选择文件夹
                toggleSelection(position);
                notifyDataSetChanged();
            }
        } else { // 非多选模式
            if (AppUtils.isRepeatedClick(300)) {
                return;
            }

            String fileType = bean.getFileName().toLowerCase();
            // Suffix checks here have no leading dot, so any name ending in these letters goes to
            // openFileItem, which itself checks dotted suffixes.
            if (fileType.endsWith("pdf") || fileType.endsWith("txt") || fileType.endsWith("png") || fileType.endsWith("jpg") || fileType.endsWith("html") || fileType.endsWith("zip") || fileType.endsWith(FileTypes.webpType) || file.isDirectory()) {
                openFileItem(holder, position, file, bean);
            } else {
                // Any other file type is passed whole as the LOCAL_FILE_BEAN extra to
                // PdfButtonActivity.
                Intent intent = new Intent(getContext(), PdfButtonActivity.class);
                intent.putExtra("LOCAL_FILE_BEAN", bean);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Bottom sheet for one PDF; each action resolves the file from the position captured when the
     * menu opened.
     */
    private void showPdfMenu(int position, boolean isSupportConvert) {
        LocalFileBean bean = getFileList().get(position);
        File file = new File(bean.getAbsolutePath());

        com.cocosw.bottomsheet.BottomSheet.Builder myBottomSheet;
        myBottomSheet = new com.cocosw.bottomsheet.BottomSheet.Builder(getContext(), R.style.BottomSheet_Dialog).sheet(R.menu.menu_file_with_split_bottom_pdf);

        myBottomSheet.show();

        // Handled ids come from the PDF menu resource; an id with no case does nothing.
        myBottomSheet.listener((dialog,which)->{
            switch (which) {
                case R.id.id_menu_delete: // 删除
                    confirmDelete(position);
                    break;
                case R.id.id_menu_file_info: // 文件信息
                    presenter.showFileInfo(getFileList().get(position));
                    break;
                case R.id.id_menu_copy: // 复制
                    // Copy and move work on the selection, so the selection is reset to just this
                    // position before the presenter acts on it.
                    clearSelection();
                    toggleSelection(position);
                    presenter.copySelectedAndRemove();
                    break;
                case R.id.id_menu_move: // 移动
                    clearSelection();
                    toggleSelection(position);
                    presenter.moveSelectedAndRemove();
                    break;
                case R.id.id_menu_rename: // 重命名
                    presenter.openFile(file);
                    break;
                case R.id.id_menu_share: // 分享
                    shareFile(position);
                    break;
                case R.id.id_menu_upload: // 上传
                    presenter.uploadFile(bean);
                    break;
                case R.id.id_menu_compress: // 压缩
                    ArrayList<LocalFileBean> uploadFiles = new ArrayList<>();
                    uploadFiles.add(bean);
                    presenter.zipFiles(uploadFiles);
                    break;
                case R.id.id_menu_converter:
                    // An expired login sends the user to LoginActivity instead of converting;
                    // conversion is tried only with a valid login.
                    if(AppPrefs.isLoginExpired()){
                        Intent intent= new Intent(context,LoginActivity.class);
                        context.startActivity(intent);
                    }else {
                        if (isSupportConvert) {
                            ArrayList<LocalFileBean> localFileBeens = new ArrayList<>();
                            localFileBeens.add(bean);
                            presenter.convertFiles(localFileBeens);
                        } else {
                            ToastUtils.showToast(getContext(), "该格式不支持转档");
                        }
                    }
                    break;

                case R.id.id_menu_split: // 拆分
                    // Splitting opens EditPageActivity with the file path and "document" as the
                    // from extra.
                    Intent intent = new Intent(context, EditPageActivity.class);
                    intent.putExtra("filePath", file.getAbsolutePath());
                    intent.putExtra("from", "document");
                    context.startActivity(intent);
                    break;
            }
        });
    }

    /**
     * Folder menu offers only delete, rename and zip; the folder is passed to zipFiles as a
     * one-item list.
     */
    private void showDirectoryMenu(int position) {
        LocalFileBean bean = getFileList().get(position);
        File file = new File(bean.getAbsolutePath());

        com.cocosw.bottomsheet.BottomSheet.Builder myBottomSheet =new com.cocosw.bottomsheet.BottomSheet.Builder(getContext(), R.style.BottomSheet_Dialog).sheet(R.menu.menu_directory_bottom_pdf);
        myBottomSheet.show();
        myBottomSheet.listener((dialog,which)->{
            switch (which) {
                case R.id.id_menu_delete: // 删除
                    confirmDelete(position);
                    break;
                case R.id.id_menu_rename: // 重命名
                    presenter.openFile(file);
                    break;
                case R.id.id_menu_compress: // 压缩
                    ArrayList<LocalFileBean> uploadFiles = new ArrayList<>();
                    uploadFiles.add(bean);
                    presenter.zipFiles(uploadFiles);
                    break;
            }
        });
    }

    /**
     * Same actions as the PDF menu minus split; isSupportConvert decides whether converting
     * proceeds or shows the unsupported-format toast.
     */
    private void showOtherFileMenu(int position, boolean isSupportConvert) {
        LocalFileBean bean = getFileList().get(position);
        File file = new File(bean.getAbsolutePath());

        com.cocosw.bottomsheet.BottomSheet.Builder myBottomSheet =new com.cocosw.bottomsheet.BottomSheet.Builder(getContext(), R.style.BottomSheet_Dialog).sheet(R.menu.menu_file_bottom_pdf);
        myBottomSheet.show();
        myBottomSheet.listener((dialog,which)->{
            switch (which) {
                case R.id.id_menu_delete: // 删除
                    confirmDelete(position);
                    break;
                case R.id.id_menu_file_info: // 文件信息
                    presenter.showFileInfo(getFileList().get(position));
                    break;
                case R.id.id_menu_copy: // 复制
                    clearSelection();
                    toggleSelection(position);
                    presenter.copySelectedAndRemove();
                    break;
                case R.id.id_menu_move: // 移动
                    clearSelection();
                    toggleSelection(position);
                    presenter.moveSelectedAndRemove();
                    break;
                case R.id.id_menu_rename: // 重命名
                    presenter.openFile(file);
                    break;
                case R.id.id_menu_share: // 分享
                    shareFile(position);
                    break;
                case R.id.id_menu_upload: // 上传
                    presenter.uploadFile(bean);
                    break;
                case R.id.id_menu_compress: // 压缩
                    ArrayList<LocalFileBean> uploadFiles = new ArrayList<>();
                    uploadFiles.add(bean);
                    presenter.zipFiles(uploadFiles);
                    break;
                case R.id.id_menu_converter:
                    if(AppPrefs.isLoginExpired()){
                        Intent intent= new Intent(context,LoginActivity.class);
                        context.startActivity(intent);
                    }else {
                        if (isSupportConvert) {
                            ArrayList<LocalFileBean> localFileBeens = new ArrayList<>();
                            localFileBeens.add(bean);
                            presenter.convertFiles(localFileBeens);
                        } else {
                            ToastUtils.showToast(getContext(), "该格式不支持转档");
                        }
                    }
                    break;
            }
        });
    }

    /**
     * Wraps the single bean in a list so deletion shares the multi-file confirmation path.
     */
    private void confirmDelete(int position) {
        LocalFileBean bean = getFileList().get(position);

        ArrayList<LocalFileBean> deleteFiles = new ArrayList<>();
        deleteFiles.add(bean);

        showDeleteDialog(deleteFiles);
    }

    /**
     * 删除弹框
     */

    public void showDeleteDialog(final ArrayList<LocalFileBean> fileList) {
        // No dialog appears unless the presenter has an attached view, since the dialog is built
        // on that view's host activity.
        if (presenter != null && presenter.isViewAttached()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(presenter.getView().getHostActivity());
            builder.setMessage(R.string.fileManager_delete_content_2)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                    .setPositiveButton(R.string.ok, (dialog, which) -> deleteFiles(fileList, dialog, which));
            builder.create().show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Clears the selection first because removing entries shifts indexes and would make stored
     * keys point at other files.
     */
    private void deleteFiles(ArrayList fileList, DialogInterface dialog, int which) {
        dialog.dismiss();
        // clearSelection sets the map to null and posts a count of 0.
        clearSelection();

        for (LocalFileBean bean : (ArrayList<LocalFileBean>) fileList) {
            File file = new File(bean.getAbsolutePath());

            // Read before deleting: getRecentFiles leaves out entries whose file is gone.
            List<FileItem> recentFiles = RecentAndScanDao.getInstance().getRecentFiles();
            // 删除文件（包括文件夹）
            boolean deleted = FileUtils.deleteFileWithChildren(file, true);
            // Only the recent entry with this file's path goes, and only once the file is gone;
            // each match posts HOME_INIT_DATA.
            for(FileItem fileItem: recentFiles){
                if(deleted && fileItem.getFile().getAbsolutePath().equals(file.getAbsolutePath())){
                    RecentAndScanDao.getInstance().deleteRecent(fileItem.getFile().getAbsolutePath());
                    EventBusHelper.getInstance().post(new MessageEvent<>("HOME_INIT_DATA", true));
                }
            }
            // A failed delete leaves the bean in the list and in LocalFileDao, so the row stays
            // visible.
            if (deleted) {
                getFileList().remove(bean);
                LocalFileDao.deleteFile(bean);
            }

        }

        // One full refresh after the loop covers all removals and resets positions captured by
        // listeners.
        notifyDataSetChanged();
    }

    private void shareFile(int position) {
        LocalFileBean bean = getFileList().get(position);
        File file = new File(bean.getAbsolutePath());

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()) : null;
        AppUtils2.shareFile(context, context.getResources().getString(R.string.fileManager_share), mime != null ? mime : "*/*", file);
    }

    /**
     * Opening is skipped when the holder's current adapter position differs from the captured one,
     * so a click on a row that moved since binding does nothing.
     */
    private void openFileItem(FileViewHolder holder, int position, File file, LocalFileBean bean) {
        // holder 位置与 position 一致时才打开
        if (holder.getAdapterPosition() == position) {
            if (file.isDirectory()) {
                // Entering a folder is a new search in the presenter rather than a local list
                // change.
                presenter.searchFiles(file.getAbsolutePath()); // 进入文件夹
            } else if (bean.getFileName().toLowerCase().endsWith(".pdf")) { // PDF
                AppUtils2.openFile(context, file);
            } else if (file.getName().toLowerCase().endsWith(".zip")
                || file.getName().toLowerCase().endsWith(".rar")) { // ZIP/RAR
                Bundle bundle = new Bundle();
                bundle.putString("name", file.getName()); // the title of dialog
                bundle.putString("path", file.getAbsolutePath()); // path of the zip/rar file
                Intent intent = new Intent(context, DialogUnzipFileActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else if (file.getName().toLowerCase().endsWith(".txt")) { // TEXT
                String path = bean.getAbsolutePath();

                Intent intent;
                // Which text reader opens depends on AppUtils2.isValidVersion; both receive the
                // raw path parsed as a Uri.
                if (!AppUtils2.isValidVersion()) {
                    intent = new Intent(context, TxtNewStyleReaderActivity.class);
                    intent.setData(Uri.parse(path));
                } else {
                    intent = new Intent(context, TxtReaderActivity.class);
                    intent.setData(Uri.parse(path));
                }

                context.startActivity(intent);
            } else if (bean.getFileName().toLowerCase().endsWith(".html")) {
                String path = bean.getAbsolutePath();
                Intent intent;
                // When isValidVersion is false, HTML goes out through the view intent built by
                // AppUtils.createViewFileIntent instead of HtmlReaderActivity.
                if (!AppUtils2.isValidVersion()) {
                    intent = AppUtils.createViewFileIntent(context, new File(path));
                } else {
                    intent = new Intent(context, HtmlReaderActivity.class);
                    intent.setData(Uri.parse(path));
                }
                context.startActivity(intent);
            } else { // 图片及其他文件
                String path = bean.getAbsolutePath();
                // Images, plus webp by name, go to ImgActivity with the path as data; anything
                // else goes through the system chooser.
                if (BitmapSampler.isImage(path) || bean.getFileName().toLowerCase().endsWith(FileTypes.webpType)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(path));
                    intent.setClass(context, ImgActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String extension = MimeTypeMap.getFileExtensionFromUrl((AppUtils2.getFileUri(context,file)).toString());
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if ("".equalsIgnoreCase(extension) ||  mime == null) {
                        intent.setDataAndType(AppUtils2.getFileUri(context,file), "text/*");
                    } else {
                        intent.setDataAndType(AppUtils2.getFileUri(context,file), mime);
                    }
                    context.startActivity(Intent.createChooser(intent, "Choose an Application:"));
                }
            }
        }
    }

    /**
     * 按关键字检索文件
     */

    public void setFileList(String keyword) {
        // Searches within the current list, not the full folder, and keeps searching true until
        // clearSearch; a match needs the isFile field set and the keyword anywhere in the name,
        // ignoring case.
        this.searching = true;

        List<LocalFileBean> orginFile = this.fileList;

        List<LocalFileBean> searchFile = new ArrayList<LocalFileBean>();

        for (LocalFileBean file : orginFile) {
            if (file.isFile && file.getFileName().toLowerCase().contains(keyword.toLowerCase())) {
                searchFile.add(file);
            }
        }

        // Passing the subset to the list overload re-sorts it and refreshes the view.
        this.setFileList(searchFile);
    }

    /**
     * 设置是否多选模式
     */

    public void setSelectMode(boolean selectMode) {
        // A full refresh is needed so every bound row shows or hides its select button.
        this.selectMode = selectMode;

        notifyDataSetChanged();
    }

    /**
     * 清除多选
     */

    public void clearSelection() {
        // The map is dropped, not only emptied; toggleSelection, selectAll and getSelectedFiles
        // recreate it and bindFileItem null-checks it.
        if (selectedPositions != null) {
            selectedPositions.clear();
            selectedPositions = null;
        }

        // Called even when nothing was selected, so the host's count is reset to 0 on every call.
        presenter.postMultiFileCount(0);
    }

    /**
     * Indicates the selection state switching
     */

    public void toggleSelection(int position) {
        // Counts posted to the presenter are 0 (none), 1 (one) or 2 (more than one). After a
        // removal only 0 and 1 are posted: dropping from three to two posts nothing because the
        // host already holds 2.
        if (selectedPositions == null) {
            selectedPositions = new HashMap<>();
        }

        if (selectedPositions.containsKey("" + position)) {
            selectedPositions.remove("" + position);

            if (selectedPositions.size() == 0) {
                presenter.postMultiFileCount(0);
            } else if (selectedPositions.size() == 1) {
                presenter.postMultiFileCount(1);
            }
        } else {
            // Adding always posts: size 1 gives 1, any larger size gives 2.
            selectedPositions.put("" + position, true);

            if (selectedPositions.size() == 1) {
                presenter.postMultiFileCount(1);
            } else if (selectedPositions.size() > 1) {
                presenter.postMultiFileCount(2);
            }
        }
    }


    /**
     * 全选or反选
     */

    public void selectAll(boolean selectAll) {
        // Only entries whose isFile() is true are added or removed, so folder indexes never become
        // selected; selectAll(false) removes file keys and leaves any others.
        if (selectedPositions == null) {
            selectedPositions = new HashMap<>();
        }

        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).isFile()) {
                if (!selectAll) {
                    selectedPositions.remove("" + i);
                } else {
                    selectedPositions.put("" + i, selectAll);
                }
            }
        }

        notifyDataSetChanged();

        // Same coding as toggleSelection, for example five files selected posts 2.
        if (selectedPositions.size() == 0) {
            presenter.postMultiFileCount(0);
        } else if (selectedPositions.size() == 1) {
            presenter.postMultiFileCount(1);
        } else {
            presenter.postMultiFileCount(2);
        }
    }

    /**
     * 排序
     */

    public void sortFiles(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType) {
        // DATE sorts by modify time, SIZE by size, RECENT by sortByData, and any other value,
        // including null, by name.
        if (sortBy == SortPopupWindowControler.SortBy.DATE) {
            LocalFileSorter.getInstance(fileList).sortByModifyTime(sortType);
        } else if (sortBy == SortPopupWindowControler.SortBy.SIZE) {
            LocalFileSorter.getInstance(fileList).sortBySize(sortType);
        } else if (sortBy == SortPopupWindowControler.SortBy.RECENT) {
            LocalFileSorter.getInstance(fileList).sortByData(sortType);

        } else{
            LocalFileSorter.getInstance(fileList).sortByName(sortType);
        }
        // Checks only for a non-null presenter, not whether its view is attached.
        if (presenter != null) {
            presenter.showEmptyState(fileList.size() == 0);
        }
        // Keys are list indexes, so a new order would point them at other files.
        if (selectedPositions != null && !selectedPositions.isEmpty()) {
            clearSelection();
        }

        notifyDataSetChanged();
    }

    /**
     * 过滤
     */

    public void filterFiles(FiltratePopupWindowControler.FiltrateBy fileType) {
        // Filtering runs in FileListFilter on this list with the presenter's current path; this
        // method itself sends no refresh.
        FileListFilter filter = FileListFilter.getInstance(fileList);
        filter.setPath(presenter.getCurrentPath());
        filter.filterByType(fileType);
    }

    /**
     * 获取当前选中的文件
     */

    public ArrayList<LocalFileBean> getSelectedFiles() {
        // Walks indexes in list order, so the result follows the current sort, and keys beyond the
        // list size are ignored.
        ArrayList<LocalFileBean> selectedFileList = new ArrayList<>();

        if (selectedPositions == null) {
            selectedPositions = new HashMap<>();
        }

        for (int i = 0; i < fileList.size(); i++) {
            if (selectedPositions.containsKey("" + i)) {
                selectedFileList.add(fileList.get(i));
            }
        }

        return selectedFileList;
    }

    /**
     * ViewHolder
     */

    static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView nextArrow;
        TextView sizeText;
        TextView nameText;
        TextView dateText;
        RelativeLayout contentLayout;
        EasySwipeMenuLayout swipeMenu;

        private ImageView uploadButton;
        private ImageView shareButton;
        private ImageView deleteButton;
        private ImageView selectButton;
        private View emptySearchView;
        TextView cloudStatusText;

        private LocalFileAdapter adapter;

        public FileViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.id_file_grid_thumb);
            swipeMenu = (EasySwipeMenuLayout) itemView.findViewById(R.id.es);
            nextArrow = (ImageView) itemView.findViewById(R.id.iv_file_next);
            sizeText = (TextView) itemView.findViewById(R.id.id_file_grid_size);
            nameText = (TextView) itemView.findViewById(R.id.id_file_grid_name);
            dateText = (TextView) itemView.findViewById(R.id.id_file_grid_data);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_pdf_file_all);
            cloudStatusText = (TextView) itemView.findViewById(R.id.id_file_grid_file_cloud_status);
            uploadButton = (ImageView) itemView.findViewById(R.id.tv_pdf_file_upload);
            ImageTool.tintViewDrawable(itemView.getContext(), uploadButton, R.drawable.files_btn_upload, R.color.black_87, R.color.text_gray);
            shareButton = (ImageView) itemView.findViewById(R.id.tv_pdf_file_share);
            ImageTool.tintViewDrawable(itemView.getContext(), shareButton, R.drawable.files_btn_share, R.color.black_87, R.color.text_gray);
            deleteButton = (ImageView) itemView.findViewById(R.id.tv_pdf_file_delete);
            // The delete icon is tinted from white, unlike upload and share which start from
            // black_87.
            ImageTool.tintViewDrawable(itemView.getContext(), deleteButton, R.drawable.ic_files_delete_white, com.just.agentweb.R.color.white, R.color.text_gray);

            selectButton = (ImageView) itemView.findViewById(R.id.iv_pdf_file_select);
            emptySearchView = itemView.findViewById(R.id.null_search);
        }

        public void setAdapter(LocalFileAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * For files the icon comes from the last dot-separated piece of the lowercased name:
         * "a.tar.gz" gives "gz", and a name with no dot uses the whole name. This needs a valid
         * getAdapterPosition and an adapter set by setAdapter.
         */
        public void setDirectory(boolean dir) {
            if (dir) {
                thumbnail.setImageResource(R.drawable.ic_format_folder);
                thumbnail.setBackgroundColor(Color.TRANSPARENT);
                selectButton.setVisibility(View.GONE);
                cloudStatusText.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
            } else {
                String fileName = adapter.getFileList().get(getAdapterPosition()).getFileName().toLowerCase();
                final String[] strings = fileName.split("\\.");
                String suffix = strings[strings.length - 1];
                sizeText.setVisibility(View.VISIBLE);
                cloudStatusText.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.VISIBLE);
                thumbnail.setImageResource(AppUtils.getFileIconSmall(suffix));
            }
        }

        /**
         * Values outside the cases leave the label unchanged; 100 hides the label without changing
         * its text, and only setDirectory(false) makes it visible again.
         */
        public void setCloudStatus(int cloudState) {
            switch (cloudState) {
                case 1: // 云空间
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_cloud));
                    break;
                case 0: // 设备
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_device));
                    break;
                case 3: // 云空间为最新
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_latest_cloud));
                    break;
                case 2: // 设备为最新
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_latest_device));
                    break;
                case 4: // 云空间和设备为最新
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_cloud_and_device));
                    break;
                case 100: // 隐藏状态
                    cloudStatusText.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
