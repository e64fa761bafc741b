/*
 * Shows OCR image records in a RecyclerView grid, each row with a thumbnail loaded from the
 * record's local file, its original file name and its creation time. The item size and spacing
 * given to setItemSize are stored on the adapter and applied to each view holder only when it is
 * created. So they must be set before the list first creates its rows, and later changes reach
 * only newly created holders. setBeans swaps the list and redraws every row.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ScreenUtils;

import java.io.File;
import java.util.List;

public class OcrImageAdapter extends RecyclerView.Adapter<OcrImageAdapter.OcrImageViewHolder>{

    private List<DBOcrImgBean> beans;
    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;

    public OcrImageAdapter(List<DBOcrImgBean> beans) {
        this.beans = beans;

    }


    public void setBeans(List<DBOcrImgBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    /**
     * 设置 item 的尺寸
     *
     * @param widthInPixel   像素宽度
     * @param heightInPixel  像素高度
     * @param spacingInPixel 像素间距
     */
    public void setItemSize(int widthInPixel, int heightInPixel, int spacingInPixel) {
        this.itemWidth  = widthInPixel;
        this.itemHeight = heightInPixel;
        this.itemSpacing = spacingInPixel;
    }

    public DBOcrImgBean getBean(int position) {
        // Returns null instead of throwing when no list is set or the position is at or past its
        // end, e.g. position 3 with three beans.
        if (beans == null || beans.size() <= position) {
            return null;
        }
        return beans.get(position);
    }

    @Override
    public OcrImageViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createItemHolder(parent, position);
    }

    @SuppressLint("InflateParams")
    public OcrImageViewHolder createItemHolder(ViewGroup parent, int position) {
        // Inflated with no parent, so the root gets no layout params from the XML; setLayout below
        // supplies the content block's size instead.
        View         layout = View.inflate(parent.getContext(), R.layout.fragment_scan_gv_item, null);
        OcrImageViewHolder holder = new OcrImageViewHolder(layout);
        // Density is needed inside setLayout to turn the fixed 12 dp top margin into pixels.
        holder.setLayout(itemWidth, itemHeight, itemSpacing, ScreenUtils.getDensity(parent.getContext()));
        return holder;
    }

    @Override
    public void onBindViewHolder(OcrImageViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(OcrImageViewHolder holder, int position) {
        final DBOcrImgBean bean = beans.get(position);

        // The cast happens before the multiplication, so seconds become milliseconds in long
        // arithmetic; 90 seconds becomes 90000 ms.
        long longTime = (long)bean.getCreated_at()*1000;
        String s = AppUtils2.formatDate(longTime, "yyyy-MM-dd HH:mm:ss");

        /**
         * 设置图片名称
         */
        holder.dateText.setText(s.trim());
        holder.nameText.setText(bean.getOriginal_filename());

        // Decodes the bitmap straight from the stored local path with no fade-in, and keeps no
        // copy in Glide's disk cache, so each load reads the file itself.
        GlideHelper.withContext(holder.imageView.getContext()).asBitmap().load(new File(bean.getLocalabsolutepath())).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    static class OcrImageViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private RelativeLayout contentLayout;
        private TextView countText;
        private TextView nameText;
        private TextView dateText;
        private ImageView imageView;

        public OcrImageViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_fragmentScanGvitem_);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_fragmentScanGvitem_);
            countText = (TextView) itemView.findViewById(R.id.tv_fragmentScanGvitem_count);
            // The count label is hidden for every OCR image row.
            countText.setVisibility(View.GONE);
            nameText = (TextView) itemView.findViewById(R.id.tv_fragmentScanGvitem_name);
            dateText = (TextView) itemView.findViewById(R.id.tv_fragmentScanGvitem_date);
            imageView = (ImageView) itemView.findViewById(R.id.iv_fragmentScanGvitem_);
            // The image starts empty on the background color below until Glide delivers the
            // bitmap.
            imageView.setImageBitmap(null);

            //底色
            imageView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),R.color.black_38));
        }


        /**
         * 设置item 的尺寸
         *
         * @param widthInPixel   item的宽度
         * @param heightInPixel  item的高度
         * @param spacingInPixel item的间距
         */
        public void setLayout(int widthInPixel, int heightInPixel, int spacingInPixel, float density) {
            // A freshly inflated view has not been measured, so getWidth returns 0 and the params
            // are applied whenever a non-zero width was configured. A width of 0, the default
            // before setItemSize, leaves the XML layout untouched.
            if (widthInPixel != contentLayout.getWidth()) {
                LinearLayout.LayoutParams      params                 = new LinearLayout.LayoutParams(widthInPixel, heightInPixel);
                // Side margins equal the spacing and the top margin is 12 dp, e.g. 24 px at
                // density 2.0.
                params.setMargins(spacingInPixel, (int) (12 * density), spacingInPixel, 0);
                contentLayout.setLayoutParams(params);


                // The texts are inset by the same side margins so the name and date line up with
                // the image block.
                nameText.setPadding(params.leftMargin, 0, params.rightMargin, 0);
                dateText.setPadding(params.leftMargin, 0, params.rightMargin, 0);
            }
        }
    }


}
