/*
 * Lists bookmarks in swipe-menu rows and reports taps to the rest of the app over the event bus
 * rather than through callbacks. setBookmarks replaces the whole list and refreshes the view.
 * bindHolder fills a row and wires three click handlers, each of which posts a MessageEvent
 * carrying the bookmark's page number under its own key.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.pdfcommon.Bookmark;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.utils.DateJsonFormatter;
import com.briribex.pdfreader.screen.kmreader.widget.SwipeMenuHolder;
import com.briribex.pdfreader.screen.kmreader.widget.SwipeMenuLayout;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListAdapter extends RecyclerView.Adapter {
    private List<Bookmark> bookmarks = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookmarkHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the bookmark of the most recently bound row; every bind overwrites it, so it is not
     * tied to any one row.
     */
    private Bookmark currentBookmark;

    /**
     * A null list leaves the adapter empty. The items are copied into the adapter's own list, so
     * later changes to the passed list are not seen.
     */
    public void setBookmarks(List<Bookmark> list) {
        bookmarks.clear();
        if (list != null)
            bookmarks.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns null when the index is at or past the end, for example index 3 on a three-item list.
     */
    public Bookmark getBookmark(int index) {
        if (bookmarks.size() > index)
            return bookmarks.get(index);
        return null;
    }

    @NonNull
    public BookmarkHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark_list, parent, false);
        return new BookmarkHolder(view);
    }

    public void bindHolder(@NonNull BookmarkHolder h, int position) {
        currentBookmark = getBookmark(position);
        // Swiping is turned off for every row, so a swipe here does not open the rename and delete
        // menu.
        h.swipeMenu.setSwipeEnable(false);
        h.titleText.setText(currentBookmark.title);
        // pageNum is zero-based, so pageNum 4 is shown as "5".
        h.pageText.setText(String.valueOf(currentBookmark.pageNum + 1));
        h.pageText.setTextColor(ViewerSettings.primaryRedColor);
        h.timeText.setText(DateJsonFormatter.formatDate(currentBookmark.createTime));
        // The listeners capture the position at bind time and call bookmarks.get(position) when
        // clicked, so they act on whatever bookmark sits at that index at click time.
        h.itemLayout.setOnClickListener(view -> onGotoPage(position, view));
        h.renameButton.setOnClickListener(view -> onRename(position, view));
        h.deleteButton.setOnClickListener(view -> onDelete(position, view));
    }

    private void onGotoPage(int position, View view) {
        // Posts the zero-based page number, not the displayed one, under the key
        // BookMark_goto_page.
        EventBusHelper.getInstance().post(new MessageEvent<>("BookMark_goto_page", bookmarks.get(position).pageNum));
    }


    private void onRename(int position, View view) {
        // Rename and delete also identify the bookmark by its page number rather than by the
        // object or its position.
        EventBusHelper.getInstance().post(new MessageEvent<>("BookMark_rename", bookmarks.get(position).pageNum));
    }

    private void onDelete(int position, View view) {
        EventBusHelper.getInstance().post(new MessageEvent<>("BookMark_delete", bookmarks.get(position).pageNum));
    }


    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    static class BookmarkHolder extends SwipeMenuHolder {
        private TextView pageText;
        private TextView titleText;
        private TextView timeText;
        private ImageButton renameButton;
        private ImageButton deleteButton;
        private RelativeLayout itemLayout;
        private SwipeMenuLayout swipeMenu;

        public BookmarkHolder(View itemView) {
            super(itemView);
            pageText = (TextView) itemView.findViewById(R.id.id_bookmark_swipe_item_page);
            titleText = (TextView) itemView.findViewById(R.id.id_bookmark_swipe_item_title);
            timeText = (TextView) itemView.findViewById(R.id.id_bookmark_swipe_item_time);
            renameButton = (ImageButton) itemView.findViewById(R.id.id_bookmark_swipe_menu_rename);
            deleteButton = (ImageButton) itemView.findViewById(R.id.id_bookmark_swipe_menu_delete);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.id_item_bookmark_swipe);
            swipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.id_item_bookmark_swipeMenu);
        }
    }
}
