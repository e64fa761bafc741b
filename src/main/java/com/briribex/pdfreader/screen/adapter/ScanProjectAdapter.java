/*
 * Shows scan projects as grid cards, each with a name, page count, date and the first page as a
 * thumbnail. setThumbSize fixes the card width and margins; until it is called they stay 0. Cards
 * are re-laid out whenever their measured width differs from that size. Missing lists and bad
 * dates are caught per field, so one bad project cannot stop the row from being returned.
 */
package com.briribex.pdfreader.screen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描页面扫描任务adapter
 */
public class ScanProjectAdapter extends BaseAdapter {

    /**
     * The four sizes start at 0 and are set only by setThumbSize.
     */
    private int thumbWidth = 0;

    private int thumbHeight = 0;

    private int topMargin = 0;

    private int bottomMargin = 0;

    /**
     * Filled only through clearProjects and addProjects.
     */
    private List<ScanProjectInfo> scanProjects = new ArrayList<>();

    /**
     * 设置缩略图大小
     *
     * @param width  缩略图宽度
     * @param height 缩略图高度
     */
    public void setThumbSize(Context context, int width, int height) {
        // Neither size is checked; a 0 or negative value passes through to the layout params.
        this.thumbWidth = width;
        this.thumbHeight = height;

        // Integer arithmetic: width 1080 gives 32400 / 800 = 40 for the top margin and 7560 / 800
        // = 9 for the bottom.
        this.topMargin = ScreenUtils.getScreenWidth(context) * 30 / 800;
        this.bottomMargin = ScreenUtils.getScreenWidth(context) * 7 / 800;
    }

    /**
     * 清空目录列表
     */
    public void clearProjects() {
        // Neither this nor addProjects calls notifyDataSetChanged, so the owner has to after
        // changing the list.
        this.scanProjects.clear();
    }

    /**
     * 添加目录列表
     *
     * @param scanProjects 目录列表
     */
    public void addProjects(List<ScanProjectInfo> scanProjects) {
        // Appends, so calling it without clearing first duplicates projects.
        this.scanProjects.addAll(scanProjects);
    }

    @Override
    public int getCount() {
        return this.scanProjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.scanProjects.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard recycling: inflate and look up the views once, then reuse the holder stored in
        // the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_scan_gv_item, null);
            this.findViewByIds(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ScanProjectInfo info = scanProjects.get(position);

        holder.container.setVisibility(View.VISIBLE);
        //当缩略图尺寸变更时修正控件尺寸
        if (holder.container.getWidth() != this.thumbWidth) {
            // A card not yet measured has width 0, so it gets the layout on its first bind.
            this.applyLayout(holder);
        }

        //名称、张数、日期、缩略图
        holder.nameText.setText(info.name);
        // Guards against a null list; the count text then keeps its previous value.
        try{
            holder.countText.setText(String.valueOf(info.list.size()));
        }catch (Exception exception){
            exception.printStackTrace();
        }
        // The date is stored as a string of milliseconds; a value that fails to parse, including
        // null, leaves the old date text.
        try {
            holder.dateText.setText(String.valueOf(AppUtils2.formatDate(Long.parseLong(info.date), "yyyy-MM-dd HH:mm")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Cleared so a recycled card never shows another project's first page.
        holder.thumbnail.setImageBitmap(null);
        try {
            // Skipped until the grid has been laid out.
            if (parent.getWidth() > 0) {
                // The first page is the thumbnail. An empty or null list is caught below and
                // leaves the image cleared.
                Bitmap bitmap = BitmapCache2.getInstance().loadEffectBitmap(info.list.get(0), this.thumbWidth, this.thumbHeight);
                if (bitmap != null) {
                    // Rotation uses the same first page's degree as the bitmap above.
                    bitmap = ImageTool.rotateBitmap(bitmap, info.list.get(0).degree);
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        } catch (Exception ce) {
            ce.printStackTrace();
        }
        return convertView;
    }

    /**
     * 根据id获取view
     *
     * @param view   一个item的布局
     * @param holder view结合
     */
    private void findViewByIds(View view, ViewHolder holder) {
        // Every view comes from the inflated fragment_scan_gv_item layout; a missing ID casts to a
        // null field.
        holder.root = (LinearLayout) view.findViewById(R.id.ll_fragmentScanGvitem_);
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_fragmentScanGvitem_);
        holder.thumbnail = (ImageView) view.findViewById(R.id.iv_fragmentScanGvitem_);
        holder.countText = (TextView) view.findViewById(R.id.tv_fragmentScanGvitem_count);
        holder.nameText = (TextView) view.findViewById(R.id.tv_fragmentScanGvitem_name);
        holder.dateText = (TextView) view.findViewById(R.id.tv_fragmentScanGvitem_date);
    }

    /**
     * 适配pad
     *
     * @param holder 一个item布局中的控件
     */
    private void applyLayout(ViewHolder holder) {
        // Only the width is fixed; the height wraps the card's content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.thumbWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins come from setThumbSize and are 0 before it is called.
        layoutParams.topMargin = this.topMargin;
        layoutParams.bottomMargin = this.bottomMargin;
        holder.container.setLayoutParams(layoutParams);

        //根据screen density动态设置字号
        float defaultReference = ScreenUtils.getScreenWidth(holder.root.getContext()) /
            (ScreenUtils.getDensity(holder.root.getContext()) * 800);
        // Only tablets get scaled text. Example: a width of 1600 at density 2.0 gives a factor of
        // 1.0, so sizes 18, 18 and 14.
        if (ScreenUtils.isTablet(holder.root.getContext())) {
            holder.countText.setTextSize(18 * defaultReference);
            holder.nameText.setTextSize(18 * defaultReference);
            holder.dateText.setTextSize(14 * defaultReference);
        }
    }

    /**
     * Holds the six card views looked up in findViewByIds.
     */
    private static final class ViewHolder {
        public LinearLayout root;

        public RelativeLayout container;

        public ImageView thumbnail;

        public TextView countText;

        public TextView nameText;

        public TextView dateText;
    }
}
