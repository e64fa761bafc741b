/*
 * Lists download records in a RecyclerView, and the constructor's type sets one state for every
 * row: 7 succeeded, 8 failed, 9 downloading. setDownloads supplies the list. setProgress pushes
 * one shared percentage, which only the first row's circle redraws through a payload bind.
 * Succeeded rows open the file through openFile, which picks a viewer by extension, or locate its
 * folder on the home screen. Failed rows requeue the record through retryDownload.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.dao.DownloadInfoDao;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.DownLoadInfo;
import com.briribex.pdfreader.screen.activity.ImgActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.dialog.DialogUnzipFileActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.main.ui.HtmlReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtReaderActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.BitmapSampler;
import briribex.kmdatacenter.util.NetworkUtils;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.progress.PercentageCircleView;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DownloadAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DownLoadInfo> downloads;
    /**
     * Holds one percentage shared by all rows. The payload bind passes progress / 100f, so 45
     * draws as 0.45.
     */
    private int progress = 0;
    // 7: download succeeded, 8: download failed, 9: downloading
    private int mode = 9;

    /**
     * type is stored as mode and nothing reassigns it, so an adapter instance shows a single
     * state. The activity serves as the Context for inflating rows and starting activities.
     */
    public DownloadAdapter(FragmentActivity activity, int type) {
        this.context = activity;
        this.mode = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_uploading, parent, false);
        return new ItemHolder(view);
    }

    /**
     * setProgress notifies row 0 with payload 1, so a nonempty payload list means only the circle
     * changes. Text, icons and listeners are then not rebound on each progress tick.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ItemHolder mHolder = (ItemHolder) holder;
        if (payloads.isEmpty()) {
            //如果payloads为空，走正常的绑定数据流程
            onBindViewHolder(holder, position);
        } else {
            //否则，做增量更新
            mHolder.progressView.setPercent(progress / 100f);
        }
    }

    /**
     * downloads is never null here, because getItemCount reports 0 until setDownloads runs. The
     * click lambdas capture position and read downloads at that index when tapped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemHolder mholder = (ItemHolder) holder;
        mholder.nameText.setText(downloads.get(position).getFileName());
        mholder.sizeText.setText(SizeConverter.convertBytes(downloads.get(position).getSize(), false));
        mholder.dateText.setText(AppUtils2.formatDate(downloads.get(position).getLast_modified_time(), "yyyy-MM-dd HH:mm:ss"));
        String fileName = downloads.get(position).getFileName();
        // The extension is everything after the last dot, so "Report.pdf" gives "pdf". With no
        // dot, lastIndexOf gives -1, plus one is 0, and the whole name goes to the icon lookup.
        String strFileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        mholder.icon.setImageResource(AppUtils.getFileIconSmall(strFileType));

        // mode picks which status icon is visible and which clicks are wired. Any other value
        // leaves the recycled views as they were.
        switch (mode) {
            case 7:
                mholder.successIcon.setVisibility(View.VISIBLE);
                mholder.progressView.setVisibility(View.GONE);
                mholder.errorIcon.setVisibility(View.GONE);

                //下载成功后点击条目打开文档，点击成功图标定位文件
                mholder.itemLayout.setOnClickListener(view -> openItem(position, view));
                // The success icon has its own listener, so tapping it locates the file instead of
                // opening it.
                mholder.successIcon.setOnClickListener(view -> showItemInHome(position, view));
                break;
            case 8:
                mholder.successIcon.setVisibility(View.GONE);
                mholder.progressView.setVisibility(View.GONE);
                mholder.errorIcon.setVisibility(View.VISIBLE);

                // Only the error icon retries. The row itself gets no click listener in this
                // state.
                mholder.errorIcon.setOnClickListener(view -> retryItem(position, view));
                break;
            case 9:
                mholder.successIcon.setVisibility(View.GONE);

                // The single shared progress value is drawn only at position 0, the row that
                // setProgress notifies.
                if (position == 0)
                    mholder.progressView.setVisibility(View.VISIBLE);
                else
                    mholder.progressView.setVisibility(View.GONE);

                mholder.errorIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 下载成功后打开文档
     */
    private void openItem(int position, View view) {
        openFile(downloads.get(position));
    }

    /**
     * 下载失败后重试
     */
    private void retryItem(int position, View view) {
        retryDownload(downloads.get(position));
    }

    /**
     * 打开文档所在位置
     */
    private void showItemInHome(int position, View view) {
        showInHome(downloads.get(position));
    }

    /**
     * notifyItemChanged with payload 1 sends RecyclerView to the three-argument onBindViewHolder
     * with a nonempty list, so only setPercent runs on row 0.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        notifyItemChanged(0, 1);
    }

    @Override
    public int getItemCount() {
        return downloads != null ? downloads.size() : 0;
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setDownloads(List<DownLoadInfo> downloads) {
        this.downloads = downloads;
        notifyDataSetChanged();
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private ImageView icon;
        private TextView nameText;
        private TextView sizeText;
        private TextView dateText;
        private PercentageCircleView progressView;
        private ImageView successIcon;
        private ImageView errorIcon;


        public ItemHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View v) {
            itemLayout = v.findViewById(R.id.ll_item_uploading);
            icon = v.findViewById(R.id.tv_item_uploading_image);
            nameText = v.findViewById(R.id.tv_item_uploading_name);
            sizeText = v.findViewById(R.id.tv_item_uploading_size);
            dateText = v.findViewById(R.id.tv_item_uploading_date);
            progressView = v.findViewById(R.id.pcv_uploading);
            successIcon = v.findViewById(R.id.iv_upload_success_image);
            errorIcon = v.findViewById(R.id.iv_upload_error_image);
        }
    }

    /**
     * 定位文件至首页.
     */
    private void showInHome(final DownLoadInfo info) {
        try {
            // The static FileTypes.pickFileRequest is written before the home screen is launched.
            FileTypes.pickFileRequest = 268435489;
            Intent intent = new Intent(context, MainHomeActivity.class);
            AppUtils.startActivityNewTask(context, intent);
            // Posts two events in order: tab index 1 first, then the folder path.
            EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB", 1));
            // Splitting on the quoted file name leaves the folder in path[0]:
            // "/sdcard/Download/a.pdf" split on "a.pdf" gives "/sdcard/Download/". Pattern.quote
            // makes dots in the name match literally. If the name also occurs earlier in the path,
            // path[0] ends at that first occurrence.
            String path[] = info.getAbsolutePath().split(Pattern.quote(info.getFileName()));
            EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_17PDF_PATH", path[0]));
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests the lowercased name in this order: pdf, zip or rar, txt, html, then images, then
     * anything else. The pdf and html tests read the record's file name, while the zip, rar and
     * txt tests read the last segment of the absolute path.
     */
    public void openFile(final DownLoadInfo info) {
        File file = new File(info.getAbsolutePath());
        if (info.getFileName().toLowerCase().endsWith(".pdf")) {
            AppUtils2.openFile(context, file);
        } else {
            if (file.getName().toLowerCase().endsWith(".zip") || file.getName().toLowerCase().endsWith(".rar")) {
                Bundle bundle = new Bundle();
                bundle.putString("name", file.getName());
                bundle.putString("path", file.getAbsolutePath());
                Intent unzipIntent = new Intent(context, DialogUnzipFileActivity.class);
                unzipIntent.putExtras(bundle);
                context.startActivity(unzipIntent);
            } else if (file.getName().toLowerCase().endsWith(".txt")) {
                Intent intent = null;
                String filename = info.getAbsolutePath();
                // A false result from isValidVersion picks TxtNewStyleReaderActivity, otherwise
                // TxtReaderActivity. Both get the raw absolute path parsed as a Uri with no
                // scheme.
                if (!AppUtils2.isValidVersion()) {
                    intent = new Intent(context, TxtNewStyleReaderActivity.class);
                    Uri uri = Uri.parse(filename);
                    intent.setData(uri);
                } else {
                    intent = new Intent(context, TxtReaderActivity.class);
                    Uri uri = Uri.parse(filename);
                    intent.setData(uri);
                }
                context.startActivity(intent);
            } else if (info.getFileName().toLowerCase().endsWith(".html")) {
                Intent intent = null;
                String filename = info.getAbsolutePath();
                // The same check picks between an external view intent and HtmlReaderActivity.
                if (!AppUtils2.isValidVersion()) {
                    intent = AppUtils.createViewFileIntent(context, new File(filename));
                } else {
                    intent = new Intent(context, HtmlReaderActivity.class);
                    Uri uri = Uri.parse(filename);
                    intent.setData(uri);
                }
                context.startActivity(intent);
            } else {
                String filename = info.getAbsolutePath();
                if (BitmapSampler.isImage(filename)) {
                    Intent intent = new Intent();
                    Uri uri = Uri.parse(filename);
                    intent.setData(uri);
                    intent.setClass(context, ImgActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent textIntent = new Intent(Intent.ACTION_VIEW);
                    String extension = MimeTypeMap.getFileExtensionFromUrl(AppUtils2.getFileUri(context, file).toString());
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if ("".equalsIgnoreCase(extension) || mimetype == null) {
                        textIntent.setDataAndType(AppUtils2.getFileUri(context, file), "text/*");
                    } else {
                        textIntent.setDataAndType(AppUtils2.getFileUri(context, file), mimetype);
                    }
                    context.startActivity(Intent.createChooser(textIntent, "Choose an Application:"));
                }
            }
        }
    }

    public void retryDownload(DownLoadInfo info) {
        // With an expired login the user is only sent to LoginActivity, and the record stays
        // untouched.
        if (AppPrefs.isLoginExpired()) {
            // 登录过期，提示用户登录
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            // The record is deleted, then saved again with state "9" (the downloading code) and
            // the current account.
            DownloadInfoDao.deleteDownload(info);
            info.setDownLoadState("9");
            info.setAccount(AppPrefs.getAccount());
            DownloadInfoDao.saveDownload(info);
            // This event is posted before the network check, so it is sent whether or not the
            // retry can start.
            EventBusHelper.getInstance().post(new MessageEvent<>("download_error", true));

            // Offline, the record stays saved in state 9 but the service is not started, and a
            // toast reports it.
            if (NetworkUtils.isNetworkAvailable(context)) {
                AppUtils.startDownLoadService(context);
                ToastUtils.show(context, "已发起重试！");
            } else {
                ToastUtils.show(context, R.string.net_work_disable);
            }
        }
    }
}
