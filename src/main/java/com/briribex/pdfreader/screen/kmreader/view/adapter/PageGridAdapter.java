package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.kmreader.view.touch.ReorderCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grid of the document's pages for the page edit screen. Thumbnails come from the loader on a
 * background thread. In select mode (0x1020) each page shows a check mark; pages can be dragged
 * to a new place, which is reported to the move listener when the drag ends.
 */
public class PageGridAdapter extends RecyclerView.Adapter<PageGridAdapter.PageHolder>
        implements ReorderCallback.ReorderListener {

    private static final int SELECT_MODE = 0x1020;

    /**
     * Renders one page; called off the main thread.
     */
    public interface ThumbnailLoader {
        Bitmap loadThumbnail(int pageIndex);
    }

    public interface OnPageMovedListener {
        void onPageMoved(int fromPosition, int toPosition);
    }

    /**
     * Selected pages, keyed by the page index they had when the adapter was made.
     */
    public final Map<String, Boolean> selectedItems = new HashMap<>();

    private final List<Integer> pages = new ArrayList<>();
    private final ThumbnailLoader loader;
    private final LruCache<Integer, Bitmap> thumbnails = new LruCache<Integer, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPageMovedListener moveListener;
    private int mode = 0x1010;
    /**
     * Counts resets, so a thumbnail rendered before a reset is not kept.
     */
    private volatile int generation;

    public PageGridAdapter(int pageCount, ThumbnailLoader loader) {
        this.loader = loader;
        for (int i = 0; i < pageCount; i++) {
            pages.add(i);
        }
    }

    public void setOnPageMovedListener(OnPageMovedListener listener) {
        this.moveListener = listener;
    }

    /**
     * A mode change drops the selection.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Selects or unselects the page at position; the caller notifies.
     */
    public void toggleSelection(int position) {
        if (position < 0 || position >= pages.size()) return;
        String key = String.valueOf(pages.get(position));
        if (selectedItems.containsKey(key)) {
            selectedItems.remove(key);
        } else {
            selectedItems.put(key, true);
        }
    }

    public void selectAll() {
        for (Integer page : pages) {
            selectedItems.put(String.valueOf(page), true);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Current grid positions of the selected pages, in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            if (selectedItems.containsKey(String.valueOf(pages.get(i)))) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Shows pageCount pages in document order again, e.g. after pages were rotated or deleted:
     * the selection and the thumbnails are dropped.
     */
    public void reset(int pageCount) {
        generation++;
        pages.clear();
        for (int i = 0; i < pageCount; i++) {
            pages.add(i);
        }
        selectedItems.clear();
        thumbnails.evictAll();
        notifyDataSetChanged();
    }

    /**
     * Stops thumbnail loading and frees the cached thumbnails.
     */
    public void release() {
        executor.shutdownNow();
        thumbnails.evictAll();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_grid, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        int page = pages.get(position);
        holder.page = page;
        holder.number.setText(String.valueOf(position + 1));
        boolean selected = selectedItems.containsKey(String.valueOf(page));
        holder.check.setVisibility(mode == SELECT_MODE ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected);
        holder.itemView.setSelected(selected);

        Bitmap cached = thumbnails.get(page);
        holder.thumb.setImageBitmap(cached);
        if (cached == null && loader != null && !executor.isShutdown()) {
            int gen = generation;
            executor.execute(() -> loadThumbnail(holder, page, gen));
        }
    }

    private void loadThumbnail(PageHolder holder, int page, int gen) {
        Bitmap bitmap = loader.loadThumbnail(page);
        if (bitmap == null || gen != generation) return;
        thumbnails.put(page, bitmap);
        mainHandler.post(() -> {
            // The holder may show another page by now.
            if (holder.page == page && gen == generation) {
                holder.thumb.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public boolean onItemSwapped(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        int from = srcHolder.getAdapterPosition();
        int to = targetHolder.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false;
        pages.add(to, pages.remove(from));
        notifyItemMoved(from, to);
        return true;
    }

    /**
     * Hover mode is not used by the page grid: a drop onto another page changes nothing.
     */
    @Override
    public void onHoverDropped(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
    }

    /**
     * Pages are not removed by swiping; the swiped page is put back.
     */
    @Override
    public void onItemSwiped(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition) {
        if (fromPosition == toPosition || toPosition == RecyclerView.NO_POSITION) return;
        // The page numbers between the two places changed.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
        if (moveListener != null) {
            moveListener.onPageMoved(fromPosition, toPosition);
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView number;
        final CheckBox check;
        volatile int page = -1;

        PageHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.id_item_page_grid_thumb);
            number = itemView.findViewById(R.id.id_item_page_grid_number);
            check = itemView.findViewById(R.id.id_item_page_grid_check);
            check.setClickable(false);
        }
    }
}
