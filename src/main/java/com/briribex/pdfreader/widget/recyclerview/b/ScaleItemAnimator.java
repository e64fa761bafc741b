/*
 * Animates RecyclerView item removal and addition by scaling the item view on both axes.
 * BaseItemAnimator supplies the durations, the per-holder start delays, the shared interpolator
 * and the RemoveListener and AddListener that report each animation's end. preAnimateRemove puts
 * the view at scale 1, so a remove animation that follows shrinks from full size to 0.
 * animateAddImpl sets its own starting scale before animating.
 */
package com.briribex.pdfreader.widget.recyclerview.b;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

/**
 * 缩放动画
 */

public class ScaleItemAnimator extends BaseItemAnimator {

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        // The listener is attached before start(), so the base class receives the end callback for
        // this holder. The delay comes from getRemoveDelay(holder), which lets different holders
        // start at different times.
        ViewCompat.animate(holder.itemView)
                .scaleX(0)
                .scaleY(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(interpolator)
                .setListener(new RemoveListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start();
    }

    @Override
    protected void preAnimateRemove(RecyclerView.ViewHolder holder) {
        ViewCompat.setScaleX(holder.itemView, 1);
        ViewCompat.setScaleY(holder.itemView, 1);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        // Both axes start at 0 and grow to 1.
        ViewCompat.setScaleX(holder.itemView, 0);
        ViewCompat.setScaleY(holder.itemView, 0);
        ViewCompat.animate(holder.itemView)
                .scaleX(1)
                .scaleY(1)
                .setDuration(getAddDuration())
                .setInterpolator(interpolator)
                .setListener(new AddListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start();
    }
}
