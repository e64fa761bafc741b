/*
 * Shows one level of a cloud folder listing in a RecyclerView, with folders first and then files.
 * Row positions first cover the response's sub-folders and then its files, so a file's index is
 * the position minus the folder count. Binding fills each file row with date, size and a sync
 * status worked out from the local database record's modify times; folder rows only show a name
 * and a folder icon. Selection is kept as position strings in selectedPositions. The first file
 * chosen fixes fileExtension, and later clicks only toggle files with that extension, with each
 * change posted as an "isCheck" event. search() rewrites the shared response in place and filters
 * from allFiles.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.presenter2.CloudFilesPresenter;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.common.CloudFolderBean;
import briribex.kmdatacenter.bean.response.CloudFilesResponse;

public class CloudFileAdapter extends RecyclerView.Adapter<CloudFileAdapter.CloudFileHolder> {

    private Context context;
    private CloudFilesPresenter listener;
    private CloudFilesResponse response;
    /**
     * Cached by getItem from the current response; selectAll and getSelectedFiles read this cache
     * rather than the response.
     */
    private List<briribex.kmdatacenter.bean.common.CloudFileBean> cloudFiles;

    private boolean showHeader;
    private int spanCount = 3;

    /**
     * Keys are adapter positions written as decimal strings (position 5 is "5"), not file ids.
     * Only key presence is checked.
     */
    public Map<String, Boolean> selectedPositions = new HashMap<>();
    private boolean hasSelection;
    /**
     * Lower-case extension without the dot, taken from the first file selected; later clicks on
     * files with another extension are ignored.
     */
    private String fileExtension;
    /**
     * Search source: search() filters this list, not the response's current files, so a new query
     * starts again from the full list.
     */
    private List<CloudFileBean> allFiles;
    private CloudFileHolder latestHolder;
    /**
     * Once set, an empty result still yields one row, so the holder's "no results" view can be
     * shown.
     */
    private boolean searching = false;
    /**
     * Cached by getItem; a null value tells selectAll that no file row has been looked up yet.
     */
    private List<CloudFolderBean> subFolders;
    private File localFile;

    /**
     * The response must be non-null, since its file list is read here to seed the search source.
     */
    public CloudFileAdapter(Context context, CloudFilesPresenter listener,
            CloudFilesResponse response, boolean showHeader) {
        this.context = context;
        this.listener = listener;
        this.response = response;
        this.allFiles = response.getFiles();
        this.showHeader = showHeader;
    }

    /**
     * Replaces both the displayed response and the search source; the position-keyed selection is
     * left as it is.
     */
    public void updateData(CloudFilesResponse response) {
        this.response = response;
        this.allFiles = response.getFiles();
        notifyDataSetChanged();
    }

    public CloudFilesResponse getResponse() {
        return this.response;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Returns null for folder positions. With 2 folders, position 3 gives files.get(1). It also
     * refreshes the subFolders and cloudFiles caches that selectAll and getSelectedFiles depend
     * on.
     */
    public CloudFileBean getItem(int position) {
        subFolders = response.getSub_folders();
        cloudFiles = response.getFiles();
        if (position >= subFolders.size()) {
            return cloudFiles.get(position - subFolders.size());
        } else {
            return null;
        }
    }

    @Override
    public CloudFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CloudFileHolder holder, final int position) {
        bindHolder(holder, position);
    }

    /**
     * The holder keeps a back-reference to the adapter because its thumbnail lookup calls
     * adapter.getItem.
     */
    public CloudFileHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.choose_kmcloudfile_item, null);
        latestHolder = new CloudFileHolder(view, context);
        latestHolder.setAdapter(this);
        return latestHolder;
    }

    /**
     * When the response has no files, the single row that getItemCount allows during a search
     * shows the empty-search view instead of an item.
     */
    public void bindHolder(CloudFileHolder holder, final int position) {

        if (response.getTotalFiles() == 0) {
            holder.itemLayout.setVisibility(View.GONE);
            holder.nullSearchView.setVisibility(View.VISIBLE);

        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.nullSearchView.setVisibility(View.GONE);
            bindItem(holder, position);
        }

    }

    private void bindItem(final CloudFileHolder holder, final int position) {
        List<CloudFolderBean> folders = response.getSub_folders();
        List<CloudFileBean> files = response.getFiles();

        // Positions below the folder count are folders; the rest map to files after subtracting
        // that count.
        if (position < folders.size()) {
            holder.setFolderMode(true);
            holder.itemLayout.setAlpha(1.0f);
            CloudFolderBean item = folders.get(position);
            holder.nameText.setText(item.getName());
        } else {
            holder.setFolderMode(false);
            CloudFileBean item =
                    files.get(position - folders.size());

            String filename = item.getFilename();
            // 给item设置tag，用来标记是哪个item
            holder.itemLayout.setTag(filename);
            holder.nameText.setText(filename);

            // Displays the date of last modification
            String date = AppUtils2.formatDate(item.getLast_modified_time(), "yyyy-MM-dd HH:mm:ss");
            holder.dateText.setText(date);

            // Displays the filesize
            String size = SizeConverter.convertBytes(item.getSize(), false);
            holder.sizeText.setText(size);

            // 在云端查看页获取本地文件对象，更新本地文件的状态显示到云端查看页
            LocalFileBean cloudFileInfo = LocalFileDao.findByUuid(item.getId());

            if (cloudFileInfo != null) {
                File localFile = new File(cloudFileInfo.getAbsolutePath());
                if (localFile.exists()) {

                    // Only .pdf or .zip local copies get the time comparison; any other existing
                    // copy is shown as cloud-only.
                    if (localFile.getName().toLowerCase().trim().endsWith(".pdf")
                            || localFile.getName().toLowerCase().trim().endsWith(".zip")
                    ) {
                        // Equal local and cloud modify times mean "cloud and device", a larger
                        // local time means "latest on device", and a larger cloud time means
                        // "latest in cloud".
                        if (cloudFileInfo.getLocalModifyTime() == cloudFileInfo.getCloudModifyTime()) {
                            // 设备和云端最新状态都一样
                            holder.setStatus(CloudFileHolder.STATUS_CLOUD_DEVICE);
                        } else if (cloudFileInfo.getLocalModifyTime() > cloudFileInfo.getCloudModifyTime()) {
                            holder.setStatus(CloudFileHolder.STATUS_LATEST_DEVICE);
                        } else if (cloudFileInfo.getLocalModifyTime() < cloudFileInfo.getCloudModifyTime()) {
                            holder.setStatus(CloudFileHolder.STATUS_LATEST_CLOUD);
                        }
                    } else {
                        // 本地有，但是文件不可用，集中为云端状态
                        holder.setStatus(CloudFileHolder.STATUS_CLOUD);
                    }
                } else {
                    // 本地无可用的文件，显示云端状态
                    holder.setStatus(CloudFileHolder.STATUS_CLOUD);
                }
            } else {
                // 本地无可用的文件，显示云端状态
                holder.setStatus(CloudFileHolder.STATUS_CLOUD);
            }

            // Zip and webp rows hide the status text whatever was set above. setFolderMode(false)
            // runs earlier on each bind and makes it visible again when the holder is reused.
            if (filename.toLowerCase().endsWith("zip") || filename.toLowerCase().endsWith(FileTypes.webpType)) {
                //隐藏status
                holder.setStatus(CloudFileHolder.ZIP_HIDDEN);
            }

            // 选中状态图标显示
            holder.selectImage.setImageResource(R.drawable.files_btn_manage_normal);

            if (selectedPositions != null && selectedPositions.containsKey("" + position)) {
                holder.selectImage.setImageResource(R.drawable.files_btn_manage_selected);
            }

            //点击当前item后，不可选择item透明度处理
            if (selectedPositions.size() != 0) {

                if (holder.itemLayout.getTag().equals(filename)) {
                    if (!filename.substring(filename.lastIndexOf(".") + 1).toLowerCase().equals(fileExtension)) {
                        holder.itemLayout.setAlpha(0.5f);
                    } else {
                        holder.itemLayout.setAlpha(1.0f);
                    }
                }
            } else {
                if (filename.toLowerCase().endsWith("zip") || filename.toLowerCase().endsWith(FileTypes.webpType)) {
                    holder.itemLayout.setAlpha(0.5f);
                } else {
                    holder.itemLayout.setAlpha(1.0f);
                }
            }
        }

        //点击事件
        holder.itemLayout.setOnClickListener(view -> onItemClick(position, folders, holder, files, view));
    }

    /**
     * Folder clicks navigate; file clicks toggle selection under the extension rule. Any exception
     * is printed and swallowed.
     */
    private void onItemClick(int position, List<CloudFolderBean> subFolders, CloudFileHolder holder, List<CloudFileBean> cloudFiles,
            View view) {
        try {
            if (position < subFolders.size()) {
                // 如果点击的是文件夹则跳转到文件夹
                if (listener != null) {
                    // The path is built from the current folder. "/" plus "Docs" gives "/Docs",
                    // and "/A" plus "Docs" gives "/A/Docs".
                    String path = response.getFolder();
                    // 如果为根目录，不用加"/"
                    if (!"/".equalsIgnoreCase(path)) {
                        path += File.separator;
                    }
                    // The folder index comes from the holder's current adapter position rather
                    // than the captured one.
                    path = path + subFolders.get(holder.getAdapterPosition()).getName();
                    listener.onSearch(path);
                    //清空所有选择
                    clearSelection();
                }
            } else {
                String filename =
                        cloudFiles.get(position - subFolders.size()).getFilename();
                filename = filename.toLowerCase();
                //压缩包等文件不允许选择
                if (filename.endsWith("zip") || filename.endsWith(FileTypes.webpType)) {
                    return;
                }
                if (selectedPositions.size() == 0) {
                    //记录第一个点击的类型
                    fileExtension = filename.substring(filename.lastIndexOf(".") + 1);
                    toggleSelection(position);
                    notifyDataSetChanged();
                } else {
                    String selectName = filename.substring(filename.lastIndexOf(".") + 1);
                    if (selectName.equals(fileExtension)) {
                        // 选择点击id
                        toggleSelection(position);
                        // 选择选中状态下点击,更新UI
                        notifyDataSetChanged();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call also tells the listener whether to show its empty state, so the listener must be
     * non-null. A search with zero results returns 1, which leaves room for the empty-search row.
     */
    @Override
    public int getItemCount() {
        if (searching && response.getTotalFiles() == 0) {
            return 1;
        }
        if (response != null && response.getTotalFiles() > 0) {
            listener.showEmpty(false);
            return response.getTotalFiles();
        }
        listener.showEmpty(true);
        return 0;
    }

    /**
     * Case-insensitive substring match over allFiles: "Rep" matches "report.pdf". Folders are
     * cleared and the shared response object is changed, so getResponse then returns the filtered
     * listing.
     */
    public void search(String string) {
        searching = true;
        List<CloudFileBean> newCloudFiles = new ArrayList<>();
        for (CloudFileBean f : allFiles) {
            if (f.getFilename().toLowerCase().contains(string.toLowerCase())) {
                newCloudFiles.add(f);
            }
        }
        response.setSub_folders(new ArrayList<>());
        response.setFiles(newCloudFiles);
        // Row positions change with the filtered list, so the position-keyed selection is reset.
        clearSelection();
        hasSelection = false;
        EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
        notifyDataSetChanged();
    }

    public void refresh(boolean b) {
        notifyDataSetChanged();
    }

    /**
     * 清除所有选择
     */
    public void clearSelection() {
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 选中和不选中的操作，如果已经选择过该项目
     * 则选中取消，反之则选中
     */
    public void toggleSelection(int position) {
        if (selectedPositions == null) {
            selectedPositions = new HashMap<String, Boolean>();
        }
        if (selectedPositions.containsKey("" + position)) {
            selectedPositions.remove("" + position);
            if (selectedPositions.size() == 0) {
                selectedPositions.size();
            }
        } else {
            selectedPositions.put(position + "", true);
            if (selectedPositions.size() == 1) {
                selectedPositions.size();
            }
        }
        hasSelection = selectedPositions.size() >= 1;
        //通知是否有选中项
        EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));

    }

    /**
     * Works only after getItem has filled the subFolders and cloudFiles caches; otherwise it
     * returns without changes. Deselecting removes only file positions.
     */
    public void selectAll(boolean isSelectAll) {
        if (selectedPositions == null) {
            selectedPositions = new HashMap<>();
        }
        if (subFolders == null) {
            return;
        }

        for (int i = subFolders.size(); i < cloudFiles.size() + subFolders.size(); i++) {
            if (!isSelectAll) {
                selectedPositions.remove("" + i);
            } else {
                // Starting from an empty selection forces fileExtension to "pdf", so only .pdf
                // files are added. With an existing selection, the extension already chosen is
                // kept.
                if (selectedPositions.size() == 0) {
                    fileExtension = "pdf";
                    if (cloudFiles.get(i - subFolders.size()).getFilename()
                            .substring(cloudFiles.get(i - subFolders.size()).getFilename()
                                    .lastIndexOf(".") + 1).toLowerCase().equals(fileExtension)) {
                        selectedPositions.put("" + i, isSelectAll);
                    }
                } else {
                    if (cloudFiles.get(i - subFolders.size()).getFilename()
                            .substring(cloudFiles.get(i - subFolders.size()).getFilename()
                                    .lastIndexOf(".") + 1)
                            .toLowerCase().equals(fileExtension)) {
                        selectedPositions.put("" + i, isSelectAll);
                    }
                }

            }
            notifyDataSetChanged();
        }

    }

    /**
     * Maps each selected position to its local database record. Selected files with no local
     * record are left out of the result.
     */
    public ArrayList<LocalFileBean> getSelectedFiles() {
        ArrayList<LocalFileBean> selectedFiles = new ArrayList<>();
        if (selectedPositions == null) {
            selectedPositions = new HashMap<>();
        }
        // Both lists are only set once a file row has been bound; before that nothing is selected.
        if (cloudFiles == null || subFolders == null) {
            return selectedFiles;
        }
        for (int i = 0; i < cloudFiles.size() + subFolders.size(); i++) {
            if (selectedPositions.containsKey("" + i)) {
                LocalFileBean file = (LocalFileDao.findByUuid(getItem(i).getId()));
                if (file != null) {
                    localFile = new File(file.getAbsolutePath());
                    try {
                        // The name is taken from the local file on disk instead of the stored
                        // record value.
                        file.setFileName(localFile.getName());
                        file.setSize(file.getSize());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedFiles.add(file);
                }
            }
        }

        return selectedFiles;
    }

    static class CloudFileHolder extends RecyclerView.ViewHolder {

        public Context context;

        public RelativeLayout itemLayout; //用于透明度设置
        public ImageView thumbnail;
        public TextView nameText;
        public LinearLayout timeAndSizeLayout;
        public TextView statusText;
        public TextView dateText;
        public TextView sizeText;
        public CloudFileAdapter adapter;
        private View nullSearchView;
        public ImageView selectImage;

        public CloudFileHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_choose_kmcloud_all);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.id_choose_kmcloud_thumb);
            this.nameText = (TextView) itemView.findViewById(R.id.id_choose_kmcloud_name);
            this.timeAndSizeLayout = (LinearLayout) itemView.findViewById(R.id.ll_fileMangerGvItem_timeAndSize);
            this.statusText = (TextView) itemView.findViewById(R.id.id_choose_kmcloud_status);
            this.dateText = (TextView) itemView.findViewById(R.id.id_choose_kmcloud_data);
            this.sizeText = (TextView) itemView.findViewById(R.id.id_choose_kmcloud_size);
            this.selectImage = (ImageView) itemView.findViewById(R.id.iv_choose_kmcloud_select);
            this.nullSearchView = itemView.findViewById(R.id.choose_cloud_null_search);
        }

        /**
         * Folder rows hide the size, date, status and selection icon. File rows show them again
         * and pick an icon through bindThumbnail, which reads the item at this holder's adapter
         * position.
         */
        public void setFolderMode(boolean isFolder) {
            if (isFolder) {
                this.thumbnail.setImageResource(R.drawable.ic_format_folder);
                this.thumbnail.setBackgroundColor(0);
                this.sizeText.setVisibility(View.GONE);
                this.dateText.setVisibility(View.GONE);
                this.statusText.setVisibility(View.GONE);
                this.selectImage.setVisibility(View.GONE);
            } else {
                bindThumbnail();
                this.sizeText.setVisibility(View.VISIBLE);
                this.statusText.setVisibility(View.VISIBLE);
                this.dateText.setVisibility(View.VISIBLE);
                this.selectImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Status codes passed to setStatus; bindItem chooses among them from the
         * local-versus-cloud modify times.
         */
        public static final int STATUS_DEVICE = 0;
        public static final int STATUS_CLOUD = 1;
        public static final int STATUS_LATEST_DEVICE = 2;
        public static final int STATUS_LATEST_CLOUD = 3;
        public static final int STATUS_CLOUD_DEVICE = 4;

        /**
         * Only hides the status text; it is shown again by the next setFolderMode(false).
         */
        private static final int ZIP_HIDDEN = 100;

        private void bindThumbnail() {

            int position = getAdapterPosition();

            CloudFileBean feed = adapter.getItem(position);

            String filename = feed.getFilename();

            // The extension is the text after the last dot; a name with no dot passes the whole
            // name.
            String fileExt = filename.substring(filename.lastIndexOf(".") + 1);

            this.thumbnail.setImageResource(AppUtils.getFileIconSmall(fileExt));

        }

        /**
         * Labels come from application-context strings. STATUS_DEVICE is drawn in white and the
         * other statuses in red; an unknown code leaves the text unchanged.
         */
        public void setStatus(int status) {
            switch (status) {
                case STATUS_DEVICE:
                    this.statusText.setTextColor(Color.WHITE);
                    this.statusText.setText(MyApplication.getAppContext().getString(R.string.cloud_state_device));
                    break;
                case STATUS_CLOUD:
                    this.statusText.setTextColor(Color.RED);
                    this.statusText.setText(MyApplication.getAppContext().getString(R.string.cloud_state_cloud));
                    break;
                case STATUS_LATEST_DEVICE:
                    this.statusText.setTextColor(Color.RED);
                    this.statusText.setText(
                            MyApplication.getAppContext().getString(R.string.cloud_state_latest_device));
                    break;
                case STATUS_LATEST_CLOUD:
                    this.statusText.setTextColor(Color.RED);
                    this.statusText.setText(MyApplication.getAppContext().getString(R.string.cloud_state_latest_cloud));
                    break;
                case STATUS_CLOUD_DEVICE:
                    this.statusText.setTextColor(Color.RED);
                    this.statusText.setText(
                            MyApplication.getAppContext().getString(R.string.cloud_state_cloud_and_device));
                    break;
                case ZIP_HIDDEN:
                    statusText.setVisibility(View.GONE);
                    break;
            }
        }

        public void setAdapter(CloudFileAdapter adapter) {
            this.adapter = adapter;
        }

    }
}
