/*
 * Shows the pages of a scan project as numbered thumbnails in a RecyclerView, with a check icon
 * per page when selection is enabled. Each bind loads a bitmap for the page at a fixed thumbnail
 * size, rotates it by the page's degree and narrows it if needed. Taps are passed to the
 * registered listener with the page position. setItems and setSelectable only store their values,
 * so the caller must refresh the adapter for rows to change.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.ScreenUtils;

import java.util.List;

public class ScanPageAdapter extends RecyclerView.Adapter<ScanPageAdapter.ScanPageViewHolder> {

    private Context                        context;
    private LayoutInflater                 inflater;
    private List<ScanProjectItemInfo>      items;
    private boolean selectable;
    private final int thumbWidth;
    private final int thumbHeight;
    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ScanPageAdapter(Context context, List<ScanProjectItemInfo> items) {
        this.context          = context;
        this.inflater         = LayoutInflater.from(context);
        this.items            = items;

        // The thumbnail box is 200 by 300 dp in pixels, e.g. 600 by 900 at density 3.0.
        this.thumbWidth = (int) (ScreenUtils.getDensity(context) * 200);
        this.thumbHeight = (int) (ScreenUtils.getDensity(context) * 300);
    }

    @Override
    public ScanPageViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createItemHolder(parent, position);
    }

    @SuppressLint("InflateParams")
    public ScanPageViewHolder createItemHolder(ViewGroup parent, int position) {
        ScanPageViewHolder holder = new ScanPageViewHolder(
                inflater.inflate(R.layout.item_scan_planimegraph, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ScanPageViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ScanPageViewHolder holder, final int position) {
        // load thumbnail, then rotate and shrink it to the thumbnail width
        Bitmap originBit = BitmapCache2.getInstance().loadEffectBitmap(items.get(position), thumbWidth, thumbHeight);
        // When no bitmap is returned, the view keeps whatever image it already held.
        if (originBit != null) {
            Bitmap          rotateBit   = ImageTool.rotateBitmap(originBit, items.get(position).degree);
            // Only a rotated bitmap wider than the box is scaled: at thumbWidth 600 a 900-wide
            // image becomes 600 wide, while a 500-wide one stays as is.
            Bitmap          scaleBit    = rotateBit.getWidth() > thumbWidth ? ImageTool.scaleToWidth(rotateBit, thumbWidth) : rotateBit;
            holder.thumbView.setImageBitmap(scaleBit);

        }
        // Page numbers are one-based, so position 0 shows "1".
        holder.numberText.setText(position+1+"");
        // The lambda captures the position of this bind, which is what the listener receives on
        // tap.
        holder.cardView.setOnClickListener(view -> onItemClick(position,view));

        // There are three states: no icon when selection is off, otherwise an icon that reflects
        // the item's isSelected flag.
        if (!selectable) {
            holder.selectIcon.setVisibility(View.GONE);
        } else if (items.get(position).isSelected) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setImageResource(R.drawable.files_btn_manage_selected);
        } else {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setImageResource(R.drawable.files_btn_manage_normal);
        }

    }

    private void onItemClick(int position, View view) {
        // There is no null check, so setListener must be called before any page can be tapped.
        listener.onClickListener(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == items ? 0 : items.size();
    }

    public void setItems(List<ScanProjectItemInfo> items) {
        this.items = items;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    protected static class ScanPageViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView;
        private TextView  numberText;
        private ImageView selectIcon;

        public CardView cardView;


        public ScanPageViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_item_scan);
            numberText = (TextView) itemView.findViewById(R.id.tv_scan_number);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_scan_select);
            cardView = (CardView) itemView.findViewById(R.id.cv_all);
        }
    }

    public interface ItemClickListener {
        void onClickListener(int position);
    }

}
