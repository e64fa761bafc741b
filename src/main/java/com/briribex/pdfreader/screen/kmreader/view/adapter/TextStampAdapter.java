/*
 * Holds its own copy of the stamp list and binds each row to a KMPDFStampTextView plus a checkbox.
 * Every tap on a row goes through onStampClicked, which reads the row's current adapter position,
 * so rows stay correct after removeItem and addStamp shift them. The edit flag and the checked
 * flags on the configs are shared state: setEditMode changes them without notifying, and a payload
 * bind then refreshes only the checkboxes.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the custom text stamps. In edit mode every stamp shows a checkbox and a tap toggles it;
 * otherwise a tap reports the stamp.
 */
public class TextStampAdapter extends RecyclerView.Adapter<TextStampAdapter.StampHolder> {

    public interface OnStampClickListener {
        void onStampClick(View view, int position, TextStampConfig config, KMPDFStampTextView targetView);
    }

    /**
     * Copied in the constructor, so later changes to the caller's list do not reach the grid;
     * getData hands out this same list, not a copy.
     */
    private final ArrayList<TextStampConfig> data;
    private boolean editMode;
    private OnStampClickListener listener;

    public TextStampAdapter(List<TextStampConfig> data) {
        this.data = new ArrayList<>(data);
    }

    public void setOnStampClickListener(OnStampClickListener listener) {
        this.listener = listener;
    }

    /**
     * Leaving edit mode clears every check mark. The caller notifies the change.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (TextStampConfig config : data) {
                config.isChecked = false;
            }
        }
    }

    public ArrayList<TextStampConfig> getData() {
        return data;
    }

    public TextStampConfig getItem(int position) {
        // Out-of-range positions, including NO_POSITION (-1), give null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void removeItem(int position) {
        // The position must be in range, since ArrayList.remove throws otherwise; later rows shift
        // down by one.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void addStamp(TextStampConfig config) {
        data.add(config);
        // The new stamp always goes last, so with three stamps it lands at index 3.
        notifyItemInserted(data.size() - 1);
    }

    @NonNull
    @Override
    public StampHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stamp_text, parent, false);
        return new StampHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StampHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // No payload means a full rebind.
            onBindViewHolder(holder, position);
        } else {
            // "checkbox_show" / "checkbox_hide": only the checkbox changes.
            bindCheckBox(holder, data.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StampHolder holder, int position) {
        TextStampConfig config = data.get(position);
        holder.stampView.setTextStampConfig(config);
        bindCheckBox(holder, config);
        // The listeners are set on each bind and capture the holder rather than the position, so a
        // click after items shift still finds the right config.
        holder.itemView.setOnClickListener(v -> onStampClicked(holder, v));
        holder.checkBox.setOnClickListener(v -> onStampClicked(holder, v));
    }

    private void bindCheckBox(StampHolder holder, TextStampConfig config) {
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(config.isChecked);
    }

    private void onStampClicked(StampHolder holder, View v) {
        int pos = holder.getAdapterPosition();
        // NO_POSITION occurs while the holder is being removed or before a pending layout, and the
        // tap is ignored then.
        if (pos == RecyclerView.NO_POSITION) return;
        TextStampConfig config = data.get(pos);
        if (editMode) {
            config.isChecked = !config.isChecked;
            // Updates the box directly without notifying; setChecked also brings the box back in
            // line with the model, whatever state the box's own click toggled it to.
            holder.checkBox.setChecked(config.isChecked);
        } else if (listener != null) {
            listener.onStampClick(v, pos, config, holder.stampView);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class StampHolder extends RecyclerView.ViewHolder {
        KMPDFStampTextView stampView;
        CheckBox checkBox;

        StampHolder(View itemView) {
            super(itemView);
            stampView = itemView.findViewById(R.id.id_item_stamp_text_view);
            checkBox = itemView.findViewById(R.id.id_item_stamp_text_check);
        }
    }
}
