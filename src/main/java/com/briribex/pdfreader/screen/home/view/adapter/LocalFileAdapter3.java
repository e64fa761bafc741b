/*
 * Lists local device files (DevicesTypeFileInfo) as swipeable rows with name, date, size, icon,
 * and upload, share and delete buttons. In manage mode each row also shows a select mark. The list
 * is sorted by the saved preference when the adapter is built and again on setFiles; filter2
 * narrows it for search. Selection lives in selectedItems, keyed by row position. toggleSelection
 * and selectAll report a 0, 1 or "many" count to the presenter, and copy, move and delete read the
 * selection back through getSelectedFiles. A long press opens a bottom-sheet menu whose actions go
 * to the presenter or start activities. Deletion passes through a confirm dialog, and sharing runs
 * as an RxJava pipeline on a background executor.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.controller.DevicesTypeSorter;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.presenter2.LocalFilePresenter;
import com.briribex.pdfreader.screen.home.view.activity.PdfButtonActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.EditPageActivity;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.easyswipmenulibrary.EasySwipeMenuLayout;
import briribex.kmdatacenter.api.request.GuardedSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LocalFileAdapter3 extends RecyclerView.Adapter<LocalFileAdapter3.FileViewHolder> {

    /**
     * Holds the builder of the sheet from the latest long press; each long press replaces it.
     */
    private com.cocosw.bottomsheet.BottomSheet.Builder bottomSheet;

    /**
     * When true, tapping a row toggles its selection instead of opening it, and every row shows
     * its select image.
     */
    private boolean manageMode = false;

    /**
     * Keys are row positions written as decimal strings, for example "3", and every stored value
     * is true. A key names whatever item sits at that position when it is read, not a fixed file.
     * clearSelection sets the map to null. toggleSelection, selectAll and getSelectedFiles create
     * a new map when it is null, and bindFileItem checks for null.
     */
    public Map<String, Boolean> selectedItems = new HashMap();

    /**
     * filter2 sets this and clearSearch clears it. While it is true, an empty list still reports
     * one row so that row can show the empty-search view.
     */
    private boolean searchMode = false;

    /**
     * Applied to each row's swipe menu only when that row is bound. The setter does not notify, so
     * rows already on screen keep their old setting until they are rebound.
     */
    private boolean swipeEnabled = true;

    private Context context;

    private LocalFilePresenter presenter;

    private List<DevicesTypeFileInfo> files;

    public LocalFileAdapter3(LocalFilePresenter presenter, Context context, List<DevicesTypeFileInfo> files) {
        this.context = context;
        this.presenter = presenter;
        this.files = files;

        // Sorts with the saved "local_file" sort key and the saved sort type.
        sort(AppPrefs.getSortBy("local_file"), AppPrefs.getSortType());
    }

    public void setSwipeEnabled(boolean swipeEnable) {
        this.swipeEnabled = swipeEnable;
    }

    /**
     * Keeps only files whose name contains the query, both compared in lower case. Each call
     * filters the current list, not the full one; only setFiles brings back the complete list.
     * Any exception is printed and the list is left as it was.
     */
    public void filter2(String query) {
        try {
            this.searchMode = true;

            List<DevicesTypeFileInfo> oldFiles = files;

            List<DevicesTypeFileInfo> newFiles = new ArrayList<>();
            for (DevicesTypeFileInfo file : oldFiles) {
                if (file.getName().toLowerCase().contains(query.toLowerCase())) {
                    newFiles.add(file);
                }
            }
            files = newFiles;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DATE goes to sortByTime, SIZE to sortBySize and RECENT to sortByData. Any other value, null
     * included, goes to sortByName. The sorter gets the current list, so after filter2 only the
     * filtered list is sorted.
     */
    public void sort(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType) {
        if (sortBy == SortPopupWindowControler.SortBy.DATE) {
            DevicesTypeSorter.getInstance(files).sortByTime(sortType);
        } else if (sortBy == SortPopupWindowControler.SortBy.SIZE) {
            DevicesTypeSorter.getInstance(files).sortBySize(sortType);
        } else if (sortBy == SortPopupWindowControler.SortBy.RECENT) {
            DevicesTypeSorter.getInstance(files).sortByData(sortType);
        } else {
            DevicesTypeSorter.getInstance(files).sortByName(sortType);
        }

        notifyDataSetChanged();
    }

    /**
     * Leaves search mode before swapping in the new list, so an empty new list shows zero rows
     * instead of the empty-search row. The new list is then sorted with the saved preference, and
     * sort also notifies.
     */
    public synchronized void setFiles(List<DevicesTypeFileInfo> files) {
        clearSearch();
        this.files = files;

        sort(AppPrefs.getSortBy("local_file"), AppPrefs.getSortType());
    }

    private DevicesTypeFileInfo getFile(int position) {
        // Returns null for a null or empty list; any other position must be within range.
        if ((this.files == null) || (this.files.size() <= 0)) {
            return null;
        }

        return this.files.get(position);
    }

    public List<DevicesTypeFileInfo> getFiles() {
        return files;
    }

    private FileViewHolder currentHolder;

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.fragment_devicestype_documenttpe_item, parent, false);
        FileViewHolder viewHolder = new FileViewHolder(itemLayout, context, this);
        // Keeps a reference to the most recently created holder.
        currentHolder = viewHolder;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // An empty list only gets here through the single search-mode row from getItemCount, so
        // that row shows the empty-search view in place of a file.
        if (files.size() != 0) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.emptySearchView.setVisibility(View.GONE);
            bindFileItem(holder, position);
        } else {
            holder.itemLayout.setVisibility(View.GONE);
            holder.emptySearchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text and icon errors are caught and printed, for example a size string that is not a number,
     * so the row still gets its listeners below. The File used by those listeners comes from the
     * bound position and lies outside the try block.
     */
    private void bindFileItem(FileViewHolder holder, int position) {
        try {
            holder.nameText.setText(files.get(position).getName());
            holder.dateText.setText(StringUtils.formatTime(files.get(position).getTime()));
            // The size is stored as a string of bytes and parsed here. A value that does not parse
            // ends in the catch below, leaving the row's old text and icon in place.
            holder.sizeText.setText(Formatter.formatFileSize(context, Long.parseLong(files.get(position).getSize())));
            holder.swipeMenu.setSwipeEnable(swipeEnabled);

            bindFileIcon(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row's listeners share this File, which is built from the position at bind time.
        File file = new File(getFile(position).getData());
        holder.itemLayout.setOnClickListener(v -> openFile(position, file, v));
        if (manageMode) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
        // Resets to the unselected image before checking the selection. Without this, a reused
        // holder would keep the selected mark of the row it showed before.
        holder.selectImage.setImageResource(R.drawable.files_btn_manage_normal);
        if ((selectedItems != null) && selectedItems.containsKey("" + position)) {
            holder.selectImage.setImageResource(R.drawable.files_btn_manage_selected);
        }
        holder.selectImage.setOnClickListener(v -> onManageClicked(position, v));
        holder.itemLayout.setOnLongClickListener(v -> onFileLongClicked(file, holder, position, v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClicked(holder, file, v));
        holder.shareButton.setOnClickListener(v -> onShareClicked(holder, v));
        holder.uploadButton.setOnClickListener(v -> onUploadClicked(position, v));
    }

    /**
     * In manage mode a tap only toggles selection. Otherwise, repeated taps are dropped by
     * AppUtils.isRepeatedClick(300). A name ending in "pdf", in any case, is opened directly. Any
     * other file is copied into a LocalFileBean and passed to PdfButtonActivity under
     * "LOCAL_FILE_BEAN".
     */
    private void openFile(int position, File file, View v) {
        if (manageMode) {
            toggleSelection(position);
            notifyDataSetChanged();
        } else {
            if (AppUtils.isRepeatedClick(300)) return;
            if (file.getName().toLowerCase().endsWith("pdf")) {
                AppUtils2.openFile(context, file);
            } else {
                DevicesTypeFileInfo fileInfo = files.get(position);
                LocalFileBean localFileBean = new LocalFileBean();
                localFileBean.setId(fileInfo.getId());
                localFileBean.setAbsolutePath(fileInfo.getData());
                localFileBean.setFileName(fileInfo.getName());
                localFileBean.setSize(Double.parseDouble(fileInfo.getSize()));
                // The time string is stored as it is here, while the converter menu multiplies it
                // by 1000.
                localFileBean.setLocalModifyTime(Long.parseLong(fileInfo.getTime()));
                Intent intent = new Intent(context, PdfButtonActivity.class);
                intent.putExtra("LOCAL_FILE_BEAN", localFileBean);
                context.startActivity(intent);
            }
        }
    }

    private void onManageClicked(int position, View v) {
        toggleSelection(position);
        notifyDataSetChanged();
    }

    /**
     * Unlike openFile, this test is case-sensitive, so "A.PDF" gets the general file menu.
     * Returning true consumes the long press, so the click listener does not also open the file.
     */
    private boolean onFileLongClicked(File file, FileViewHolder holder, int position, View v) {
        if (file.getName().endsWith("pdf")) {
            showPdfMenu(holder, file, position);
        } else {
            showFileMenu(holder, file, position);
        }
        return true;
    }

    private void onDeleteClicked(FileViewHolder holder, File file, View v) {
        // deleteItem looks the item up by the holder's current adapter position, not the bound
        // position.
        deleteItem(holder, file, files);
    }

    private void onShareClicked(FileViewHolder holder, View v) {
        shareItems(holder, files);
    }

    private void onUploadClicked(int position, View v) {
        DevicesTypeFileInfo info = files.get(position);
        // Uses the position captured at bind time.
        presenter.uploadFile(info);
    }


    /**
     * The try covers only the lookup and showing the sheet; the listener runs later, outside it.
     * The item is found by the holder's current adapter position. Copy and move clear the
     * selection and select only this row, so the presenter acts on one file. Compress wraps the
     * single item in a list. Split opens EditPageActivity with the path and "from" set to
     * "document".
     */
    private void showPdfMenu(FileViewHolder holder, File file, int position) {
        try {
            int pos = holder.getAdapterPosition();
            final DevicesTypeFileInfo info = files.get(pos);
            bottomSheet =
                    new com.cocosw.bottomsheet.BottomSheet.Builder(context, R.style.BottomSheet_Dialog)
                            .sheet(R.menu.menu_file_with_split_bottom_pdf);
            bottomSheet.show();

            bottomSheet.listener(
                    (dialog, which) -> {
                        if (which == R.id.id_menu_share) {
                            shareItems(holder, files);
                        } else if (which == R.id.id_menu_file_info) {
                            presenter.showFileDetail(info);
                        } else if (which == R.id.id_menu_delete) {
                            deleteItem(holder, file, files);
                        } else if (which == R.id.id_menu_rename) {
                            presenter.showRenameDialog(info);
                        } else if (which == R.id.id_menu_copy) {
                            clearSelection();
                            toggleSelection(position);
                            presenter.copySelectedAndRemove();
                        } else if (which == R.id.id_menu_move) {
                            clearSelection();
                            toggleSelection(position);
                            presenter.moveSelectedAndRemove();
                        } else if (which == R.id.id_menu_compress) {
                            // This local hides the field only inside this branch.
                            List<DevicesTypeFileInfo> files = new ArrayList<>();
                            files.add(info);
                            presenter.zipFiles(files);
                        } else if (which == R.id.id_menu_split) {
                            Intent intent = new Intent(context, EditPageActivity.class);
                            intent.putExtra("filePath", file.getAbsolutePath());
                            intent.putExtra("from", "document");
                            context.startActivity(intent);
                        } else if (which == R.id.id_menu_upload) {
                            presenter.uploadFile(info);
                        } else if (which == R.id.id_menu_converter) {
                            // With an expired login, the converter opens LoginActivity instead of
                            // converting.
                            if (AppPrefs.isLoginExpired()) {
                                Intent it = new Intent(context, LoginActivity.class);
                                context.startActivity(it);
                            } else {
                                List<LocalFileBean> files = new ArrayList<LocalFileBean>();
                                LocalFileBean localFileBean = new LocalFileBean();
                                localFileBean.setId(info.getId());
                                localFileBean.setAbsolutePath(info.getData());
                                localFileBean.setFileName(info.getName());
                                localFileBean.setSize(Double.parseDouble(info.getSize()));
                                localFileBean.setLocalModifyTime(Long.parseLong(info
                                        .getTime()) * 1000);

                                files.add(localFileBean);
                                // Names ending in "zip" get a toast and stop here, so the
                                // presenter is not called for them.
                                if(localFileBean.getFileName().endsWith("zip")){
                                    ToastUtils.show(context, "该格式不支持转档");
                                    return;
                                }
                                presenter.convertFiles(files);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the same actions as the PDF menu except split, dispatched with a switch. The try
     * likewise covers only building and showing the sheet.
     */
    private void showFileMenu(FileViewHolder holder, File file, int position) {
        try {
            int pos = holder.getAdapterPosition();
            final DevicesTypeFileInfo info = files.get(pos);
            bottomSheet =
                    new com.cocosw.bottomsheet.BottomSheet.Builder(context, R.style.BottomSheet_Dialog).sheet(R.menu.menu_file_bottom_pdf);
            bottomSheet.show();

            bottomSheet.listener(
                    (dialog, which) -> {
                        switch (which) {
                            case R.id.id_menu_share:
                                shareItems(holder, files);
                                break;
                            case R.id.id_menu_file_info:
                                presenter.showFileDetail(info);
                                break;
                            case R.id.id_menu_delete:
                                deleteItem(holder, file, files);
                                break;
                            case R.id.id_menu_rename:
                                presenter.showRenameDialog(info);
                                break;
                            case R.id.id_menu_copy:
                                clearSelection();
                                toggleSelection(position);
                                presenter.copySelectedAndRemove();
                                break;
                            case R.id.id_menu_move:
                                clearSelection();
                                toggleSelection(position);
                                presenter.moveSelectedAndRemove();
                                break;
                            case R.id.id_menu_compress:
                                // Inside a switch, this local stays in scope for the cases after
                                // it, so the converter case uses filesConverter. The earlier share
                                // and delete cases still see the field.
                                List<DevicesTypeFileInfo> files = new ArrayList<>();
                                files.add(info);
                                presenter.zipFiles(files);
                                break;
                            case R.id.id_menu_upload:
                                presenter.uploadFile(info);
                                break;
                            case R.id.id_menu_converter:
                                if (AppPrefs.isLoginExpired()) {
                                    Intent it = new Intent(context, LoginActivity.class);
                                    context.startActivity(it);
                                } else {
                                    List<LocalFileBean> filesConverter = new ArrayList<LocalFileBean>();
                                    LocalFileBean localFileBean = new LocalFileBean();
                                    localFileBean.setId(info.getId());
                                    localFileBean.setAbsolutePath(info.getData());
                                    localFileBean.setFileName(info.getName());
                                    localFileBean.setSize(Double.parseDouble(info.getSize()));
                                    localFileBean.setLocalModifyTime(Long.parseLong(info
                                            .getTime()) * 1000);

                                    filesConverter.add(localFileBean);
                                    if(localFileBean.getFileName().endsWith("zip")){
                                        ToastUtils.show(context, "该格式不支持转档");
                                        return;
                                    }
                                    presenter.convertFiles(filesConverter);
                                }
                                break;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindFileIcon(FileViewHolder holder, int position) {
        // The icon resource is chosen from the extension that FileUtils takes from the display
        // name.
        String fileExtension = FileUtils.getFileExtension(files.get(position).getName());
        int resId = AppUtils.getFileIcon(fileExtension);
        holder.thumbImage.setImageResource(resId);
    }

    @Override
    public int getItemCount() {
        // An empty list counts as one row in search mode, which holds the empty-search view, and
        // as zero rows otherwise. For example, a search with no match gives 1.
        return (files.size() == 0) ? (searchMode ? 1 : 0) : files.size();
    }

    /**
     * Takes the selected items first and then removes each one by equality, so index shifts during
     * removal do not matter. It neither notifies nor clears the selection.
     */
    public void removeSelected() {
        ArrayList<DevicesTypeFileInfo> selectedFiles = getSelectedFiles();
        for (DevicesTypeFileInfo file : selectedFiles) {
            files.remove(file);
        }
    }

    /**
     * 退出搜索模式
     */
    public void clearSearch() {
        searchMode = false;
    }


    public void deleteItem(FileViewHolder holder, File file, List<DevicesTypeFileInfo> filte) {
        // Does nothing when the holder is no longer bound to a position. Otherwise a one-item list
        // goes to confirmDelete.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        final DevicesTypeFileInfo info = filte.get(pos);
        ArrayList<DevicesTypeFileInfo> arrayList = new ArrayList<DevicesTypeFileInfo>();
        arrayList.add(info);
        confirmDelete(arrayList);
    }

    /**
     * Each step that fails a check ends the stream without output: a bad position, a missing path,
     * a file that does not exist, or a null copy result. Lookup, the file check and copyToAppDir
     * run on TaskExecutor's executor. The stream is bound to the presenter's lifecycle, and the
     * share intent starts on the main thread.
     */
    public void shareItems(FileViewHolder holder, final List<DevicesTypeFileInfo> filter) {
        io.reactivex.Observable.just(filter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(files -> isPositionValid(holder, files))
                .map(files -> getItemAt(holder, files))
                .filter(file -> hasFilePath(file))
                .map(file -> toFile(file))
                .filter(file -> fileExists(file))
                .map(file -> copyToAppDir(file))
                .filter(file -> isNonNull(file))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().executor))
                .compose(presenter.bindLifecycle())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new GuardedSubscriber<File>() {
                    @Override
                    public void onItem(File newFile) {
                        // The share title comes from the application's string resource, and the
                        // MIME type from the file extension.
                        super.onItem(newFile);

                        AppUtils2.shareFile(context, MyApplication.getInstance().getString(R.string.fileManager_share),
                                getShareMimeType(newFile), newFile);
                    }
                });
    }

    private static boolean isPositionValid(FileViewHolder holder, List files) throws Exception {
        // The position is read again in getItemAt, and valid positions run from 0 to size-1.
        // NO_POSITION (-1) fails here.
        int position = holder.getAdapterPosition();
        int size = files == null ? 0 : files.size();
        return size > position && position >= 0;
    }

    private static DevicesTypeFileInfo getItemAt(FileViewHolder holder, List martialFiles) throws Exception {
        return (DevicesTypeFileInfo) martialFiles.get(holder.getAdapterPosition());
    }

    private static String getShareMimeType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    private static boolean hasFilePath(DevicesTypeFileInfo file) throws Exception {
        return file != null && !TextUtils.isEmpty(file.getData());
    }

    private static File toFile(DevicesTypeFileInfo file) throws Exception {
        return new File(file.getData());
    }

    private static boolean fileExists(File f) throws Exception {
        return f != null && f.exists();
    }

    // Clears the share folder, then copies files that lie outside the app's own folders into it
    private static File copyToAppDir(File file) throws Exception {

        FileUtils.deleteFileWithChildren(new File(StoragePaths.getShareTempPath(MyApplication.getAppContext())), true);
        String path = file.getAbsolutePath();
        // Paths under the external storage root, the share temp folder or the app files directory
        // are shared in place. Only other paths are copied into the share temp folder.
        if (!path.startsWith(StoragePaths.getExternalStorageRoot()) && !path
                .startsWith(StoragePaths.getShareTempPath(MyApplication.getAppContext())) &&
                !path.startsWith(StoragePaths
                        .getFilesDirectory(MyApplication.getAppContext(), null))) {
            file = FileUtils.copyFileToFolder(file, new File(StoragePaths.getShareTempPath(MyApplication
                    .getAppContext())));
        }

        return file;
    }

    public void setManageMode(boolean manageMode) {
        // Notifies so every row shows or hides its select image. The existing selection is kept.
        this.manageMode = manageMode;
        notifyDataSetChanged();
    }

    /**
     * The map is dropped rather than only emptied; later readers create a new one. The presenter
     * is told the count is 0 even when nothing was selected.
     */
    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        presenter.postMultiFileCount(0);
    }

    /**
     * The presenter gets 0, 1 or 2, where 2 means two or more. Adding reports 1 at one item and 2
     * above that. Removing reports only on reaching 0 or 1. For example, going from 3 selected to
     * 2 reports nothing, since the count is still 2.
     */
    public void toggleSelection(int position) {
        if (selectedItems == null) {
            selectedItems = new HashMap();
        }
        if (selectedItems.containsKey("" + position)) {
            selectedItems.remove("" + position);
            if (selectedItems.size() == 0) {
                presenter.postMultiFileCount(0);
            } else if (selectedItems.size() == 1) {
                presenter.postMultiFileCount(1);
            }
        } else {
            selectedItems.put("" + position, true);
            if (selectedItems.size() == 1) {
                presenter.postMultiFileCount(1);
            } else if (selectedItems.size() > 1) {
                presenter.postMultiFileCount(2);
            }
        }
    }

    /**
     * true adds every position from 0 to size-1 and false removes them. The adapter is notified on
     * each pass of the loop. With true on an empty list, the presenter is told 0.
     */
    public void selectAll(boolean select) {
        if (selectedItems == null) {
            selectedItems = new HashMap();
        }

        for (int i = 0; i < files.size(); i++) {
            if (!select) {
                selectedItems.remove("" + i);
            } else {
                selectedItems.put("" + i, select);
            }
            notifyDataSetChanged();
        }

        if (selectedItems.size() == 0) {
            presenter.postMultiFileCount(0);
        } else if (selectedItems.size() == 1) {
            presenter.postMultiFileCount(1);
        } else {
            presenter.postMultiFileCount(2);
        }

    }

    /**
     * Walks positions in list order, so the result follows the current row order. Keys at or
     * beyond the list size are ignored.
     */
    public ArrayList<DevicesTypeFileInfo> getSelectedFiles() {
        ArrayList<DevicesTypeFileInfo> array = new ArrayList<>();

        if (selectedItems == null) {
            selectedItems = new HashMap();
        }

        for (int i = 0; i < files.size(); i++) {
            if (selectedItems.containsKey("" + i)) {
                array.add(files.get(i));
            }
        }

        return array;
    }

    public void confirmDelete(final ArrayList<DevicesTypeFileInfo> files) {
        // Does nothing while the presenter is null or its view is detached, since the dialog needs
        // the view's activity.
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                presenter.getView().getActivity());
        alertDialogBuilder
                .setMessage(R.string.fileManager_delete_content_2)
                .setNegativeButton(R.string.cancel, (dialog, id) ->
                        dismissDialog(dialog, id)).setPositiveButton(
                R.string.ok, (dialog, id) -> deleteFiles(files, dialog, id));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * The selection is cleared before deletion. Each file is removed from the adapter list, and
     * its database row deleted asynchronously, only when the disk delete succeeds; failed files
     * stay listed. The adapter is notified once, after the whole loop.
     */
    private void deleteFiles(ArrayList files, DialogInterface dialog, int which) {
        dialog.dismiss();
        clearSelection();
        for (DevicesTypeFileInfo tmp : (ArrayList<DevicesTypeFileInfo>) files) {
            File file = new File(tmp.getData());
            //当删除的文件是最近打开的Pdf,此时跟新数据库,将这条最近打开的Pdf删掉 action:<HOME_INIT_DATA>
            // Read before deleting: getRecentFiles leaves out entries whose file is gone.
            List<FileItem> recentFiles = RecentAndScanDao.getInstance().getRecentFiles();
            boolean deleted = FileUtils.deleteFileWithChildren(file, false);
            // A recent entry with the same path as the deleted file is removed once the file is
            // gone from disk, and HOME_INIT_DATA is posted once for each match.
            for (FileItem fileItem : recentFiles) {
                if (deleted && fileItem.getFile().getAbsolutePath().equals(file.getAbsolutePath())) {
                    RecentAndScanDao.getInstance().deleteRecent(fileItem.getFile().getAbsolutePath());
                    EventBusHelper.getInstance().post(new MessageEvent<>("HOME_INIT_DATA", true));
                }
            }

            if (deleted) {
                getFiles().remove(tmp);
                // The database result arrives asynchronously and is only logged.
                tmp.deleteAsync().listen(result -> logDeleteResult(result));
            }
        }

        notifyDataSetChanged();
    }

    private static void logDeleteResult(int result) {
        // Logs under the tag "ScannerMediaFilesAsync".
        com.orhanobut.logger.Logger.t("ScannerMediaFilesAsync").d((Object) String.format("LocalFileAdapter类中 - DevicesTypeFileInfo数据库表中删除该条记录，操作返回结果：%s", result));
    }

    private static boolean isNonNull(File file) throws Exception {
        // Drops a null result of copyToAppDir so the share step always gets a file.
        return file != null;
    }

    /**
     * View Holder
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView sizeText;
        public TextView dateText;
        public ImageView thumbImage;
        public ImageView uploadButton;
        public ImageView shareButton;
        public ImageView deleteButton;
        Context context;
        public ImageView selectImage;
        public RelativeLayout itemLayout;
        public View emptySearchView;
        private EasySwipeMenuLayout swipeMenu;
        public LocalFileAdapter3 adapter;

        public FileViewHolder(View v, Context context, LocalFileAdapter3 adapter) {
            super(v);
            this.context = context;
            this.adapter = adapter;
            this.nameText = (TextView) v.findViewById(R.id.id_file_grid_name);
            this.itemLayout = (RelativeLayout) v.findViewById(R.id.rl_pdf_file_all);
            this.dateText = (TextView) v.findViewById(R.id.id_file_grid_data);
            this.sizeText = (TextView) v.findViewById(R.id.id_file_grid_size);
            this.thumbImage = (ImageView) v.findViewById(R.id.id_file_grid_thumb);
            this.uploadButton = (ImageView) v.findViewById(R.id.kmcloud_upload);
            ImageTool.tintViewDrawable(v.getContext(), uploadButton, R.drawable.files_btn_upload, R.color.black_87, R.color.text_gray);
            this.shareButton = (ImageView) v.findViewById(R.id.kmcloud_share);
            ImageTool.tintViewDrawable(v.getContext(), shareButton, R.drawable.files_btn_share, R.color.black_87, R.color.text_gray);
            this.deleteButton = (ImageView) v.findViewById(R.id.kmcloud_delete);
            ImageTool.tintViewDrawable(v.getContext(), deleteButton, R.drawable.ic_files_delete_white,
                    com.just.agentweb.R.color.white, R.color.text_gray);
            this.selectImage = (ImageView) v.findViewById(R.id.iv_pdf_file_select);
            this.emptySearchView = v.findViewById(R.id.local_file_null_search);
            this.swipeMenu = (EasySwipeMenuLayout) v.findViewById(R.id.es);
        }

    }


}
