/*
 * Passes view creation, binding, item counts, view types, ids and the holder lifecycle calls to
 * the wrapped adapter. After each bind it starts an AnimatorSet that scales the row's itemView
 * from FROM_SCALE to 1 on both axes, using duration and the set interpolator. lastPosition holds
 * the position last animated; under first-only a row animates only above it, so the value only
 * grows. Observers are registered on both adapters, which is how the wrapped adapter's notify
 * calls reach the RecyclerView.
 */
package com.briribex.pdfreader.widget.recyclerview.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.briribex.pdfreader.widget.recyclerview.c.ViewResetHelper;

import java.util.List;

/**
 * Wraps another adapter and scales each bound row in from half size. Every call, and every data
 * change the wrapped adapter announces, goes straight through to it. With first-only set, a row
 * animates only the first time its position appears.
 */
public class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final float FROM_SCALE = 0.5f;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int duration = 300;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Starts at -1, so position 0 is greater and animates on its first bind.
     */
    private int lastPosition = -1;
    private boolean firstOnly = true;

    @SuppressWarnings("unchecked")
    public AnimationAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Mirrored in the constructor because stable ids can't be changed once an observer is
        // registered, and that happens when the adapter is set on a list.
        setHasStableIds(adapter.hasStableIds());
    }

    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        animate(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        adapter.onBindViewHolder(holder, position, payloads);
        animate(holder);
    }

    private void animate(RecyclerView.ViewHolder holder) {
        // Uses the holder's current adapter position, not the bind argument. Under first-only, a
        // holder at -1 (no position) never animates, because lastPosition is never below -1.
        int position = holder.getAdapterPosition();
        // Example with first-only: rows 0 to 5 bind and animate, leaving lastPosition at 5.
        // Scrolling back to row 3 fails 3 > 5 and takes the reset path. Row 6 then animates and
        // sets lastPosition to 6.
        if (!firstOnly || position > lastPosition) {
            View view = holder.itemView;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", FROM_SCALE, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", FROM_SCALE, 1f));
            set.setDuration(duration);
            set.setInterpolator(interpolator);
            set.start();
            lastPosition = position;
        } else {
            // Reset because the holder's view may be a recycled one that was scaled for another
            // row.
            ViewResetHelper.resetView(holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        // Registered on this wrapper too, so notify calls made on the wrapper itself also reach
        // the observer.
        super.registerAdapterDataObserver(observer);
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return adapter.onFailedToRecycleView(holder);
    }
}
