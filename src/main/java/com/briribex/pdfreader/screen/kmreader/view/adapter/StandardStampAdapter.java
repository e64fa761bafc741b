/*
 * Shows each standard stamp by converting it with toTextStampConfig and drawing that config in a
 * KMPDFStampTextView. The list is kept as passed in, not copied, so the caller's later changes
 * show only after the caller notifies. A tap reports the stamp found at the holder's current
 * position.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.stamp.StampConfig;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampTextView;

import java.util.List;

/**
 * Grid of the standard stamps; a tap reports the stamp.
 */
public class StandardStampAdapter extends RecyclerView.Adapter<StandardStampAdapter.StampHolder> {

    public interface OnStampClickListener {
        void onStampClick(View view, int position, StampConfig.STANDARD_STAMP_RES res);
    }

    private final List<StampConfig.STANDARD_STAMP_RES> data;
    private OnStampClickListener listener;

    public StandardStampAdapter(List<StampConfig.STANDARD_STAMP_RES> data) {
        // A null list is allowed, and getItemCount then reports zero items.
        this.data = data;
    }

    public void setOnStampClickListener(OnStampClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StampHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stamp_standard, parent, false);
        return new StampHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StampHolder holder, int position) {
        StampConfig.STANDARD_STAMP_RES res = data.get(position);
        // Standard stamps go through the same drawing path as text stamps, so one view type serves
        // both kinds.
        holder.stampView.setTextStampConfig(res.toTextStampConfig());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a moved row still reports the right stamp. Taps
            // are ignored at NO_POSITION and while no listener is set.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onStampClick(v, pos, data.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class StampHolder extends RecyclerView.ViewHolder {
        KMPDFStampTextView stampView;

        StampHolder(View itemView) {
            super(itemView);
            stampView = itemView.findViewById(R.id.id_item_stamp_standard_view);
        }
    }
}
