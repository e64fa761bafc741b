/*
 * Shows one cloud folder listing in a RecyclerView, with sub-folders first and files after them,
 * and routes taps on each row to navigation, local viewers, downloads, deletion, renaming and
 * conversion. The adapter holds the server's CloudFilesResponse and a second reference to its file
 * list. Position arithmetic in getFileBean and bindFileItem maps each row to a folder or a file by
 * subtracting the folder count. Each FileViewHolder keeps a back reference to the adapter and does
 * its row's network work itself: delete and rename go through repositories bound to the
 * presenter's lifecycle, and downloads are queued in the database for a download service. Local
 * copies are found by cloud id through LocalFileDao, and that lookup decides both the sync label
 * and whether a tap opens the file or shows the action sheet.
 */
package com.briribex.pdfreader.screen.datacloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.DownloadInfoDao;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.DownLoadInfo;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.activity.ImgActivity;
import com.briribex.pdfreader.screen.datacloud.presenter.CloudFilesPresenter;
import com.briribex.pdfreader.screen.dialog.DialogUnzipFileActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfButtonActivity;
import com.briribex.pdfreader.screen.main.ui.HtmlReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtReaderActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.BitmapSampler;
import briribex.kmdatacenter.util.NetworkUtils;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.easyswipmenulibrary.EasySwipeMenuLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.action.DeleteCloudFileRepository;
import briribex.kmdatacenter.action.UploadFileRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.common.CloudFolderBean;
import briribex.kmdatacenter.bean.request.DeleteCloudFileBody;
import briribex.kmdatacenter.bean.response.CloudFilesResponse;
import briribex.kmdatacenter.bean.response.UploadFileFirstStepResponse;

public class CloudFileAdapter extends RecyclerView.Adapter{

    //返回的实体类
    private CloudFilesResponse response;
    /**
     * Holds the file list taken from the response at construction or in setResponse. filterByName
     * searches this list, so it stays the full list while the response carries the filtered one.
     */
    private List<CloudFileBean> fileList;

    private CloudFilesPresenter listener;
    private Context context;
    private int columnCount = 3;
    /**
     * Set to the most recently created holder. renameItem goes through it, so renameItem needs at
     * least one holder to have been created.
     */
    private CloudFileAdapter.FileViewHolder currentHolder;
    /**
     * Keeps the last name passed to renameItem.
     */
    private String currentPath;
    /**
     * True from filterByName until clearSearch. getItemCount uses it to keep one row for the
     * empty-search view.
     */
    private boolean isSearching = false;
    private com.cocosw.bottomsheet.BottomSheet.Builder bottomSheetDialog;
    /**
     * Local copy of the file whose action sheet was last opened. showMenu assigns it only when a
     * local record exists.
     */
    private File selectedFile;

    private boolean isOffline;

    /**
     * The response must not be null, since its file list is read here. fileList and the response
     * then share the same list object.
     */
    public CloudFileAdapter(Context context, CloudFilesPresenter listener,
                            CloudFilesResponse response, boolean isOffline) {
        this.context = context;
        this.listener = listener;
        this.response = response;
        this.fileList = response.getFiles();
        this.isOffline = isOffline;
    }

    /**
     * Replaces both the response and the file list used for searching, then redraws every row.
     * After a search, this is how a full listing is shown again.
     */
    public void setResponse(CloudFilesResponse response) {
        this.response = response;
        this.fileList = response.getFiles();

        notifyDataSetChanged();
    }

    public CloudFilesResponse getResponse() {
        return response;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public Context getContext() {
        return context;
    }

    public CloudFilesPresenter getListener() {
        return listener;
    }

    /**
     * Maps an adapter position to a file. Positions below the folder count are folders and give
     * null; the others index into the file list after subtracting that count, so with two folders
     * position 3 gives files.get(1). Any exception, such as an index past the end or a null folder
     * list, is printed and also gives null.
     */
    public CloudFileBean getFileBean(int position) {
        try {
            List<CloudFolderBean> folders = response.getSub_folders();
            List<CloudFileBean> files = response.getFiles();
            if (position < folders.size()) {
                return null;
            }

            if (files != null) {
                return files.get(position - folders.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inflates a row, links it back to this adapter and remembers it as currentHolder for
     * renameItem.
     */
    public CloudFileAdapter.FileViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.layout_file_list_item, null);
        currentHolder = new FileViewHolder(root, context);
        currentHolder.setAdapter(this);
        return currentHolder;
    }

    /**
     * Reports the row count from getTotalFiles and, as a side effect, tells the presenter whether
     * to show its progress indicator. During a search with no matches it returns 1, so a single
     * row can show the empty-search view. With no search and no files it returns 0 and turns
     * progress on.
     */
    @Override
    public int getItemCount() {
        if (isSearching && (response.getTotalFiles() == 0)) {
            return 1;
        } else if (response != null && response.getTotalFiles() > 0) {
            listener.showProgress(false);
            return response.getTotalFiles();
        } else {
            listener.showProgress(true);
        }
        return 0;
    }

    /**
     * A zero total means this is the search placeholder row, so the file layout is hidden and the
     * empty view is shown. Swiping is turned off for every row after binding.
     */
    public void bindItemViewHolder(CloudFileAdapter.FileViewHolder holder, int position) {
        if (response.getTotalFiles() == 0) {
            holder.swipeLayout.setVisibility(View.GONE);
            holder.nullSearchView.setVisibility(View.VISIBLE);
        } else {
            holder.swipeLayout.setVisibility(View.VISIBLE);
            holder.nullSearchView.setVisibility(View.GONE);
            bindFileItem(holder, position);
        }
        holder.swipeLayout.setSwipeEnable(false);
    }

    /**
     * Binds a folder or a file depending on where the position falls relative to the folder count,
     * then sets click listeners that capture this position. The download and share buttons and the
     * tap and long-press handlers are set on both kinds of row; only file rows get a delete
     * handler.
     */
    private void bindFileItem(CloudFileAdapter.FileViewHolder holder, int position) {
        List<CloudFolderBean> folders = response.getSub_folders();
        List<CloudFileBean> files = response.getFiles();
        if (position < folders.size()) {
            holder.setFolderMode(true);
            holder.swipeLayout.setSwipeEnable(false);
            CloudFolderBean folder = folders.get(position);
            holder.nameText.setText(folder.getName());
        } else {//绑定文件
            // This runs before setSyncState because it makes the state label visible again on a
            // recycled row; the zip case below then hides it.
            holder.setFolderMode(false);
            CloudFileBean file = files.get(position - folders.size());
            holder.nameText.setText(file.getFilename());
            holder.dateText.setText(AppUtils2.formatDate(file.getLast_modified_time(), "yyyy-MM-dd HH:mm:ss"));
            holder.sizeText.setText(SizeConverter.convertBytes(file.getSize(), false));
            // The local record is keyed by the cloud file id. The label compares its local and
            // cloud modification times: equal times give state 4, a newer local time gives 2, and
            // a newer cloud time gives 3. No record, or a record whose file is missing, gives 1.
            LocalFileBean bean = LocalFileDao.findByUuid(file.getId());
            if (bean != null) {
                File localFile = new File(bean.getAbsolutePath());
                if (localFile.exists()) {
                    if (bean.getLocalModifyTime() == bean.getCloudModifyTime()) {
                        //云+本地
                        holder.setSyncState(4);
                    } else if (bean.getLocalModifyTime() > bean.getCloudModifyTime()) {
                        //本地最新
                        holder.setSyncState(2);
                    } else if (bean.getLocalModifyTime() < bean.getCloudModifyTime()) {
                        //云最新
                        holder.setSyncState(3);
                    }
                } else {
                    //云端
                    holder.setSyncState(1);
                }
            } else {
                //云端
                holder.setSyncState(1);
            }
            //zip文件不显示同步状态
            if (file.getFilename().endsWith("zip")) {
                // This suffix test uses the name exactly as stored, without lower-casing it.
                holder.setSyncState(100);
            }
            // Asks for confirmation before deleting. The file captured at bind time is the one
            // passed to deleteFile.
            holder.deleteButton.setOnClickListener((view) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder
                        .setMessage(R.string.fileManager_delete_content_2)
                        .setNegativeButton(R.string.cancel, (DialogInterface dialog, int id) -> {
                            // User cancelled the dialog
                            dialog.dismiss();
                        });
                // Add the buttons
                builder.setPositiveButton(R.string.ok, (DialogInterface dialog, int id) -> {
                    // User clicked OK button
                    holder.deleteFile(file);
                    dialog.dismiss();
                });
                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
            });
        }

        holder.downButton.setOnClickListener((view) -> {
            // Uses the holder's current position rather than the bound one, so the download
            // targets whatever row the holder shows now. downloadFile does nothing for folder rows
            // because getFileBean returns null for them.
            holder.downloadFile(holder.getAdapterPosition());
        });

        holder.shareButton.setOnClickListener((view) -> {
            // Passes the file at the bound position to the presenter; for a folder row getFileBean
            // gives null.
            listener.openCloudFile(getFileBean(position));
        });

        holder.contentLayout.setOnClickListener((view) -> {
            // The lambda captures the position from binding. If the row has moved since then, the
            // two positions differ and the tap does nothing until the row is bound again.
            if (holder.getAdapterPosition() == position) {
                if (position < folders.size()) {
                    //设置当前界面
                    if (listener != null) {
                        String absolutePath = response.getFolder();
                        // Avoids a double slash at the root: folder "/" with child "Docs" gives
                        // "/Docs", while "/Work" gives "/Work/Docs".
                        String pathAppend = "/".equalsIgnoreCase(absolutePath)
                                ? absolutePath
                                : absolutePath + File.separator;
                        String path = pathAppend + folders.get(holder.getAdapterPosition()).getName();
                        listener.onPathChosen(path);
                    }
                } else {//如果是文件，点击打开本地文件
                    // A file tap opens the local copy when one exists; otherwise it shows the
                    // action sheet.
                    LocalFileBean bean = LocalFileDao.findByUuid(getFileBean(position).getId());
                    String name = getFileBean(position).getFilename().toLowerCase();
                    if (bean != null) {//存在本地文件
                        File file = new File(bean.getAbsolutePath());
                        //如果文件存在
                        if (file.exists()) {
                            String fileName = file.getName().toLowerCase();
                            // Stores the lower-cased name on the record, and openLocalFile then
                            // tests that name for the pdf and html suffixes.
                            bean.setFileName(fileName);
                            // Only these types, or a directory, go to openLocalFile. Any other
                            // existing local file is handed to PdfButtonActivity together with its
                            // record.
                            if (fileName.endsWith("pdf") || fileName.endsWith("txt") || fileName.endsWith("png") ||
                                    fileName.endsWith("jpg") || fileName.endsWith("html") || fileName.endsWith("zip") ||
                                    fileName.endsWith(FileTypes.webpType) || file.isDirectory()) {//本地可直接打开的格式或者文件夹
                                // Taps closer together than 300 ms are dropped so a viewer is not
                                // started twice.
                                if (AppUtils.isRepeatedClick(300L)) {
                                    return;
                                }
                                openLocalFile(holder, position, file, bean);
                            }else{
                                Intent intent = new Intent(getContext(), PdfButtonActivity.class);
                                intent.putExtra("LOCAL_FILE_BEAN", bean);
                                getContext().startActivity(intent);
                            }
                        } else {
                            // With no local file, zip and webp rows get the sheet with conversion
                            // turned off; other types allow it.
                            if (name.endsWith("zip") || name.endsWith(FileTypes.webpType)) {
                                showMenu(holder, position, false);
                            } else {
                                showMenu(holder, position, true);
                            }

                        }
                    } else {
                        if (name.endsWith("zip") || name.endsWith(FileTypes.webpType)) {
                            showMenu(holder, position, false);
                        } else {
                            showMenu(holder, position, true);
                        }
                    }
                }
            }
        });

        // A long press on a file row always shows the action sheet, even when a local copy exists;
        // folder rows ignore it. Returning true consumes the event, so no normal click follows it.
        holder.contentLayout.setOnLongClickListener((view) -> {
            if (holder.getAdapterPosition() == position) {
                if (position >= folders.size()) {
                    String name = getFileBean(position).getFilename().toLowerCase();
                    if (name.endsWith("zip") || name.endsWith(FileTypes.webpType)) {
                        showMenu(holder, position, false);
                    } else {
                        showMenu(holder, position, true);
                    }
                }
            }
            return true;
        });
    }

    /**
     * Chooses a viewer by type, checked in this order: directory, pdf, zip or rar, txt, html, then
     * image; anything else goes to an external app chooser. The pdf and html tests use the
     * record's name, which the caller set in lower case, while the others use the file's own name.
     */
    private void openLocalFile(CloudFileAdapter.FileViewHolder holder, int position, File file, LocalFileBean bean) {
        if (holder.getAdapterPosition() == position) {
            if (file.isDirectory()) {//如果是文件夹，则设置当前界面
                if (listener != null) {
                    // A local folder becomes the current path through the presenter, the same call
                    // used for cloud sub-folders.
                    listener.onPathChosen(file.getAbsolutePath());
                }
            } else if (bean.getFileName().toLowerCase().endsWith(".pdf")) {
                AppUtils2.openFile(context, file);
            } else if (file.getName().toLowerCase().endsWith(".zip") ||
                    file.getName().toLowerCase().endsWith(".rar")) {
                // The unzip screen receives the archive's name and absolute path as bundle extras.
                Bundle bundle = new Bundle();
                bundle.putString("name", file.getName());
                bundle.putString("path", file.getAbsolutePath());
                Intent intent = new Intent(context, DialogUnzipFileActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else if (file.getName().toLowerCase().endsWith(".txt")) {
                //如果是txt文档，我们使用txt阅读器阅读
                String filePath = bean.getAbsolutePath();
                Intent intent;
                // The version check picks the reader: TxtNewStyleReaderActivity when
                // isValidVersion is false, TxtReaderActivity otherwise.
                if (!AppUtils2.isValidVersion()) {
                    intent = new Intent(context, TxtNewStyleReaderActivity.class);
                    intent.setData(Uri.parse(filePath));
                } else {
                    intent = new Intent(context, TxtReaderActivity.class);
                    intent.setData(Uri.parse(filePath));
                }
                context.startActivity(intent);
            } else if (bean.getFileName().toLowerCase().endsWith(".html")) {//html文件
                String filePath = bean.getAbsolutePath();
                Intent intent;
                if (!AppUtils2.isValidVersion()) {
                    // When isValidVersion is false, the html file goes to a view-file intent
                    // instead of HtmlReaderActivity.
                    intent = AppUtils.createViewFileIntent(context, new File(filePath));
                } else {
                    intent = new Intent(context, HtmlReaderActivity.class);
                    intent.setData(Uri.parse(filePath));
                }
                context.startActivity(intent);
            } else {
                // BitmapSampler decides what counts as an image, and webp is added by its name.
                String filePath = bean.getAbsolutePath();
                //图片则展示出来
                if (BitmapSampler.isImage(filePath) || bean.getFileName().toLowerCase().endsWith(FileTypes.webpType)) {
                    //如果是图片，我们使用图片阅读器阅读
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(filePath));
                    intent.setClass(context, ImgActivity.class);
                    context.startActivity(intent);
                } else {
                    //调用外部应用程序
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The extension is read from the file's content URI string, and MimeTypeMap
                    // turns it into a MIME type when it knows that extension.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(AppUtils2.getFileUri(context, file).toString());
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (!"".equalsIgnoreCase(extension) && mimetype != null) {
                        // 如果可以根据uri获取类型，则用获取的类型
                        intent.setDataAndType(AppUtils2.getFileUri(context, file), mimetype);
                    } else {
                        // 否则随便弄个类型,*/*无法调用外部应用程序
                        intent.setDataAndType(AppUtils2.getFileUri(context, file), "text/*");
                    }
                    // A chooser is shown so the user picks the app that opens the file.
                    context.startActivity(Intent.createChooser(intent, "Choose an Application:"));
                }
            }
        }
    }

    /**
     * Builds and shows the bottom action sheet for the file at position. It needs a cloud id and a
     * holder, and the local record, if any, supplies the file used for conversion. isShowUpload
     * decides whether the convert entry uploads the local copy or only shows a toast.
     */
    private void showMenu(CloudFileAdapter.FileViewHolder holder, int position, final boolean isShowUpload) {
        if(getFileBean(position).getId()!=null&&holder!=null){
            LocalFileBean localFileBean = LocalFileDao.findByUuid(getFileBean(position).getId());
            if (localFileBean != null) {
                selectedFile = new File(localFileBean.getAbsolutePath());
            }
            // With no local record, localFileBean is null and these calls throw. The exception is
            // only printed, so the sheet still opens.
            try {
                localFileBean.setFileName(selectedFile.getName());
                localFileBean.setSize(localFileBean.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
            bottomSheetDialog = new com.cocosw.bottomsheet.BottomSheet.Builder(getContext(), R.style.BottomSheet_Dialog).sheet(R.menu.menu_file_bottom_view_sheet);
            bottomSheetDialog.show();
            bottomSheetDialog.listener((dialog, which) -> {
                // The cloud bean is looked up again when an entry is chosen, using the position
                // captured when the sheet opened.
                CloudFileBean cloudFileBean = getFileBean(position);
                switch (which) {
                    case R.id.id_menu_down://文件另存为
                        // Saving goes through downloadFile with the holder's current position.
                        holder.downloadFile(holder.getAdapterPosition());
                        break;
                    case R.id.id_menu_converter://文件转档
                        // Conversion needs a local copy; without one this entry does nothing.
                        if (selectedFile != null && localFileBean != null) {
                            if (isShowUpload) {
                                listener.uploadLocalFile(localFileBean);
                            } else {
                                ToastUtils.show(getContext(), "该格式不支持转档");
                            }
                        }
                        break;
                    case R.id.id_menu_rename://重命名
                        // The presenter receives the current name and the position, which is the
                        // same position renameItem expects.
                        listener.showMessage(cloudFileBean.getFilename(),position);
                        break;
                    case R.id.id_menu_delete://文件删除
                        // Unlike the row's delete button, this confirmed delete looks up the file
                        // at the holder's current position when OK is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.fileManager_delete_content_2)
                                .setNegativeButton(R.string.cancel, (DialogInterface menuDialog, int id) -> {
                                    // User cancelled the dialog
                                    menuDialog.dismiss();
                                });
                        // Add the buttons
                        builder.setPositiveButton(R.string.ok, (DialogInterface menuDialog, int id) -> {
                            // User clicked OK button
                            holder.deleteFile(getFileBean(holder.getAdapterPosition()));
                            menuDialog.dismiss();
                        });
                        // Create the AlertDialog
                        AlertDialog menuDialog = builder.create();
                        menuDialog.show();
                        break;
                    case R.id.id_menu_share://文件分享
                        listener.openCloudFile(cloudFileBean);
                        break;
                }
            });
        }


    }

    /**
     * Stores the new name and asks currentHolder to rename the file at position. renameFile reads
     * the file from the adapter by position, so which holder does the work does not change the
     * target.
     */
    public void renameItem(String name, int position) {
        currentPath = name;
        currentHolder.renameFile(currentPath, position);
    }

    /**
     * Row view holder that also performs the row's network and database actions. It needs
     * setAdapter before binding, since bindFileIcon and every action go through the adapter.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        ImageView downButton;
        ImageView nextStepIcon;
        Context context;
        ImageView shareButton;
        ImageView deleteButton;
        TextView stateText;
        TextView nameText;
        TextView dateText;
        TextView sizeText;
        EasySwipeMenuLayout swipeLayout;
        RelativeLayout contentLayout;

        /**
         * Back reference set by createItemViewHolder. Through it, the adapter's presenter supplies
         * lifecycle binding and refresh calls.
         */
        private CloudFileAdapter adapter;
        private View nullSearchView;
        TextView fileCountText;

        public FileViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            iconView = itemView.findViewById(R.id.cloud_image_view);
            contentLayout = itemView.findViewById(android.support.design.R.id.content);
            swipeLayout = itemView.findViewById(R.id.es);

            nameText = itemView.findViewById(R.id.tv_fileMangerGvItem_name);
            stateText = itemView.findViewById(R.id.cloud_file_state);
            sizeText = itemView.findViewById(R.id.tv_fileMangerGvItem_size);
            deleteButton = itemView.findViewById(R.id.kmcloud_delete);
            ImageTool.tintViewDrawable(itemView.getContext(), deleteButton, R.drawable.ic_files_delete_white,
                    com.just.agentweb.R.color.white, R.color.text_gray);

            shareButton = itemView.findViewById(R.id.kmcloud_share);
            ImageTool.tintViewDrawable(itemView.getContext(), shareButton, R.drawable.files_btn_share,
                    R.color.black_87, R.color.text_gray);

            downButton = itemView.findViewById(R.id.kmcloud_down);
            ImageTool.tintViewDrawable(itemView.getContext(), downButton, R.drawable.files_btn_download,
                    R.color.black_87, R.color.text_gray);

            dateText = itemView.findViewById(R.id.tv_fileMangerGvItem_date);
            fileCountText = itemView.findViewById(R.id.tv_fileMangerGvItem_file_count);
            nextStepIcon = itemView.findViewById(R.id.cloud_next_step);
            nullSearchView = itemView.findViewById(R.id.cloud_null_search);
        }

        /**
         * Folder rows hide the size, date and sync label and show the next-step arrow. File rows
         * reverse that and load an icon chosen by extension.
         */
        public void setFolderMode(boolean isFolder) {
            if (isFolder) {
                iconView.setImageResource(R.drawable.ic_format_folder);
                iconView.setBackgroundColor(0);
                sizeText.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                nextStepIcon.setVisibility(View.VISIBLE);
            } else {
                bindFileIcon();
                stateText.setVisibility(View.VISIBLE);
                sizeText.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.VISIBLE);
                nextStepIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Takes the text after the last dot as the extension, so "report.PDF" gives "PDF". A name
         * without a dot is used whole, because lastIndexOf returns -1 and the substring starts at
         * 0.
         */
        private void bindFileIcon() {
            String name = adapter.getFileBean(getAdapterPosition()).getFilename();
            String extensionName = name.substring(name.lastIndexOf(".") + 1);
            iconView.setImageResource(AppUtils.getFileIconSmall(extensionName));

        }

        /**
         * Maps a sync code to the label: 100 hides it, and 0 to 4 set the device, cloud,
         * newer-on-device, newer-in-cloud and both texts. Any other code leaves the label
         * unchanged.
         */
        public void setSyncState(int syncState) {
            switch (syncState) {
                case 100:
                    stateText.setVisibility(View.GONE);
                    break;
                case 0:
                    stateText.setText(MyApplication.getAppContext().getString(R.string.cloud_state_device));
                    break;
                case 1:
                    stateText.setText(MyApplication.getAppContext().getString(R.string.cloud_state_cloud));
                    break;
                case 2:
                    stateText.setText(MyApplication.getAppContext().getString(R.string.cloud_state_latest_device));
                    break;
                case 3:
                    stateText.setText(MyApplication.getAppContext().getString(R.string.cloud_state_latest_cloud));
                    break;
                case 4:
                    stateText.setText(MyApplication.getAppContext().getString(R.string.cloud_state_cloud_and_device));
                    break;
            }
        }

        public void setAdapter(CloudFileAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Deletes the file on the server and, on success, its local record, then removes the file
         * from the shown lists. isValidTarget stops the chain before any request when the file or
         * adapter is null. Responses that arrive after the presenter's view detaches are dropped,
         * so in that case neither the record nor the list changes. The record is removed in
         * doOnNext, before the switch to the main thread.
         */
        public void deleteFile(CloudFileBean file) {
            Observable.just(adapter)
                    .filter((adapter) -> isValidTarget(file, adapter))
                    .flatMap((adapter) -> createDeleteObservable(file, adapter))
                    .compose(adapter.getListener().bindLifecycle())
                    .doOnNext((response) -> removeLocalCopy(file, response))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GuardedSubscriber<BaseResponse>() {
                        @Override
                        public void onItem(BaseResponse response) {
                            super.onItem(response);
                            // Success is read from the first comma-separated part of the response
                            // code, so "0" and "0,ok" both count as success.
                            if ("0".equalsIgnoreCase(response.getCode().split(",")[0])) {
                                // This removes the file from the list the adapter is currently
                                // showing, which is the filtered list while a search is active,
                                // and from the full list that searches match against.
                                adapter.response.getFiles().remove(file);
                                adapter.fileList.remove(file);
                                // The removal is announced at this holder's position, and then the
                                // whole list is redrawn.
                                adapter.notifyItemRemoved(getAdapterPosition());
                                adapter.notifyDataSetChanged();
                                ToastUtils.show(adapter.getContext(), R.string.pdfReader_deleteFile_success);
                            } else {
                                ToastUtils.show(adapter.getContext(), R.string.pdfReader_deleteFile_faild);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A failed request shows the same failure toast as a non-zero code.
                            ToastUtils.show(adapter.getContext(), R.string.pdfReader_deleteFile_faild);
                        }
                    });
        }

        /**
         * Builds the delete request from the cloud id and the saved login token. The response is
         * dropped when the view is no longer attached.
         */
        private ObservableSource<BaseResponse> createDeleteObservable(CloudFileBean file, CloudFileAdapter adapter)
                throws Exception {
            DeleteCloudFileBody.DeleteBean deleteBean = new DeleteCloudFileBody.DeleteBean();
            deleteBean.setUuid(file.getId());

            String token = AppPrefs.getLoginToken();
            return DeleteCloudFileRepository
                    .getInstance(MyApplication.getInstance())
                    .deleteCloudFile(token, deleteBean)
                    .filter(this::isAdapterAttached);
        }

        /**
         * Lets a response through only while the adapter, its presenter and the presenter's view
         * all exist.
         */
        private boolean isAdapterAttached(BaseResponse response) throws Exception {
            return adapter != null && adapter.getListener() != null && adapter.getListener().isViewAttached();
        }

        /**
         * Deletes the local database record keyed by the cloud id when the first part of the code
         * is "0". It runs for each response that reaches doOnNext.
         */
        private static void removeLocalCopy(CloudFileBean file, BaseResponse response) throws Exception {
            if ("0".equalsIgnoreCase(response.getCode().split(",")[0])) {
                LocalFileDao.deleteByUuid(file.getId());
            }
        }

        /**
         * Queues a download for the file at position; folder rows and a null adapter do nothing. A
         * file without a download link opens the conversion balance screen instead.
         */
        public void downloadFile(int position) {
            if (adapter == null) {
                return;
            }

            CloudFileBean bean = adapter.getFileBean(position);
            if (bean != null) {
                if (TextUtils.isEmpty(bean.getDownload_link())) {
                    AppUtils.openConvertBalance(context);
                } else {
                    // The record starts with state "9" and an empty absolute path. It is saved
                    // before the network check, so it is saved even when offline.
                    DownLoadInfo downLoadInfo = new DownLoadInfo();
                    downLoadInfo.setInfoid(bean.getId());
                    downLoadInfo.setFileName(bean.getFilename());
                    downLoadInfo.setDownload_link(bean.getDownload_link());
                    downLoadInfo.setFolder(bean.getFolder());
                    downLoadInfo.setLast_modified_time(bean.getLast_modified_time());
                    downLoadInfo.setSize(bean.getSize());
                    downLoadInfo.setDownLoadState("9");
                    downLoadInfo.setAccount(AppPrefs.getAccount());
                    downLoadInfo.setAbsolutePath("");
                    DownloadInfoDao.saveDownload(downLoadInfo);

                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // The service is started only while a network is available; otherwise a
                        // toast reports that the network is off.
                        AppUtils.startDownLoadService(context);
                        ToastUtils.show(context, context.getString(R.string.submitted_to_download_task));
                    } else {
                            ToastUtils.show(context, R.string.net_work_disable);
                    }
                }
            }
        }

        /**
         * Asks the server to rename the file through the upload first step. If the response
         * arrives while the view is attached and the file at this position has a local record,
         * the local copy and its database record are renamed as well.
         */
        public void renameFile(String path, int position) {
            if (adapter == null) {
                return;
            }
            // The modification time sent with the request is the current time in milliseconds, as
            // text.
            String token = AppPrefs.getLoginToken();
            String localModifyTime = String.valueOf(System.currentTimeMillis());
            CloudFileBean bean = adapter.getFileBean(position);
            UploadFileRepository
                    .getInstance(MyApplication.getInstance())
                    .fetchFirstStep(20415082,
                            token,
                            bean.getFolder(),
                            path,
                            bean.getId(),
                            localModifyTime)
                    .filter(this::isViewAttached2)
                    .compose(adapter.getListener().bindLifecycle())
                    .subscribe(new GuardedSubscriber<BaseResponse<UploadFileFirstStepResponse>>() {

                        @Override
                        public void onNext(BaseResponse<UploadFileFirstStepResponse> value) {
                            // The listing is refreshed after every accepted response, whether or
                            // not a local copy was renamed.
                            super.onNext(value);
                            //判断是否是本地文件，如果是，则重命名本地文件以及数据库内的字段
                            if (LocalFileDao.findByUuid(bean.getId()) != null) {
                                //更新本地数据库，查询本地的文件
                                LocalFileBean localFileBeanFinal =
                                        LocalFileDao.findByUuid(value.getData().getId());
                                // The record is checked first under the original cloud id and then
                                // fetched under the id the server returned. The disk is touched
                                // only when that record's file exists.
                                if (localFileBeanFinal != null) {
                                    //查询到存在本地文件
                                    String absolutePath = localFileBeanFinal.getAbsolutePath();
                                    File localFileFinal = new File(absolutePath);
                                    if (localFileFinal.exists()) {
                                        //如果文件存在
                                        FileUtils.renameFileInDirectory(
                                                MyApplication.getAppContext(),
                                                localFileFinal.getParentFile(), localFileFinal.getName(), path);
                                        // The new path keeps everything before the last slash and
                                        // appends the new name, so "/sdcard/docs/a.pdf" renamed to
                                        // "b.pdf" becomes "/sdcard/docs/b.pdf".
                                        localFileBeanFinal.setAbsolutePath(localFileFinal.getAbsolutePath()
                                                .substring(0, localFileFinal.getAbsolutePath().lastIndexOf("/")) + "/" + path);
                                        // The cloud time is taken from the renamed file's
                                        // modification time on disk.
                                        localFileBeanFinal.setCloudModifyTime(new File(localFileBeanFinal.getAbsolutePath()).lastModified());
                                        localFileBeanFinal.setFileName(path);
                                        localFileBeanFinal.update(localFileBeanFinal.getId());
                                    }
                                }
                            }
                            //刷新主界面
                            adapter.getListener().refreshFiles();
                        }
                    });
        }

        /**
         * Unlike isAdapterAttached, this does not test the adapter for null; renameFile has
         * already returned when the adapter is null.
         */
        private boolean isViewAttached2(BaseResponse response) throws Exception {
            return adapter.getListener() != null && adapter.getListener().isViewAttached();
        }
    }

    /**
     * Filter for deleteFile: the chain continues only when both the adapter and the file are
     * present.
     */
    private static boolean isValidTarget(CloudFileBean file, CloudFileAdapter adapter) throws Exception {
        return adapter != null && file != null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates to bindItemViewHolder; every holder this adapter creates is a FileViewHolder.
        bindItemViewHolder((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Keeps files whose name contains the query, ignoring case, so "Rep" matches "report.pdf" and
     * "MyREPORT.txt". filter is the same object as response, so its folder list is emptied and its
     * file list replaced in place, and only fileList still holds every file. Because the folders
     * are emptied, each result row maps straight to a file.
     */
    public void filterByName(String date) {
        isSearching = true;

        CloudFilesResponse filter = response;
        List<CloudFileBean> fileFilterList = new ArrayList<>();
        for (CloudFileBean cloudFileBean : fileList) {
            if (cloudFileBean.getFilename().toLowerCase().contains(date.toLowerCase())) {
                fileFilterList.add(cloudFileBean);
            }
        }
        filter.setSub_folders(new ArrayList<>());
        filter.setFiles(fileFilterList);
        this.response = filter;
        notifyDataSetChanged();
    }

    /**
     * Only clears the flag; the response keeps its filtered lists until setResponse supplies a new
     * one.
     */
    public void clearSearch() {
        isSearching = false;
    }
}
