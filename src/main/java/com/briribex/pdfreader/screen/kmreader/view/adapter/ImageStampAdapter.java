/*
 * Keeps its own list of stamps, loads each picture through Glide from its file path and shows a
 * checkbox whose visibility follows the edit flag. Taps on a tile and on its checkbox both reach
 * onStampClicked, which looks up the holder's current adapter position. It then either flips the
 * item's checked flag or calls the listener. The checked flag lives on the AnnotStampItem objects
 * themselves, and payload binds refresh only the checkbox without starting another picture load.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.screen.kmreader.bean.AnnotStampItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the custom image stamps. In edit mode every stamp shows a checkbox and a tap toggles it;
 * otherwise a tap reports the picture path.
 */
public class ImageStampAdapter extends RecyclerView.Adapter<ImageStampAdapter.StampHolder> {

    public interface OnStampClickListener {
        void onStampClick(View view, int position, String uri, ImageView targetView);
    }

    private final Context context;
    private final ArrayList<AnnotStampItem> data;
    private boolean editMode;
    private OnStampClickListener listener;

    public ImageStampAdapter(Context context, List<AnnotStampItem> data) {
        this.context = context;
        // The list is copied, so later adds or removes on the caller's list do not reach this
        // adapter. The AnnotStampItem objects are shared, though, so checked flags set here are
        // visible to the caller.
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
            for (AnnotStampItem item : data) {
                item.checked = false;
            }
        }
    }

    /**
     * Returns the live list, so edits made through it skip the notify calls that addItem and
     * removeItem make.
     */
    public ArrayList<AnnotStampItem> getData() {
        return data;
    }

    public AnnotStampItem getItem(int position) {
        // Unlike removeItem, an out-of-range position here gives null instead of an exception.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(AnnotStampItem item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    @NonNull
    @Override
    public StampHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stamp_image, parent, false);
        return new StampHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StampHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // Without payloads a full bind runs, including the Glide load.
            onBindViewHolder(holder, position);
        } else {
            // "checkbox_show" / "checkbox_hide": only the checkbox changes.
            bindCheckBox(holder, data.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StampHolder holder, int position) {
        AnnotStampItem item = data.get(position);
        GlideHelper.withContext(context).asBitmap().load(new File(item.path)).fitCenter().into(holder.imageView);
        bindCheckBox(holder, item);
        // Listeners read the holder's adapter position at tap time, so taps stay correct after
        // removeItem shifts rows without rebinding them.
        holder.itemView.setOnClickListener(v -> onStampClicked(holder, v));
        // A tap on the checkbox first toggles the box by itself; onStampClicked then flips the
        // item flag and sets the box from it, so box and item agree.
        holder.checkBox.setOnClickListener(v -> onStampClicked(holder, v));
    }

    private void bindCheckBox(StampHolder holder, AnnotStampItem item) {
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.checked);
    }

    private void onStampClicked(StampHolder holder, View v) {
        int pos = holder.getAdapterPosition();
        // NO_POSITION means the holder is being removed or waits for a layout pass, so the tap is
        // ignored.
        if (pos == RecyclerView.NO_POSITION) return;
        AnnotStampItem item = data.get(pos);
        if (editMode) {
            item.checked = !item.checked;
            holder.checkBox.setChecked(item.checked);
        } else if (listener != null) {
            listener.onStampClick(v, pos, item.path, holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class StampHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        StampHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.id_item_stamp_image_view);
            checkBox = itemView.findViewById(R.id.id_item_stamp_image_check);
        }
    }
}
