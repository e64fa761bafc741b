/*
 * ItemTouchHelper callback that drags RecyclerView items in one of two modes and reports the
 * outcome to a ReorderListener. In normal mode each onMove asks the listener to swap two items,
 * and on release clearView reports the net move from the recorded start position. In hover mode
 * nothing is moved: the item under the drag is dimmed and, on release, passed to onHoverDropped
 * with the dragged item. An active item is shrunk to 70% and restored in clearView. Long-press
 * drag, hover mode and swipe are all off until their setters enable them.
 */
package com.briribex.pdfreader.screen.kmreader.view.touch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * RecyclerView拖動排序用回調類
 */
public class ReorderCallback extends ItemTouchHelper.Callback {

    /**
     * Valid only while originRecorded is true. It is set at the start of a long-press drag and
     * cleared on each normal-mode drop.
     */
    private int originalPosition;
    private boolean hoverMode;
    private boolean longPressDragEnabled;
    private boolean swipeEnabled;
    private boolean dropPending;
    private boolean originRecorded;

    //原視圖透明度修改操控持有者
    private RecyclerView.ViewHolder draggedHolder;

    private ReorderListener listener;

    //實例化操作回調
    public ReorderCallback(ReorderListener listener) {
        hoverMode = false;
        longPressDragEnabled = false;
        swipeEnabled = false;
        dropPending = false;
        originRecorded = false;

        this.listener = listener;
    }

    //設置是否能長按item拖動,默認為否
    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    //默認是否能飄浮
    public void setHoverMode(boolean hoverMode) {
        this.hoverMode = hoverMode;
    }

    //設置是否能滑動刪除
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    //是否啟動長按事件
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    //是否能滑動刪除
    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    //設置滑動/拖動方向
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // A grid drags in all four directions and cannot swipe. A vertical list drags up and down
        // and swipes sideways, and a horizontal list the reverse. Any other layout manager gets 0,
        // which disables both.
        if (lm instanceof GridLayoutManager) {
            return makeMovementFlags(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else if (lm instanceof LinearLayoutManager) {
            int flags;
            int orientation = ((LinearLayoutManager) lm).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                flags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                flags = makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            } else {
                flags = makeMovementFlags(0, 0);
            }
            return flags;
        }
        return 0;
    }

    /**
     * 控制拖動時Item的狀態
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Runs when a drag or swipe starts. The idle call at the end of a gesture is handled by
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder == null) {
                return;
            }
            //縮小
            viewHolder.itemView.setScaleX(0.7f);
            viewHolder.itemView.setScaleY(0.7f);
            //長按事件下，記錄原始位置
            if (longPressDragEnabled && !originRecorded) {
                originalPosition = viewHolder.getAdapterPosition();
                originRecorded = true;
            }
            //飄浮拖動狀態下
            if (hoverMode) {
                // Marks that a drop should be reported and restores any target left dimmed by an
                // earlier drag.
                dropPending = true;
                //還原被拖動的目標視圖狀態
                if (draggedHolder != null) {
                    draggedHolder.itemView.setAlpha(1.0f);
                    draggedHolder = null;
                }
            }
        }
    }

    /**
     * 判斷拖動完成之後，控制恢復item大小，透明度，是否拖動完成狀態
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // While the RecyclerView is computing a layout the method returns early, leaving the scale
        // and the pending state unchanged.
        if (recyclerView.isComputingLayout()) {
            return;
        }
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        if (hoverMode) {
            // The listener gets the released item first and the hovered target second. The
            // target's alpha is restored here, but the reference is kept until the next drag
            // starts.
            if (listener != null && draggedHolder != null && dropPending) {
                listener.onHoverDropped(viewHolder, draggedHolder);
                draggedHolder.itemView.setAlpha(1.0f);
                dropPending = false;
            }
        } else {
            // Example: dragging from position 2 to 5 through three swaps reports
            // onItemMoved(holder, 2, 5), while dropping back on 2 reports nothing.
            if (listener != null && originRecorded && originalPosition != viewHolder.getAdapterPosition()) {
                listener.onItemMoved(viewHolder, originalPosition, viewHolder.getAdapterPosition());
            }
            // Cleared on every drop, so the next drag records its own start.
            originRecorded = false;
        }
    }

    /**
     * 當拖動列表時，動態移動ItemView
     *
     * @param srcHolder    拖拽產生動作的Item
     * @param targetHolder 目標位置的Item
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // Hover mode always returns false, so no item is moved. Only one target is dimmed at a
        // time: the previous one goes back to full alpha first.
        if (hoverMode) {
            if (listener != null && srcHolder.getAdapterPosition() != targetHolder.getAdapterPosition()) {
                if (draggedHolder != null) {
                    draggedHolder.itemView.setAlpha(1.0f);
                }
                draggedHolder = targetHolder;
                draggedHolder.itemView.setAlpha(0.4f);
            }
            return false;
        } else {
            if (listener != null && srcHolder.getAdapterPosition() != targetHolder.getAdapterPosition()) {
                // The listener performs the swap, and its return value tells ItemTouchHelper
                // whether the move happened.
                return listener.onItemSwapped(srcHolder, targetHolder);
            }
            return false;
        }
    }

    //滑動刪除結果動作
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only the adapter position is passed. Removing the item is left to the listener.
        if (listener != null) {
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    public interface ReorderListener {

        boolean onItemSwapped(
                RecyclerView.ViewHolder srcHolder,
                RecyclerView.ViewHolder targetHolder);

        void onHoverDropped(
                RecyclerView.ViewHolder srcHolder,
                RecyclerView.ViewHolder targetHolder);

        void onItemSwiped(int position);

        void onItemMoved(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition);

    }

}
