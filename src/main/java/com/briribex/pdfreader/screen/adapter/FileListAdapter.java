/*
 * Binds a list of FileProgressItem rows to a list layout for a file browser. getView inflates a
 * row once, caches its child views in a ViewHolder tag, then rebuilds every visibility, text and
 * listener on each call, because rows are recycled. The steps run in a fixed order: the global
 * display mode and checkbox flag first, then the item's progress state, then its sortOrder icon,
 * then folder or file details, and finally the bottom bar. Later steps overwrite visibilities set
 * by earlier ones. Checkbox taps flip the item's isChecked and post message 20 to the handler
 * given at construction.
 */
package com.briribex.pdfreader.screen.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.model.FileProgressItem;
import com.briribex.pdfreader.model.ListItem;
import com.briribex.pdfreader.model.ViewHolder;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.BitmapSampler;
import com.briribex.pdfreader.utils.PhotosLoader;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.widget.HorizontalProgressBar;
import com.briribex.pdfreader.widget.PercentValueReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表Adapter
 */
public class FileListAdapter extends BaseAdapter {
    /**
     * The list rows also read the static FileProgressItem.displayMode and
     * FileProgressItem.showHidden, so one value of each applies to every row at once.
     */
    private Context context;
    /**
     * Backing rows in display order; getView and toggleSelection index into it by adapter
     * position.
     */
    private List<FileProgressItem> items;
    /**
     * Receives message 20 each time a row's checkbox is toggled.
     */
    private Handler handler;

    /**
     * The list starts empty; rows appear only after addItems.
     */
    public FileListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.items = new ArrayList<>();
    }

    /**
     * 清空文件目录列表
     */
    public void clearItems() {
        // Does not call notifyDataSetChanged, so the view refreshes on the next addItems or
        // another notify.
        if (this.items != null) {
            this.items.clear();
        }
    }

    /**
     * 添加文件列表
     *
     * @param items 文件列表
     */
    public void addItems(List<FileProgressItem> items) {
        // Appends rather than replaces, so callers clear first to avoid duplicate rows.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 切换列表item模式：属性模式显示，文本显示
     *
     * @param holder     一个item布局中的控件集合
     * @param attributes 属性形式还是文本形式
     */
    private void setHolderMode(final ViewHolder holder, boolean attributes) {
        // Only toggles visibility of the count, subtitle, date and status texts; it sets no text
        // and leaves the other row views alone.
        if (attributes) {
            //属性形式
            holder.countText.setVisibility(View.VISIBLE);
            holder.subtitleText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
        } else {
            //文本形式
            holder.countText.setVisibility(View.GONE);
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before the view is prepared; the click lambdas below capture this item or its
        // position.
        FileProgressItem mItem = this.items.get(position);
        ViewHolder holder;
        // A new row is inflated only when the list has none to recycle; otherwise the holder is
        // read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R
                    .layout.file_manager_gv_item_list, null);
            holder.menu = (PercentValueReceiver) convertView.findViewById(R.id.progress);
            holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_fileMangerGvItem_);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_fileMangerGvItem_);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_fileMangerGvItem_name);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_fileMangerGvItem_timeAndSize);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_fileMangerGvItem_date);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_fileMangerGvItem_size);

            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_fileMangerGvItem_cloud);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_fileMangerGvItem_status);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_fileMangerGvItem_arrow);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_fileMangerGvItem_status);
            holder.container = (ViewGroup) convertView.findViewById(R.id.ll_fileMangerGvItem_bg);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_fileMangerGvItem_tishi);
            // The count and status texts start hidden; later steps show them only for progress
            // states or folders.
            holder.countText.setVisibility(View.GONE);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_fileMangerGvItem_file_count);
            holder.statusText.setVisibility(View.GONE);
            convertView.findViewById(R.id.imageView1).setVisibility(View.GONE);

            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_fileMangerGvItem_close);
            //pad调适配
            if (!ScreenUtils.isTablet(context)) {
                // Phones get fixed sizes; tablets scale from the screen width instead.
                holder.titleText.setTextSize(13.0F);
                holder.subtitleText.setTextSize(10.0F);
                holder.dateText.setTextSize(10.0F);
            } else {
                //按屏幕宽度与800dp的比例缩放字号
                float defaultReference = ScreenUtils.getScreenWidth(holder.itemLayout.getContext()) / (ScreenUtils.getDensity(holder.itemLayout.getContext()) * 800.0F);
                // With a screen width of 1600 and density 2.0 the factor is 1600 / (2.0 × 800) =
                // 1.0, so sizes are 18, 14 and 14.
                holder.titleText.setTextSize(18.0F * defaultReference);
                holder.subtitleText.setTextSize(14.0F * defaultReference);
                holder.dateText.setTextSize(14.0F * defaultReference);
            }
            // Storing the holder lets the else branch skip the findViewById lookups on recycled
            // rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Modes 2 and 3 get the same treatment: the container and bottom bar are shown and the
        // checkbox hidden. Any other value hides both and uses the text layout.
        if (FileProgressItem.displayMode == 2) {
            holder.container.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);  //可道文件屏蔽多选框
            setHolderMode(holder, true);
        } else if (FileProgressItem.displayMode == 3) {

            holder.container.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);  //可道文件屏蔽多选框
            setHolderMode(holder, true);
        } else {
            holder.container.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            setHolderMode(holder, false);  //文本模式
        }
        // Runs after the mode block, so showHidden can show the checkbox again even in modes 2 and
        // 3.
        if (FileProgressItem.showHidden) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (mItem.isChecked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        //处理下载上传删除状态下的文件item
        if (mItem.progress == 1) {
            // A progress value of 1, 2 or 3 runs last of these blocks and hides the checkbox even
            // when showHidden is set. Only state 3 hides the progress bar, and only states 2 and 3
            // attach a container click listener.
            holder.container.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            setHolderMode(holder, true);
            holder.arrowIcon.setVisibility(View.VISIBLE);
            ((HorizontalProgressBar) holder.menu).setVisibility(View.VISIBLE);
            holder.countText.setText(context.getString(R.string.fileManager_kdan_downloading));
        } else if (mItem.progress == 2) {
            holder.container.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            setHolderMode(holder, true);
            holder.arrowIcon.setVisibility(View.VISIBLE);
            ((HorizontalProgressBar) holder.menu).setVisibility(View.VISIBLE);
            holder.countText.setText(context.getString(R.string.fileManager_kdan_uploading));
            holder.container.setOnClickListener(view -> onUploadClick(view));
        } else if (mItem.progress == 3) {
            holder.container.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            setHolderMode(holder, true);
            holder.arrowIcon.setVisibility(View.VISIBLE);
            ((HorizontalProgressBar) holder.menu).setVisibility(View.GONE);
            holder.countText.setText(context.getString(R.string.fileManager_kdan_deleting));
            holder.container.setOnClickListener(view -> onDeleteClick(view));
        } else {
            holder.container.setVisibility(View.GONE);
            setHolderMode(holder, false);
            holder.arrowIcon.setVisibility(View.GONE);
        }
        // Reset to visible first because a recycled row may still be hidden from a sortOrder 0
        // row; case 0 then hides them again.
        holder.moreIcon.setVisibility(View.VISIBLE);
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.lockIcon.setVisibility(View.VISIBLE);

        // A value outside 0..5 keeps whatever icon, color and text the recycled row last had.
        switch (mItem.sortOrder) {
            case 0:
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.sizeText.setVisibility(View.INVISIBLE);
                holder.lockIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:   //设备、云端 共有
                holder.moreIcon.setImageResource(R.drawable.ic_kdancloud_clouddevic_big);
                holder.sizeText.setTextColor(0XFF555555);
                holder.sizeText.setText(context.getString(R.string.cloud_state_cloud_and_device));
                break;
            case 2:  //云端
                holder.moreIcon.setImageResource(R.drawable.ic_kdancloud_cloud_big);
                holder.sizeText.setTextColor(0XFF555555);
                holder.sizeText.setText(context.getString(R.string.cloud_state_cloud));
                break;
            case 3:   //设备最新
                holder.moreIcon.setImageResource(R.drawable.ic_kdancloud_latestdevic_big);
                holder.sizeText.setTextColor(0XFFFF0000);
                holder.sizeText.setText(context.getString(R.string.cloud_state_latest_device));
                break;
            case 4:  //云端最新
                holder.moreIcon.setImageResource(R.drawable.ic_kdancloud_latestdevic_big);
                holder.sizeText.setTextColor(0XFFFF0000);
                holder.sizeText.setText(context.getString(R.string.cloud_state_latest_cloud));
                break;
            case 5:  //设备
                holder.moreIcon.setImageResource(R.drawable.ic_kdancloud_devic_big);
                holder.sizeText.setTextColor(0xFF555555);
                holder.sizeText.setText(context.getString(R.string.cloud_state_device));
                break;
        }

        // Concatenating with "" turns a null fileName into the text "null" rather than throwing.
        holder.titleText.setText(String.valueOf("" + mItem.fileName));  //标题
        // A screen smaller than 600dp in either direction shows the bare timestamp; larger screens
        // add a "ModDate:" prefix.
        if (ScreenUtils.getScreenWidthDp(this.context) < 600.0D
                || ScreenUtils.getScreenHeightDp(this.context) < 600.0D) {
            // Multiplying by 1000L makes the product a long, so large values do not overflow int.
            holder.subtitleText.setText(String.valueOf("" + AppUtils2.formatDate(1000L * mItem.modifiedSeconds, "yyyy-MM-dd HH:mm:ss")));
        } else {
            holder.subtitleText.setText(String.valueOf("ModDate:" + AppUtils2.formatDate(1000L * mItem.modifiedSeconds, "yyyy-MM-dd HH:mm:ss")));
        }

        // The guard avoids dividing by zero; when fileSize is 0 or less the recycled row keeps its
        // previous percent.
        if (mItem.fileSize > 0L) {
            // Example: lastAccessTime 512 and fileSize 2048 give 100 × 512 / 2048 = 25.
            holder.menu.setPercentValue((int) (100 * mItem.lastAccessTime / mItem.fileSize));
        }

        // A row counts as a folder if its name ends with "/" or its file is a directory. The file
        // count is shown only in the second case.
        if ((mItem.fileName.endsWith("/")) || ((mItem.file != null) && (mItem.file.isDirectory()))) {
            if (mItem.file != null && mItem.file.isDirectory()) {
                // Example: a count of 3 shows "3 files"; a count of 1 or 0 shows "1 file" or "0
                // file".
                int count = FileUtils.getFileCount(mItem.file);
                holder.titleText.setText(String.valueOf("" + mItem.fileName));
                holder.statusText.setText(String.format("%s", new Object[] {
                    count + (count > 1 ? " files" : " file"),
                }));
                holder.statusText.setVisibility(View.VISIBLE);
            }
            // Fake bold is set on the TextView's paint, so the else branch must clear it for file
            // rows that reuse a folder row.
            holder.titleText.getPaint().setFakeBoldText(true);
            holder.subtitleText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.ic_format_folder);
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.titleText.getPaint().setFakeBoldText(false);

            //设置4种展示文件图标
            if (mItem.fileName.toLowerCase().endsWith(".pdf")) {
                // Extension matching is case-insensitive, so "A.PDF" also gets the PDF icon.
                holder.thumbnail.setImageResource(R.drawable.ic_pdf);
            } else if ((mItem.fileName.toLowerCase().endsWith(".zip"))
                    || (mItem.fileName.toLowerCase().endsWith(".rar"))) {
                holder.thumbnail.setImageResource(R.drawable.ic_format_zip);
            } else if (mItem.fileName.toLowerCase().endsWith(".txt")) {
                holder.thumbnail.setImageResource(R.drawable.ic_format_txt);
            } else if (mItem.fileName.toLowerCase().endsWith(".html")) {
                holder.thumbnail.setImageResource(R.drawable.ic_format_html);
            } else {
                // Only names with none of the listed extensions reach here; image files are loaded
                // into the row by PhotosLoader.
                String filepath = mItem.getFile().getAbsolutePath();
                if ((BitmapSampler.isImage(filepath))) {
                    PhotosLoader.getInstance().displayImage(filepath, holder.thumbnail);
                } else {
                    // Clearing the drawable stops a recycled row from showing the previous file's
                    // icon.
                    holder.thumbnail.setImageDrawable(null);
                }
            }

            // Hides the file count a recycled folder row may have left visible.
            holder.statusText.setVisibility(View.GONE);
            // These checks repeat the progress values above so the subtitle and date stay hidden
            // while a row shows a status.
            if (mItem.progress == 1
                    || mItem.progress == 2
                    || mItem.progress == 3) {
                holder.subtitleText.setVisibility(View.GONE);
                holder.dateText.setVisibility(View.GONE);
            } else {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.dateText.setVisibility(View.VISIBLE);
            }
            // The leading spaces separate the size from the date text beside it.
            holder.dateText.setText(String.format("    Size:%s",
                    new Object[] {SizeConverter.convertBytes(mItem.fileSize, false)}));
        }

        // Runs after the folder and file branches and overrides the bottom bar they showed,
        // whenever the mode is not 2 or 3.
        if (FileProgressItem.displayMode != 2
                && FileProgressItem.displayMode != 3) {
            holder.bottomLayout.setVisibility(View.GONE);
        }
        // The listener is attached again on every bind, so a recycled row always toggles its
        // current position.
        holder.checkBox.setOnClickListener(view -> toggleSelection(position, view));
        // A sortOrder of 0 both hides the bar and leaves its old listener in place.
        if (mItem.sortOrder != 0) {
            LinearLayout bottomLayout = holder.bottomLayout;
            // The local copy gives the lambda a variable it can capture.
            holder.bottomLayout.setOnClickListener(view -> openItemMenu(mItem, bottomLayout, view));
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Flips the selection stored in the model rather than in the view; the checkbox is updated
     * from isChecked on the next getView.
     */
    private void toggleSelection(int position, View view) {
        items.get(position).isChecked = !items.get(position).isChecked;
        // Posts message 20 with no payload; the handler has to read the items itself to learn what
        // changed.
        handler.sendEmptyMessage(20);
    }

    /**
     * Static, so it uses only the values passed in and no adapter state.
     */
    private static void openItemMenu(FileProgressItem item, LinearLayout layout, View view) {
        // Resets lastAccessTime, which getView uses as the numerator of the row's percent value.
        item.lastAccessTime = 0L;
        int[] loc = new int[2];
        // Gets the bar's absolute screen position; loc[0] is x and loc[1] is y.
        layout.getLocationOnScreen(loc);
        // The new ListItem is not kept in any field here.
        new ListItem(loc[0], loc[1], item, layout);
    }

    private static void onDeleteClick(View v) {
        //删除点击事件
    }

    private static void onUploadClick(View v) {
        //上传点击事件
    }
}
