/*
 * Shows annotations grouped by page in a RecyclerView: header rows carry a page number and an
 * annotation count, and the other rows show one annotation each. getItemViewType returns 256 for
 * header items and the annotation's own type code otherwise. onCreateViewHolder turns that code
 * back into an Annotation.Type to choose a layout and holder class, and onBindViewHolder then
 * fills the holder according to its class. The owner appends items through addItem or addItems,
 * and no method here removes them.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.Annotation;
import com.briribex.pdfreader.screen.kmreader.model.AnnotationItem;
import com.briribex.pdfreader.screen.kmreader.widget.InkToolersImageView;

import java.util.ArrayList;
import java.util.List;

public class AnnotationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View type of the page header rows
    private static final int TYPE_HEADER = 256;

    /**
     * Rows in display order, with headers placed between the annotations; an index in this list is
     * the adapter position.
     */
    private final List<AnnotationItem> items = new ArrayList<>();
    private Context context;

    public AnnotationListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without notifying the RecyclerView, so the owner calls a notify method after adding
     * for the new row to appear.
     */
    public void addItem(AnnotationItem item) {
        items.add(item);
    }

    /**
     * Works like addItem for a whole list and keeps that list's order; an empty list adds nothing.
     */
    public void addItems(List<AnnotationItem> list) {
        items.addAll(list);
    }

    private AnnotationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag is checked before the type field, so a header item always gets the
        // header layout whatever type it holds.
        if (items != null && items.size() > 0) {
            if (items.get(position).header)
                return TYPE_HEADER;
        }
        // Non-header rows use the raw Annotation.Type code as their view type, and
        // onCreateViewHolder decodes that same code again.
        return commonViewTypeFor(position);
    }

    private int commonViewTypeFor(int position) {
        int type = items.get(position).type;
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderAnnotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annot_list_header, parent, false));
        }
        // Types without a dedicated holder, such as LINE, SQUARE, CIRCLE or STAMP, fall to the
        // default branch and get the common layout, which has an icon and a time.
        switch (Annotation.Type.valueOf(viewType)) {
            case HIGHLIGHT:
                return new HighlightAnnotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annote_list_highlight, parent, false));

            case UNDERLINE:
                return new UnderlineAnnotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annote_list_underline, parent, false));

            case STRIKEOUT:
                return new StrikeoutAnnotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annote_list_strickout, parent, false));

            case INK:
                return new InkAnnotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annote_list_ink, parent, false));

            case FREETEXT:
                return new FreeTextAnnotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annote_list_freetext, parent, false));

            default:
                return new CommonAnnotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annote_list_common, parent, false));

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All fields are read up front, and each holder branch uses only the ones its layout
        // shows; for example, ink rows ignore text and free text rows ignore color.
        AnnotationItem item = getItem(position);
        int pageIndex = item.page;
        int color = item.color;
        String text = item.text;
        String time = item.time;
        int count = item.count;
        if (items != null && items.size() > 0) {
            if (holder instanceof HeaderAnnotHolder) {
                HeaderAnnotHolder headerHolder = (HeaderAnnotHolder) holder;
                // Pages are stored zero-based, so page index 0 is shown as "1".
                headerHolder.page.setText(String.valueOf((pageIndex + 1)));
                headerHolder.count.setText(String.valueOf(count));
            } else if (holder instanceof HighlightAnnotHolder) {
                HighlightAnnotHolder h = (HighlightAnnotHolder) holder;
                h.background.setBackgroundColor(color);
                h.text.setText(text);
                h.time.setText(time);
            } else if (holder instanceof UnderlineAnnotHolder) {
                UnderlineAnnotHolder u = (UnderlineAnnotHolder) holder;
                u.background.setBackgroundColor(color);
                u.text.setText(text);
                u.time.setText(time);
            } else if (holder instanceof StrikeoutAnnotHolder) {
                StrikeoutAnnotHolder u = (StrikeoutAnnotHolder) holder;
                u.background.setBackgroundColor(color);
                u.text.setText(text);
                u.time.setText(time);
            } else if (holder instanceof InkAnnotHolder) {
                InkAnnotHolder i = (InkAnnotHolder) holder;
                // Ink rows show the annotation color as the pen color of a sample drawing rather
                // than as a background fill.
                i.inkView.setPenColor(color);
                i.time.setText(time);
            } else if (holder instanceof FreeTextAnnotHolder) {
                FreeTextAnnotHolder f = (FreeTextAnnotHolder) holder;
                f.text.setText(text);
                f.time.setText(time);
            } else {
                Drawable icon = null;
                switch (Annotation.Type.valueOf(item.type)) {
                    case LINE:
                    case SQUARE:
                    case CIRCLE: {
                        icon = ContextCompat.getDrawable(context, R.drawable.view_ic_xingzhuang);
                        break;
                    }

                    case STAMP: {
                        icon = ContextCompat.getDrawable(context, R.drawable.view_ic_stamp);
                        break;
                    }
                }

                // For types other than LINE, SQUARE, CIRCLE and STAMP, the icon stays as the
                // layout or an earlier bind of this recycled holder left it.
                if (icon != null) {
                    ((CommonAnnotHolder) holder).icon.setImageDrawable(icon);
                }
                ((CommonAnnotHolder) holder).time.setText(time);

            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for page header rows, showing the page number and the count of annotations on that
     * page.
     */
    public static class HeaderAnnotHolder extends RecyclerView.ViewHolder {
        private TextView page;
        private TextView count;

        public HeaderAnnotHolder(View itemView) {
            super(itemView);
            page = (TextView) itemView.findViewById(R.id.id_item_annotList_head_page);
            count = (TextView) itemView.findViewById(R.id.id_item_annotList_head_count);
        }
    }

    public static class HighlightAnnotHolder extends RecyclerView.ViewHolder {
        private View background;
        private TextView text;
        private TextView time;

        public HighlightAnnotHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.id_item_annoList_highlight_bg);
            text = (TextView) itemView.findViewById(R.id.id_item_annoList_highlight_tx);
            time = (TextView) itemView.findViewById(R.id.id_item_annoList_highlight_time);
        }
    }

    public static class UnderlineAnnotHolder extends RecyclerView.ViewHolder {
        private View background;
        private TextView text;
        private TextView time;

        public UnderlineAnnotHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.id_item_annoList_underline_bg);
            text = (TextView) itemView.findViewById(R.id.id_item_annoList_underline_tx);
            time = (TextView) itemView.findViewById(R.id.id_item_annoList_underline_time);
        }
    }

    public static class StrikeoutAnnotHolder extends RecyclerView.ViewHolder {
        private View background;
        private TextView text;
        private TextView time;

        public StrikeoutAnnotHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.id_item_annoList_strickout_bg);
            text = (TextView) itemView.findViewById(R.id.id_item_annoList_strickout_tx);
            time = (TextView) itemView.findViewById(R.id.id_item_annoList_strickout_time);
        }
    }

    /**
     * Uses an InkToolersImageView so that binding can give its drawing the annotation's color.
     */
    public static class InkAnnotHolder extends RecyclerView.ViewHolder {
        private InkToolersImageView inkView;
        private TextView time;

        public InkAnnotHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.id_item_annoList_ink_time);
            inkView = (InkToolersImageView) itemView.findViewById(R.id.id_item_annoList_ink_iv);


        }
    }

    public static class FreeTextAnnotHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private TextView time;

        public FreeTextAnnotHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.id_item_annoList_freeText_tx);
            time = (TextView) itemView.findViewById(R.id.id_item_annoList_freeText_time);
        }
    }

    /**
     * Fallback holder for every annotation type without its own layout; it shows a type icon and
     * the time.
     */
    public static class CommonAnnotHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView time;

        public CommonAnnotHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.id_item_annoList_common_iv);
            time = (TextView) itemView.findViewById(R.id.id_item_annoList_common_time);
        }
    }
}
