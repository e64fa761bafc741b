/*
 * Shows the saved bookmarks of one book in a bottom-left dialog and lets the user open or
 * swipe-delete them. The constructor loads the list through TxtBookMarkDao, and initView builds
 * either the list or an empty warning from it, then shows the dialog. BookmarkAdapter reads the
 * shared bookmarks field on every call, so when onMenuItemClick deletes a row and reloads that
 * field, a data-changed notice is enough to refresh the list. Row taps and dismissal go to the
 * BookmarkListener; with a null listener both are ignored.
 */
package com.briribex.pdfreader.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.dao.TxtBookMarkDao;
import com.briribex.pdfreader.screen.main.model.TxtBookMarkInfo;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.widget.swipelistview.SwipeMenu;
import com.briribex.pdfreader.widget.swipelistview.SwipeMenuAdapter;
import com.briribex.pdfreader.widget.swipelistview.SwipeMenuCreator;
import com.briribex.pdfreader.widget.swipelistview.SwipeMenuItem;
import com.briribex.pdfreader.widget.swipelistview.SwipeMenuListView;

import java.util.List;

public class BookmarkDialog {
    SwipeMenuListView bookmarkList;
    TextView emptyWarnView;
    LinearLayout bookmarkLayout;
    private Context context;
    BookmarkAdapter bookmarkAdapter;
    private AlertDialog alertDialog = null;
    private BookmarkListener listener = null;
    String bookPath;
    String bookName;
    List<TxtBookMarkInfo> bookmarks = null;

    public BookmarkDialog(Context context, String bookName, String bookPath, BookmarkListener listener){
        this.context = context;
        this.bookName = bookName;
        this.bookPath = bookPath;
        this.listener = listener;
        // Loaded before initView, which uses this list to choose between the swipe list and the
        // empty warning; a null list counts as empty.
        this.bookmarks = TxtBookMarkDao.findBookmarks(bookName,bookPath);
        initView();
    }

    private void initView(){
        if (context == null)
            return;
        View bookmarkView = LayoutInflater.from(context).inflate(R.layout.dialog_txt_bookmark, null);

        emptyWarnView = (TextView) bookmarkView.findViewById(R.id.txt_empty_warn);
        bookmarkLayout = (LinearLayout) bookmarkView.findViewById(R.id.txt_bookmark_layout);
        // Only this branch creates the adapter and the swipe menu; in the empty branch
        // bookmarkList and bookmarkAdapter stay null.
        if (bookmarks != null && bookmarks.size() > 0) {
            emptyWarnView.setVisibility(View.GONE);
            bookmarkLayout.setVisibility(View.VISIBLE);
            bookmarkList = (SwipeMenuListView) bookmarkView.findViewById(R.id.txt_bookmark_list);
            bookmarkList.setSwipeDirection(1);
            bookmarkList.setCloseInterpolator(new BounceInterpolator());
            bookmarkAdapter = new BookmarkAdapter();
            bookmarkList.setAdapter(bookmarkAdapter);
            initMenu();
        }else{
            emptyWarnView.setVisibility(View.VISIBLE);
            bookmarkLayout.setVisibility(View.GONE);
        }

        if (context != null) {
            alertDialog = new AlertDialog.Builder(context,R.style.dialogtrasparent).create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setOnDismissListener(di -> onDismiss(di));
            // The window is sized and given its content only after show(), so bookmarkView
            // replaces the content the AlertDialog sets up when first shown.
            alertDialog.show();

            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is three fifths of the shorter screen side, multiplied before the integer
            // division: on a 1080 by 1920 screen, 1080 * 3 / 5 = 648 px.
            lp.width = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) * 3 / 5;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            // Margins are fractions of the screen size, so the dialog sits about 5% in from the
            // bottom-left corner.
            lp.horizontalMargin = 0.05f;
            lp.verticalMargin = 0.05f;
            window.setAttributes(lp);
            alertDialog.getWindow().setContentView(bookmarkView);
        }
    }

    private void onDismiss(DialogInterface di) {
        if (listener != null) {
            // Any dismissal, including a cancel by back press or an outside touch, reports true.
            listener.onDismissed(true);
        }
    }

    public interface BookmarkListener{
        void onBookmarkClick(TxtBookMarkInfo bookMarkInfo);
        void onDismissed(boolean dismissOrNot);
    }

    /**
     * Gives every row one swipe item, a red delete button 90dp wide, which arrives as index 0 in
     * onMenuItemClick; it needs bookmarkList to be assigned first.
     */
    public void initMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(ScreenUtils.dp2px(context, 90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        bookmarkList.setMenuCreator(creator);

        bookmarkList.setOnMenuItemClickListener((position, menu, index) -> onMenuItemClick(position,menu,index));
    }

    /**
     * Backs the swipe list with the outer bookmarks field rather than a copy, so each call sees
     * the list most recently loaded.
     */
    class BookmarkAdapter extends SwipeMenuAdapter {

        @Override
        public Object getItem(int position) {
            return getBookmark(position);
        }

        @Override
        public int getCount() {
            return bookmarks.size();
        }

        public TxtBookMarkInfo getBookmark(int position) {
            return bookmarks.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookmarkViewHolder bookmarkViewHolder = null;
            // A new row is inflated and its holder stores itself as the view's tag; a recycled row
            // already carries that tag, so both cases read the holder back on the next line.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_list_app,
                        null);
                bookmarkViewHolder = new BookmarkViewHolder(
                        convertView);
            }
            bookmarkViewHolder = (BookmarkViewHolder) convertView.getTag();
            final TxtBookMarkInfo bookmarkInfo = getBookmark(position);
            bookmarkViewHolder.titleView.setText(bookmarkInfo.getCurrentStr());
            // The click listener is set again on each bind so a recycled row reports the bookmark
            // it now shows, not the one it showed before.
            convertView.setOnClickListener(v -> onItemClick(bookmarkInfo,v));
            return convertView;
        }

        private void onItemClick(TxtBookMarkInfo bookmarkInfo,View view) {
            if (listener != null) {
                listener.onBookmarkClick(bookmarkInfo);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class BookmarkViewHolder {
        TextView titleView;

        public BookmarkViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(this);
        }
    }

    private boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        TxtBookMarkInfo bookmark = bookmarks.get(position);
        switch (index) {
            case 0:
                TxtBookMarkDao.deleteBookmark(bookmark.getId());
                // The list is reloaded from storage instead of removing the row locally, and the
                // new list replaces the field that the adapter reads.
                bookmarks = TxtBookMarkDao.findBookmarks(bookName,bookPath);
                if (bookmarks != null && bookmarks.size() > 0) {
                    bookmarkAdapter.notifyDataSetChanged();
                }else{
                    // When the last bookmark is gone, the empty warning replaces the list inside
                    // the still-open dialog.
                    emptyWarnView.setVisibility(View.VISIBLE);
                    bookmarkLayout.setVisibility(View.GONE);
                }
                return false;
        }
        return false;
    }
}
