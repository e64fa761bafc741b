/*
 * setData stores the flat row list and the node tree, then rebuilds shownRows, which every count,
 * item and view call indexes. isShown decides visibility by walking a row's node up through its
 * parents and checking each parent's row for the expanded flag, using the shared index to get from
 * node to row. expand and collapse only flip that flag, so the caller must call refresh and then
 * notifyDataSetChanged for the list to change. Each row is indented 16 density-independent pixels
 * per level and shows an arrow only when it has children.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.kmreader.model.OutlineNode;
import com.briribex.pdfreader.screen.kmreader.model.OutlineRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Outline as a collapsible list. A row is shown when all its ancestors are expanded; at first only
 * the top-level rows are. Rows and nodes share ids (their index in the flat outline).
 */
public class OutlineAdapter extends BaseAdapter {

    private final Context context;
    private List<OutlineRow> rows = new ArrayList<>();
    private List<OutlineNode> nodes = new ArrayList<>();
    /**
     * This keeps the rows in their original order; positions passed in by the list refer to this
     * list, not to rows.
     */
    private List<OutlineRow> shownRows = new ArrayList<>();

    public OutlineAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<OutlineRow> rows, List<OutlineNode> nodes) {
        this.rows = rows;
        this.nodes = nodes;
        refresh();
        // refresh runs before the notify, so the list reads the rebuilt shownRows.
        notifyDataSetChanged();
    }

    public OutlineRow getRow(int position) {
        return shownRows.get(position);
    }

    /**
     * @return false for a row without children, which cannot expand
     */
    public boolean expand(OutlineRow row) {
        // Only the flag changes here; shownRows stays as it was until refresh runs.
        if (!row.hasChildren) return false;
        row.expanded = true;
        return true;
    }

    public boolean collapse(OutlineRow row) {
        if (!row.hasChildren) return false;
        row.expanded = false;
        return true;
    }

    /**
     * Rebuilds the shown rows from the expanded states; notify afterwards.
     */
    public void refresh() {
        List<OutlineRow> shown = new ArrayList<>();
        for (OutlineRow row : rows) {
            if (isShown(row)) shown.add(row);
        }
        shownRows = shown;
    }

    private boolean isShown(OutlineRow row) {
        // A row without a matching node, or with no node list at all, counts as visible.
        if (nodes == null || row.id < 0 || row.id >= nodes.size()) return true;
        OutlineNode parent = nodes.get(row.id).getParent();
        while (parent != null) {
            // A parent id beyond the row list counts as collapsed. For example, a level-2 row
            // under P under G is shown only if the rows of both P and G are expanded, and
            // collapsing G hides it even while P stays expanded.
            if (parent.id >= rows.size() || !rows.get(parent.id).expanded) return false;
            parent = parent.getParent();
        }
        return true;
    }

    @Override
    public int getCount() {
        return shownRows.size();
    }

    @Override
    public Object getItem(int position) {
        return shownRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the flat outline, so it stays the same for a row whichever rows
        // above it are hidden.
        return shownRows.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Recycled views keep their RowHolder in the tag, so findViewById runs only when a view is
        // first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_outline_list, parent, false);
            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        OutlineRow row = shownRows.get(position);
        holder.title.setText(row.title);
        // Pages are zero-based; -1 means the entry has no page.
        holder.page.setText(row.page >= 0 ? String.valueOf(row.page + 1) : "");
        holder.arrow.setVisibility(row.hasChildren ? View.VISIBLE : View.INVISIBLE);
        // The arrow rests at 0 degrees when collapsed and turns 90 degrees when expanded.
        holder.arrow.setRotation(row.expanded ? 90f : 0f);
        // For example, level 2 at density 2.0 gives 2 * 16 * 2 = 64 pixels, and level 0 gives no
        // indent.
        int indent = (int) (row.level * 16 * context.getResources().getDisplayMetrics().density);
        // Only the left padding is replaced; the other three sides keep their values from the
        // layout.
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
                convertView.getPaddingBottom());
        return convertView;
    }

    static class RowHolder {
        final ImageView arrow;
        final TextView title;
        final TextView page;

        RowHolder(View view) {
            arrow = view.findViewById(R.id.id_item_outline_arrow);
            title = view.findViewById(R.id.id_item_outline_title);
            page = view.findViewById(R.id.id_item_outline_page);
        }
    }
}
