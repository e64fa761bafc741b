/*
 * Shows scanned pages as a vertical list of thumbnails with a 1-based page number and a selection
 * checkbox icon. Each row's thumbnail is held to a fixed width, and the row height follows the
 * bitmap, clamped between that width and a maximum height. Tapping the number flips the page's
 * isSelected flag and posts message 1027 to the handler. setItems swaps the whole list and redraws
 * it.
 */
package com.briribex.pdfreader.screen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.ScreenUtils;

import java.util.List;

/**
 * 扫描图片预览adapter
 */
public class PictureBrowseAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so outside changes to this list show up on the next getView.
     */
    private List<ScanProjectItemInfo> items;

    /**
     * Pixel width of each thumbnail; it is also the smallest row height.
     */
    private int thumbWidth;

    /**
     * Tallest a row may grow, in pixels.
     */
    private int thumbMaxHeight;

    /**
     * Receives message 1027 whenever a page's selection is toggled.
     */
    private Handler handler;

    private int selectedCount = 1;

    /**
     * Example: at density 2.0 the width is 400 and the maximum height 600 pixels.
     */
    public PictureBrowseAdapter(Context context, Handler handler, List items) {
        this.handler = handler;
        this.items = items;

        this.thumbWidth = (int) (200 * ScreenUtils.getDensity(context));
        this.thumbMaxHeight = (int) (300 * ScreenUtils.getDensity(context));
    }

    /**
     * 设置缩略图宽度
     *
     * @param thumbWidth 缩略图宽度
     */
    public void setThumbWidth(int thumbWidth) {
        // Takes effect on the next getView; this method does not notify the list.
        this.thumbWidth = thumbWidth;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Same result as getItemAt, with the type widened to Object.
        return this.getItemAt(position);
    }

    public ScanProjectItemInfo getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click lambda below can capture it.
        final ScanProjectItemInfo info = (ScanProjectItemInfo) this.items.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_browse_lv_item, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_pictureBrowseLvItem_);
            holder.positionText = (TextView) convertView.findViewById(R.id.tv_pictureBrowseLvItem_position);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_pictureBrowseLvItem_);
            holder.positionShowText = (TextView) convertView.findViewById(R.id.tv_pictureBrowseLvItem_position_show);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The layout params are replaced only when the measured width differs. A row not yet laid
        // out measures 0, so it always gets them on first bind.
        if (holder.thumbnail.getWidth() != this.thumbWidth) {
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(this.thumbWidth, LinearLayout.LayoutParams.FILL_PARENT);
            holder.thumbnail.setLayoutParams(rp);
        }
        // Adding "" turns the number into text, so position 0 shows "1".
        holder.positionShowText.setText(position + 1 + "");

        // The checkbox picture is drawn as a bottom compound drawable of the number text, not as a
        // CheckBox.
        if (info.isSelected) {
            holder.positionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_checkbox_on_blue_24dp);
            selectedCount++;
        } else {
            holder.positionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_checkbox_off_blue_24dp);
            selectedCount--;
        }

        // Clears the image first, so a recycled row shows nothing if no bitmap loads.
        holder.thumbnail.setImageBitmap(null);
        // Images load only once the parent has a width, that is, after the list has been laid out.
        if (parent.getWidth() > 0) {
            // The requested size uses thumbWidth for both dimensions.
            Bitmap bitmap = BitmapCache2.getInstance().loadEffectBitmap(info, this.thumbWidth, this.thumbWidth);
            if (bitmap != null) {
                // Rotation comes before the width check, so a 90-degree turn that swaps the sides
                // is measured correctly.
                bitmap = ImageTool.rotateBitmap(bitmap, info.degree);
                //限制最大宽度为thumbWidth，避免图像过大
                if (bitmap.getWidth() > this.thumbWidth) {
                    bitmap = ImageTool.scaleToWidth(bitmap, this.thumbWidth);
                }
                holder.thumbnail.setImageBitmap(bitmap);

                // Compared before clamping, so a bitmap taller than the maximum resets the params
                // on every bind.
                int thumbHeight = bitmap.getHeight();
                if (holder.container.getHeight() != thumbHeight) {
                    // Example with thumbWidth 400 and max 600: a height of 900 becomes 600, 300
                    // becomes 400, and 500 stays 500.
                    if (thumbHeight>this.thumbMaxHeight) {
                        thumbHeight = this.thumbMaxHeight;
                    }
                    if (thumbHeight < this.thumbWidth) {
                        thumbHeight = this.thumbWidth;
                    }

                    // The row fills the parent's width; only its height comes from the bitmap.
                    LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, thumbHeight);
                    holder.container.setLayoutParams(cp);
                }
            }
        }

        // A listener is attached again on each bind so it points at this row's current info.
        holder.positionText.setOnClickListener(view -> toggleSelected(info, view));
        return convertView;
    }

    /**
     * Changes the model only; the new icon appears after the list redraws.
     */
    private void toggleSelected(ScanProjectItemInfo info, View view) {
        info.isSelected = !info.isSelected;
        handler.sendEmptyMessage(1027);
    }

    /**
     * Replaces the reference rather than copying, then redraws all rows.
     */
    public void setItems(List<ScanProjectItemInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the four row views in the convertView tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public RelativeLayout container;

        public TextView positionText;

        public ImageView thumbnail;

        public TextView positionShowText;
    }
}
