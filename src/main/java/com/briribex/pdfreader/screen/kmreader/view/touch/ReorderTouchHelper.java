/*
 * Builds a ReorderCallback around the given listener, passes it to ItemTouchHelper and keeps a
 * typed reference from getCallback, so the three setters forward the long-press, hover and swipe
 * settings to that callback.
 */
package com.briribex.pdfreader.screen.kmreader.view.touch;

/**
 * 實例化對RecyclerView列表拖動排序功能的支持
 */
public class ReorderTouchHelper extends CallbackItemTouchHelper {

    private ReorderCallback callback;

    public ReorderTouchHelper(ReorderCallback.ReorderListener listener) {
        super(new ReorderCallback(listener));
        callback = (ReorderCallback) getCallback();
    }

    public void setLongPressDragEnabled(boolean enabled) {
        callback.setLongPressDragEnabled(enabled);
    }

    public void setHoverMode(boolean hoverMode) {
        callback.setHoverMode(hoverMode);
    }

    public void setSwipeEnabled(boolean enabled) {
        callback.setSwipeEnabled(enabled);
    }

}
