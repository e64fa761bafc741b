/*
 * Shows a row of selectable color circles built from an int array and marks one of them as
 * selected. A tap on a circle goes through a ColorClickListener, which stores the new index,
 * redraws every item and then reports the index to the ColorSelectListener if one is set.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.kmreader.view.listener.ColorSelectListener;
import com.briribex.pdfreader.screen.kmreader.widget.SelectableCircleView;

public class ColorListAdapter extends RecyclerView.Adapter {
    /**
     * This field is static, so every ColorListAdapter instance shares the selected index; a
     * selection in one list changes which circle the others mark.
     */
    private static int selectedIndex = 0;

    private int[] colors;
    /**
     * A value of -1 means no custom layout, and createHolder then uses the default item layout.
     */
    private int layoutResId = -1;

    private ColorSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ColorListAdapter(int[] colors) {
        this.colors = colors;
    }

    /**
     * Does not refresh the list, so the new mark appears only on the next bind.
     */
    public void setSelectedIndex(int index) {
        ColorListAdapter.selectedIndex = index;
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public ColorHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        if (layoutResId != -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_color_list, null);
        }
        return new ColorHolder(view);
    }

    public void bindHolder(ColorHolder holder, int position) {
        holder.colorView.setColor(colors[position]);
        // The circle at selectedIndex draws its selection outline and every other circle has it
        // cleared, because a recycled holder may still show the outline from its previous
        // position.
        if (position == selectedIndex)
            holder.colorView.setIsDrawRecr(true);
        else
            holder.colorView.setIsDrawRecr(false);
        holder.colorView.setOnClickListener(new ColorClickListener(this, this.listener, position));
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        SelectableCircleView colorView;

        public ColorHolder(View itemView) {
            super(itemView);
            colorView = (SelectableCircleView) itemView.findViewById(R.id.id_select_color_item_color);
        }
    }

    static class ColorClickListener implements View.OnClickListener {
        private ColorListAdapter adapter;
        private ColorSelectListener listener;

        private int position;

        public ColorClickListener(ColorListAdapter adapter, ColorSelectListener listener, int position) {
            this.adapter = adapter;
            this.position = position;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // The index is stored before notifyDataSetChanged so that the rebind marks the tapped
            // circle; the listener runs last and sees the list already updated.
            ColorListAdapter.selectedIndex = position;
            adapter.notifyDataSetChanged();
            if (listener != null)
                listener.onItemClick(position);
        }
    }
}
