/*
 * animateRemove and animateAdd end any earlier animation of the holder, reset its view and queue
 * it. runPendingAnimations moves the queued holders to running, calls animateRemoveImpl or
 * animateAddImpl for each, and then lets DefaultItemAnimator run its moves and changes. A holder
 * leaves running only when RemoveListener or AddListener ends; that resets the view, reports the
 * holder, and reports the whole run once nothing is left here or in the default animator.
 * endAnimation and endAnimations report queued holders at once and cancel started ones.
 */
package com.briribex.pdfreader.widget.recyclerview.b;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.briribex.pdfreader.widget.recyclerview.c.ViewResetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose subclasses say how an added and a removed row move. Removals and additions
 * are collected and started together in runPendingAnimations, each row a little later than the
 * one before it; moves and changes are animated as the default animator does. A finished or
 * cancelled row animation leaves the view reset to its plain state.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {

    protected Interpolator interpolator = new DecelerateInterpolator();

    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * Holders whose remove or add animation has started but not yet ended.
     */
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    /**
     * Implementations are expected to animate holder.itemView through ViewCompat.animate with a
     * RemoveListener (or an AddListener for additions). Only those listeners take a holder out of
     * running; without one, isRunning stays true.
     */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * Runs when a removal is queued, before any animation starts.
     */
    protected void preAnimateRemove(RecyclerView.ViewHolder holder) {
    }

    protected long getRemoveDelay(RecyclerView.ViewHolder holder) {
        // Each row waits a quarter of the duration per position: with a 120 ms duration, old
        // position 4 waits 120 ms. Math.abs turns position -1 into 30 ms instead of a negative
        // delay.
        return Math.abs(holder.getOldPosition() * getRemoveDuration() / 4);
    }

    protected long getAddDelay(RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getAdapterPosition() * getAddDuration() / 4);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending first settles a holder that is already queued or animating, so it is reported
        // once and never sits in a queue twice.
        endAnimation(holder);
        ViewResetHelper.resetView(holder.itemView);
        // Called after the reset, so starting values that a subclass sets here are kept.
        preAnimateRemove(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        ViewResetHelper.resetView(holder.itemView);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // The queues are copied and emptied before any impl runs, so a call back into this
        // animator during an impl can't alter the list being walked.
        List<RecyclerView.ViewHolder> removals = new ArrayList<>(pendingRemovals);
        List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
        pendingRemovals.clear();
        pendingAdditions.clear();
        for (RecyclerView.ViewHolder holder : removals) {
            running.add(holder);
            animateRemoveImpl(holder);
        }
        for (RecyclerView.ViewHolder holder : additions) {
            running.add(holder);
            animateAddImpl(holder);
        }
        // Starts the moves and changes that the inherited DefaultItemAnimator methods queued.
        super.runPendingAnimations();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        // Cancelling runs the listener of a started animation, which resets and reports it.
        ViewCompat.animate(view).cancel();
        // A holder that is still queued never started, so no listener will report it; it is reset
        // and reported here instead.
        if (pendingRemovals.remove(item)) {
            ViewResetHelper.resetView(view);
            dispatchRemoveFinished(item);
        }
        if (pendingAdditions.remove(item)) {
            ViewResetHelper.resetView(view);
            dispatchAddFinished(item);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingRemovals.remove(i);
            ViewResetHelper.resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingAdditions.remove(i);
            ViewResetHelper.resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        // Iterates over a copy because each cancel ends in finishRunning, which removes the holder
        // from running.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !running.isEmpty()
                || super.isRunning();
    }

    /**
     * The whole run is reported only when this was the last row and the default animator is idle
     * too.
     */
    private void finishRunning(RecyclerView.ViewHolder holder) {
        running.remove(holder);
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    protected class RemoveListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;
        private boolean done;

        public RemoveListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // The holder is reported finished at most once, even if the end callback comes again.
            if (done) {
                return;
            }
            done = true;
            // Clears the listener so a later animation of the same view doesn't call it.
            ViewCompat.animate(view).setListener(null);
            ViewResetHelper.resetView(view);
            dispatchRemoveFinished(holder);
            finishRunning(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            // Only resets the view; the end callback that follows the cancel does the reporting.
            ViewResetHelper.resetView(view);
        }
    }

    protected class AddListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;
        private boolean done;

        public AddListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            if (done) {
                return;
            }
            done = true;
            ViewCompat.animate(view).setListener(null);
            ViewResetHelper.resetView(view);
            dispatchAddFinished(holder);
            finishRunning(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            ViewResetHelper.resetView(view);
        }
    }
}
