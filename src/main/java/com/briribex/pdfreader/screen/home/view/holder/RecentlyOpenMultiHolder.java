/*
 * Renders the recently opened section of the home list. bind toggles the "more" link and the empty
 * view on whether the file list is empty, and addView rebuilds the container with one inflated row
 * per file, capped at showSize. Each row's icon and click action both follow the lowercase file
 * extension. openFile sends PDFs to ProReaderActivity, zip and rar files to an unzip dialog, and
 * txt and html files to viewers chosen by AppUtils2.isValidVersion(); any other file opens in
 * ImgActivity only when BitmapSampler recognizes it as an image.
 */
package com.briribex.pdfreader.screen.home.view.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.activity.ImgActivity;
import com.briribex.pdfreader.screen.dialog.DialogUnzipFileActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.multitype.RecentlyOpenType;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.screen.main.ui.HtmlReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtReaderActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.BitmapSampler;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.file.FileUtils2;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

import java.io.File;
import java.util.List;

public class RecentlyOpenMultiHolder extends MultiTypeViewHolder<ActivityItemBinder, RecentlyOpenType> {

    /**
     * These row view fields are reassigned for every child in addView. Only the current loop
     * iteration uses them, and afterwards they refer to the last row added.
     */
    private LinearLayout mLlItemRecently;
    private ImageView mTvItemRecentlyImage;
    private TextView mTvItemRecentlyName;
    private TextView mTvItemRecentlySize;
    private TextView mTvItemRecentlyDate;
    private View mTopLine;
    private TextView mTv_more;
    private LinearLayout ll_container;
    private LinearLayout idEmptyRecent;

    public RecentlyOpenMultiHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);
        mTv_more = itemView.findViewById(R.id.tv_recently_open_more);
        ll_container = itemView.findViewById(R.id.ll_home_recently_container);
        idEmptyRecent = itemView.findViewById(R.id.id_empty_recent);

    }

    @Override
    public void bind(int position, RecentlyOpenType openType) {
        // With an empty list the "more" link loses its listener and is hidden. A non-empty list
        // restores visibility, full alpha and the listener.
        if (0 == openType.recentFileList.size()){
            mTv_more.setOnClickListener(null);
            mTv_more.setAlpha(0.6f);
            mTv_more.setVisibility(View.GONE);
        }else {
            mTv_more.setAlpha(1f);
            mTv_more.setVisibility(View.VISIBLE);
            mTv_more.setOnClickListener(v -> {
                AppUtils.startActivityClass(adapter.activity, openType.mClass);
            });
        }


        // addView runs on every bind and clears the container first, so rebinding the same holder
        // never stacks duplicate rows.
        addView(openType);

        // The empty view mirrors the "more" link: it is visible exactly when the list has no
        // items.
        idEmptyRecent.setVisibility(openType.recentFileList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private int showSize = 10;//只显示10条记录

    private void addView(RecentlyOpenType model) {
        List<FileItem> list = model.recentFileList;

        //清空子view集合，防止子view重复
        ll_container.removeAllViews();

        // The loop bound is the smaller of list.size() and showSize. For example, 25 recent files
        // build 10 rows, and 3 files build 3.
        for (int i = 0; i < (list.size() < showSize ? list.size() : showSize); i++) {
            FileItem item = list.get(i);

            // The row is inflated with the application context and a null root. Its root layout
            // attributes are therefore not resolved against ll_container.
            View childView = View.inflate(MyApplication.getAppContext(), R.layout.item_recently_open, null);
            mLlItemRecently = childView.findViewById(R.id.ll_item_recently);
            mTvItemRecentlyImage = childView.findViewById(R.id.tv_item_recently_image);
            mTvItemRecentlyName = childView.findViewById(R.id.tv_item_recently_name);
            mTvItemRecentlySize = childView.findViewById(R.id.tv_item_recently_size);
            mTvItemRecentlyDate = childView.findViewById(R.id.tv_item_recently_date);
            mTopLine = childView.findViewById(R.id.home_recently_top_line);

            //第一项的分隔线不缩进，其余项缩进
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopLine.getLayoutParams();
            if (i == 0) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = ScreenUtils.dp2px(MyApplication.getAppContext(), 18f);
            }
            mTopLine.setLayoutParams(params);

            mTvItemRecentlyName.setText(item.getName());
            mTvItemRecentlySize.setText(item.getDisplaySize());
            mTvItemRecentlyDate.setText(item.getDisplayTime());

            // Extension checks ignore case. A name that matches none of the four keeps whatever
            // image the freshly inflated layout defines.
            if (item.getName().toLowerCase().endsWith(".pdf")) {
                mTvItemRecentlyImage.setImageResource(R.drawable.ic_pdf_36);
            } else if (item.getName().toLowerCase().endsWith(".zip") || item.getName().toLowerCase().endsWith(".rar")) {
                mTvItemRecentlyImage.setImageResource(R.drawable.ic_format_zip);
            } else if (item.getName().toLowerCase().endsWith(".txt")) {
                mTvItemRecentlyImage.setImageResource(R.drawable.ic_txt_36);
            } else if (item.getName().toLowerCase().endsWith(".html")) {
                mTvItemRecentlyImage.setImageResource(R.drawable.ic_html_36);
            }

            // Each iteration captures its own item, so every row's listener opens its own file.
            mLlItemRecently.setOnClickListener(v -> {
                openFile(item, MyApplication.getAppContext());
            });

            ll_container.addView(childView);
        }
    }


    private void openFile(FileItem item, Context context) {
        File file = item.getFile();
        // Nothing happens unless the path is an existing regular file. A deleted entry or a
        // directory is ignored without feedback.
        if (file.isFile()) {
            if (file.getName().toLowerCase().endsWith(".pdf")) {
                String filePath = file.getAbsolutePath();
                long fileLenth = FileUtils2.getFileLength(file);
                // A PDF whose length comes back as -1 or 0 gets a toast instead of opening the
                // reader.
                if (fileLenth == -1 || fileLenth == 0) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.cannot_open_zero_file));
                    return;
                }
                ProReaderActivity.start(context,filePath);
            } else if (file.getName().toLowerCase().endsWith(".zip") || file.getName().toLowerCase().endsWith(".rar")) {
                Intent intent = null;
                Bundle bundle = new Bundle();
                // The unzip dialog receives the file name and the absolute path under the keys
                // "name" and "path".
                bundle.putString("name", file.getName());
                bundle.putString("path", file.getAbsolutePath());

                intent = new Intent(context, DialogUnzipFileActivity.class);
                intent.putExtras(bundle);
                AppUtils.startActivityNewTask(context, intent);
            } else if (file.getName().toLowerCase().endsWith(".txt")) {
                Intent intent = null;
                String path = item.getFile().getAbsolutePath().trim();
                if (!AppUtils2.isValidVersion()) {
                    intent = new Intent(context, TxtNewStyleReaderActivity.class);
                    intent.setData(Uri.parse(path));
                } else {
                    intent = new Intent(context, TxtReaderActivity.class);
                    intent.setData(Uri.parse(path));
                }
                AppUtils.startActivityNewTask(context, intent);
            } else if (file.getName().toLowerCase().endsWith(".html")) {
                Intent intent = null;
                String path = item.getFile().getAbsolutePath().trim();
                // For html, a false isValidVersion() hands the file to the general view intent
                // built by createViewFileIntent, and true opens HtmlReaderActivity in the app.
                if (!AppUtils2.isValidVersion()) {
                    intent = AppUtils.createViewFileIntent(context, new File(path));
                } else {
                    intent = new Intent(context, HtmlReaderActivity.class);
                    intent.setData(Uri.parse(path));
                }
                AppUtils.startActivityNewTask(context, intent);
            } else {
                String path = item.getFile().getAbsolutePath();
                // Files with unlisted extensions open only if BitmapSampler treats the path as an
                // image; all others are ignored. This branch launches from adapter.activity, while
                // the branches above use the passed context.
                if (BitmapSampler.isImage(path)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(path));
                    intent.setClass(context, ImgActivity.class);
                    AppUtils.startActivityNewTask(adapter.activity, intent);
                }
            }
        }
    }

}
