/*
 * Lists upload records in a RecyclerView, using one of three modes fixed at construction: 5 for
 * uploads in progress, 4 for failed uploads and 6 for finished ones. The mode decides which icons
 * and gestures each row gets. In-progress rows show a progress circle only on the first row and
 * can be removed with a long press, which restarts the upload service. Failed rows offer retry and
 * delete. Finished rows open the local file, or switch the home screen to the cloud folder the
 * file went to. The list comes from setUploadingList and is kept by reference; the removal
 * handlers change it in place and delete the matching record through UploadingInfoDao. Progress
 * arrives through updateProgress, which stores a percentage and rebinds row 0 with a partial
 * payload.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.dao.UploadingInfoDao;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.UploadingInfo;
import com.briribex.pdfreader.screen.activity.ImgActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.dialog.DialogUnzipFileActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.main.ui.HtmlReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtReaderActivity;
import com.briribex.pdfreader.utils.BitmapSampler;
import briribex.kmdatacenter.util.NetworkUtils;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.progress.PercentageCircleView;

import java.io.File;
import java.util.List;

public class UploadingAdapter extends RecyclerView.Adapter {
    private Context   context;
    private List<UploadingInfo> uploadingList;
    /**
     * This is the last percentage (0 to 100) from updateProgress, shared by every partial bind.
     */
    private int progress = 0;
    /**
     * The constructor always overwrites this default of 5 with the mode it is given.
     */
    private int viewMode = 5;

    public UploadingAdapter(FragmentActivity activity, int viewMode) {
        this.context = activity;
        this.viewMode = viewMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_uploading, parent, false);
        UploadingViewHolder uploadingViewHolder = new UploadingViewHolder(view);
        return uploadingViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        UploadingViewHolder viewHolder = (UploadingViewHolder) holder;
        if (payloads.isEmpty()) {
            // With no payload the whole row is bound again.
            onBindViewHolder(holder, position);
        } else {
            String file = (String) payloads.get(0);
            String absolutePath = uploadingList.get(position).getAbsolutePath();
            if (absolutePath.equals(file)) {
                viewHolder.progressView.setPercent((float) this.progress / 100);
            } else {
                viewHolder.progressView.setPercent(0);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        UploadingViewHolder viewHolder = (UploadingViewHolder) holder;
        String name = uploadingList.get(position).getFileName();
        viewHolder.nameText.setText(name);
        // The size is read from disk on every bind, so a missing file shows a length of 0.
        long length = new File(uploadingList.get(position).getAbsolutePath()).length();
        viewHolder.sizeText.setText(SizeConverter.convertBytes(length, false));
        viewHolder.dateText.setText(AppUtils2.formatDate(uploadingList.get(position).getLocalModifyTime(), "yyyy-MM-dd HH:mm:ss"));

        // The extension is the text after the last dot, keeping its case: "report.PDF" gives
        // "PDF". A name with no dot gives lastIndexOf -1, so the whole name is used.
        String extension = name.substring(name.lastIndexOf(".") + 1);
        int imageId = AppUtils.getFileIconSmall(extension);
        viewHolder.thumbnail.setImageResource(imageId);

        switch (viewMode) {
            case 5://正在上传
                viewHolder.successIcon.setVisibility(View.GONE);
                // Only the first row is treated as the one currently uploading, so only it shows
                // progress.
                if (position == 0) {
                    viewHolder.progressView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressView.setVisibility(View.GONE);
                }
                viewHolder.errorIcon.setVisibility(View.GONE);
                // Each listener keeps the position from bind time; every removal below calls
                // notifyDataSetChanged, so all rows are bound again with their new indices.
                viewHolder.container.setOnLongClickListener(view -> confirmRemove(position, view));
                break;
            case 4://上传失败
                viewHolder.successIcon.setVisibility(View.GONE);
                viewHolder.progressView.setVisibility(View.GONE);
                viewHolder.errorIcon.setVisibility(View.VISIBLE);
                // A failed row offers two actions: a tap on the error icon retries the upload, and
                // a long press on the row asks before deleting it.
                viewHolder.errorIcon.setOnClickListener(view -> onRetryClick(position, view));
                viewHolder.container.setOnLongClickListener(view -> confirmDelete(position, view));
                break;
            case 6://上传成功
                viewHolder.successIcon.setVisibility(View.VISIBLE);
                viewHolder.progressView.setVisibility(View.GONE);
                viewHolder.errorIcon.setVisibility(View.GONE);
                // Tapping the row opens the local copy of the file, and tapping the success icon
                // opens the cloud folder it was uploaded to.
                viewHolder.container.setOnClickListener(view -> onItemClick(position, view));
                viewHolder.successIcon.setOnClickListener(view -> onCloudFolderClick(position, view));
                break;
        }
    }

    private void onItemClick(int position, View view) {
        openFile(uploadingList.get(position));
    }

    private void onCloudFolderClick(int position, View view) {
        openCloudFolder(uploadingList.get(position));
    }

    private void onRetryClick(int position, View view) {
        retryUpload(uploadingList.get(position));
    }

    private boolean confirmDelete(final int position, View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Returning true from the long-click handler consumes the event, so no normal click
        // follows it.
        dialog.setMessage(R.string.fileManager_delete_content_2).setNegativeButton(R.string.cancel, (dialog1, which) -> cancelDialog(dialog1, which)).setPositiveButton(R.string.ok, (dialog12, which) -> deleteItem(position, dialog12, which));
        dialog.create().show();
        return true;
    }

    private static void cancelDialog(DialogInterface dialog1, int which) {
        dialog1.dismiss();
    }

    private void deleteItem(int position, DialogInterface dialog12, int which) {
        dialog12.dismiss();
        // The stored record is deleted before the list entry is removed, because the record is
        // looked up by position in the list, which the removal would change.
        UploadingInfoDao.deleteUpload(uploadingList.get(position));
        uploadingList.remove(position);
        if (uploadingList.size() == 0) {
            // When the last failed item goes, "uploading_error" is posted with the value true.
            EventBusHelper.getInstance().post(new MessageEvent<>("uploading_error", true));
        }
        notifyDataSetChanged();
    }

    private boolean confirmRemove(final int position, View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.fileManager_delete_content_2)
                .setNegativeButton(R.string.cancel, (dialog1, which) -> dismissDialog(dialog1, which))
                .setPositiveButton(R.string.ok, (dialog12, which) -> removeItemSafely(position, dialog12, which));
        dialog.create().show();
        return true;
    }

    private static void dismissDialog(DialogInterface dialog1, int which) {
        dialog1.dismiss();
    }

    private void removeItemSafely(int position, DialogInterface dialog12, int which) {
        try {
            dialog12.dismiss();
            UploadingInfoDao.deleteUpload(uploadingList.get(position));
            uploadingList.remove(position);
            // When the list becomes empty the service is not restarted. Otherwise the stored
            // service state is set to false before startUpLoadService runs.
            if (uploadingList.size() != 0) { //列表中还有其它内容，停止上传服务，让其从列表从头上传起
                AppPrefs.setUploadServiceState(false);
                AppUtils.startUpLoadService(context);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(int progress, String file) {
        this.progress = progress;
        // Passing the file path as the payload sends the bind through the partial overload, so
        // only the progress circle of row 0 is redrawn.
        notifyItemChanged(0, file);
    }

    @Override
    public int getItemCount() {
        // Before setUploadingList is called the list is null and the adapter shows no rows.
        return uploadingList != null ? uploadingList.size() : 0;
    }

    public void setUploadingList(List<UploadingInfo> uploadingList) {
        this.uploadingList = uploadingList;
        notifyDataSetChanged();
    }

    private void openCloudFolder(UploadingInfo uploadingInfo) {
        // The static request code is set before the home screen starts. The two events that follow
        // then select tab 1 and navigate to the record's cloud folder.
        FileTypes.pickFileRequest = 268435490;
        Intent intent = new Intent(context, MainHomeActivity.class);
        AppUtils.startActivityNewTask(context, intent);
        EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB", 1));
        EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_PLUS_PATH", uploadingInfo.getCloudFolder()));
    }

    /**
     * 打开上传的文件
     */
    public void openFile(UploadingInfo uploadingList) {
        File item = new File(uploadingList.getAbsolutePath());
        // The PDF and HTML branches test the name stored in the record, while zip, rar and txt
        // test the name of the file at the stored path. Only PDFs are checked for existence, and a
        // missing PDF shows a toast instead of opening.
        if (uploadingList.getFileName().toLowerCase().endsWith(".pdf")) {
            if (item.exists()) {
                AppUtils2.openFile(context, item);
            } else {
                ToastUtils.show(context, context.getString(R.string.not_available_viewing));
            }
        } else if (item.getName().toLowerCase().endsWith(".zip") || item.getName().toLowerCase().endsWith(".rar")) {
            Bundle bundle = new Bundle();
            bundle.putString("name", item.getName());
            bundle.putString("path", item.getAbsolutePath());
            Intent intent = new Intent(context, DialogUnzipFileActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (item.getName().toLowerCase().endsWith(".txt")) {
            String path = uploadingList.getAbsolutePath();
            Intent intent;
            // When isValidVersion is false the new-style text reader is used; when it is true,
            // TxtReaderActivity is used.
            if (!AppUtils2.isValidVersion()) {
                intent = new Intent(context, TxtNewStyleReaderActivity.class);
                intent.setData(Uri.parse(path));
            } else {
                intent = new Intent(context, TxtReaderActivity.class);
                intent.setData(Uri.parse(path));
            }
            context.startActivity(intent);
        } else if (uploadingList.getFileName().toLowerCase().endsWith(".html")) {
            String path = uploadingList.getAbsolutePath();
            Intent intent;
            if (!AppUtils2.isValidVersion()) {
                // When isValidVersion is false, HTML goes to a generic view-file intent instead of
                // the built-in reader.
                intent = AppUtils.createViewFileIntent(context, new File(path));
            } else {
                intent = new Intent(context, HtmlReaderActivity.class);
                intent.setData(Uri.parse(path));
            }
            context.startActivity(intent);
        } else {
            String path = uploadingList.getAbsolutePath();
            if (BitmapSampler.isImage(path)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(path));
                intent.setClass(context, ImgActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String type = MimeTypeMap.getFileExtensionFromUrl(AppUtils2.getFileUri(context,item).toString());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
                if (!"".equalsIgnoreCase(type) && mimeType != null) {
                    intent.setDataAndType(AppUtils2.getFileUri(context, item), mimeType);
                } else {
                    intent.setDataAndType(AppUtils2.getFileUri(context, item), "text/*");
                }
                context.startActivity(Intent.createChooser(intent, "Choose an Application:"));
            }
        }
    }

    public void retryUpload(UploadingInfo uploadingInfo) {
        // An expired login only opens the login screen; no retry is made.
        if (AppPrefs.isLoginExpired()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            // "uploading_error" is posted before the network check, so it is sent even when the
            // retry is then refused.
            EventBusHelper.getInstance().post(new MessageEvent<>("uploading_error", true));
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The record is deleted and saved again with state "5", the same number the
                // adapter uses for its in-progress mode, and the current account; then the upload
                // service is started.
                UploadingInfoDao.deleteUpload(uploadingInfo);
                uploadingInfo.setUploadState("5");
                uploadingInfo.setAccount(AppPrefs.getAccount());
                UploadingInfoDao.saveUpload(uploadingInfo);
                AppUtils.startUpLoadService(context);
                ToastUtils.show(context, "已发起重试！");
            } else {
                ToastUtils.show(context, R.string.net_work_disable);
            }
        }
    }

    /**
     * Caches the row views from item_uploading so each bind can reach them without looking them up
     * again.
     */
    private class UploadingViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView                   thumbnail;
        private TextView                    nameText;
        private TextView                    sizeText;
        private TextView                    dateText;
        private PercentageCircleView        progressView;
        private ImageView                   successIcon;
        private ImageView                   errorIcon;

        public UploadingViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            container = (LinearLayout) itemView.findViewById(R.id.ll_item_uploading);
            thumbnail = (ImageView) itemView.findViewById(R.id.tv_item_uploading_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_uploading_name);
            sizeText = (TextView) itemView.findViewById(R.id.tv_item_uploading_size);
            dateText = (TextView) itemView.findViewById(R.id.tv_item_uploading_date);
            progressView = (PercentageCircleView) itemView.findViewById(R.id.pcv_uploading);
            successIcon = (ImageView) itemView.findViewById(R.id.iv_upload_success_image);
            errorIcon = (ImageView) itemView.findViewById(R.id.iv_upload_error_image);
        }
    }
}
