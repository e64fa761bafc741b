/*
 * Wraps the user's adapter so every row view is a MenuRow holding the content and a menu built
 * once from the SwipeMenuCreator. Touches go through trackSwipe, which notes the pressed row and,
 * once a drag is mostly sideways and past the touch slop, sets swiping; from then on handleSwipe
 * moves that row's offset with the finger and, on release, animates it open or closed. openRow
 * remembers the one row left open: a press elsewhere, a button tap the listener does not keep, or
 * a rebind closes it. Offsets translate content and menu together and are clamped in
 * MenuRow.setOffset.
 */
package com.briribex.pdfreader.widget.swipelistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide sideways to show a menu of buttons built by a SwipeMenuCreator.
 * With direction 1 (left) the row is dragged to the left and the menu sits on its right side;
 * with -1 it is the other way round. A tapped button is reported with the row position and the
 * button index; when the listener returns false the row closes again.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Also the sign of the open position: an open row sits at -direction × menu width.
     */
    private int direction = DIRECTION_LEFT;
    /**
     * Used for closing animations only; null leaves ValueAnimator's default.
     */
    private Interpolator closeInterpolator;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    private final int touchSlop;
    /**
     * X of the press, moved to the point where the swipe starts so the row does not jump by the
     * slop.
     */
    private float downX;
    private float downY;
    /**
     * Row offset when the swipe began, so dragging an open row continues from its open position.
     */
    private float startOffset;
    /**
     * Once true, onTouchEvent sends every event to handleSwipe until the finger lifts or the
     * gesture is cancelled.
     */
    private boolean swiping;
    /**
     * Row under the last press; null over empty space or over any child that is not a MenuRow.
     */
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        // Any negative value means right; everything else, 0 included, means left.
        this.direction = direction < 0 ? DIRECTION_RIGHT : DIRECTION_LEFT;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        this.closeInterpolator = interpolator;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping keeps the user's adapter as the data source while every row view becomes a
        // MenuRow.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the stream here steals the gesture from a row child that had the press; that
        // child then gets ACTION_CANCEL and the rest of the events come to onTouchEvent.
        if (trackSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swiping) {
            return handleSwipe(ev);
        }
        // A press that no child took reaches here instead of through interception, so a swipe can
        // start here too; ACTION_DOWN may pass trackSwipe twice, which only stores the same values
        // again.
        if (trackSwipe(ev)) {
            // The list itself had the press; cancel it so no row click or scroll follows.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Returns true when a sideways drag starts on a row that has a menu.
     */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchRow = rowAt((int) ev.getX(), (int) ev.getY());
                // A press on another row or on empty space closes the open one.
                if (openRow != null && openRow != touchRow) {
                    openRow.smoothTo(0, closeInterpolator);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Rows without menu items never swipe, since their menuWidth is 0.
                if (!swiping && touchRow != null && touchRow.menuWidth() > 0) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Example: with a slop of 16 px, 20 right and 5 down starts a swipe; 20 right
                    // and 25 down leaves the gesture to the list's scrolling.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        if (touchRow.animator != null) {
                            // Stops a running open or close animation so it does not fight the
                            // finger.
                            touchRow.animator.cancel();
                        }
                        startOffset = touchRow.offset;
                        downX = ev.getX();
                        if (getParent() != null) {
                            // Keeps ancestors from taking the gesture once the row is sliding.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: startOffset -300 (open, direction 1) and a move 100 to the right give
                // -200; setOffset clamps anything beyond the menu.
                touchRow.setOffset(startOffset + ev.getX() - downX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // More than half the menu showing opens it fully; otherwise the row springs back.
                if (Math.abs(touchRow.offset) > touchRow.menuWidth() / 2f) {
                    // Example: menu 300 wide, offset -160: 160 > 150, so the row opens at -300
                    // with the default interpolator; at -140 it closes with closeInterpolator.
                    touchRow.smoothTo(-direction * touchRow.menuWidth(), null);
                    openRow = touchRow;
                } else {
                    touchRow.smoothTo(0, closeInterpolator);
                    if (openRow == touchRow) {
                        openRow = null;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // ListView children cover only the visible positions, so the child index is the position
        // minus the first visible one.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void onMenuButtonClick(MenuRow row, int index) {
        boolean keepOpen = false;
        if (menuItemClickListener != null) {
            // Returning true keeps the row open; with no listener the row always closes.
            keepOpen = menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            row.smoothTo(0, closeInterpolator);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /**
     * One list row: the adapter's content view with the menu buttons laid out just beyond its
     * edge. Both move together by the current offset.
     */
    private class MenuRow extends ViewGroup {
        private View content;
        private LinearLayout menuView;
        private SwipeMenu menu;
        /**
         * Adapter position of the last bind, passed to the click listener.
         */
        private int position;
        /**
         * Current translation of content and menu, kept inside the range setOffset allows.
         */
        private float offset;
        private ValueAnimator animator;

        MenuRow(Context context, View content) {
            super(context);
            setContent(content);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(content, 0);
        }

        void buildMenu() {
            // The menu is built once per row view and kept when the row is reused for other
            // positions; with no creator yet the row stays without a menu and is tried again on
            // its next bind.
            if (menuView != null || menuCreator == null) {
                return;
            }
            menu = new SwipeMenu(getContext());
            menuCreator.create(menu);
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setImageDrawable(item.getIcon());
                button.setBackgroundDrawable(item.getBackground());
                final int index = i;
                // Inside the lambda, this is the MenuRow, and index is a per-button copy of i.
                button.setOnClickListener(v -> onMenuButtonClick(this, index));
                // Each button gets its item's width and the row's full height.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        int menuWidth() {
            if (menu == null) {
                return 0;
            }
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void setOffset(float value) {
            int max = menuWidth();
            // Only the side the menu is on can be revealed, and no further than its width.
            if (direction == DIRECTION_LEFT) {
                // Example for direction 1 and a 300-wide menu: -400 becomes -300 and 20 becomes 0.
                value = Math.max(-max, Math.min(0, value));
            } else {
                value = Math.min(max, Math.max(0, value));
            }
            offset = value;
            content.setTranslationX(value);
            if (menuView != null) {
                menuView.setTranslationX(value);
            }
        }

        void smoothTo(float target, Interpolator interpolator) {
            if (animator != null) {
                animator.cancel();
            }
            // Starts from the current offset, so an interrupted animation continues without a
            // jump; every frame goes through setOffset and its clamp.
            animator = ValueAnimator.ofFloat(offset, target);
            animator.setDuration(250);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
            animator.start();
        }

        void reset() {
            if (animator != null) {
                animator.cancel();
            }
            // Closes at once, without animation.
            setOffset(0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // A positive layout height is used exactly; otherwise the content is measured
            // unbounded and picks its own height.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = content.getMeasuredHeight();
            if (menuView != null) {
                // The menu takes the summed item widths and the content's height, so the buttons
                // match the row.
                menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            if (menuView != null) {
                if (direction == DIRECTION_LEFT) {
                    // The menu lies just outside the row's bounds, on the right for direction 1
                    // and on the left for -1; the shared translation slides it in as the content
                    // slides out.
                    menuView.layout(width, 0, width + menuWidth(), height);
                } else {
                    menuView.layout(-menuWidth(), 0, 0, height);
                }
            }
        }
    }

    /**
     * Hands every call to the user's adapter and wraps each returned view in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                // The old content is offered as the convert view so the user's adapter can refill
                // it; a different view returned replaces it.
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
            } else {
                row = new MenuRow(getContext(), adapter.getView(position, null, parent));
            }
            row.buildMenu();
            row.position = position;
            // A rebound row always starts closed.
            row.reset();
            // The row now shows another position, so it is no longer the open one.
            if (row == openRow) {
                openRow = null;
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the user's adapter, so its notifyDataSetChanged reaches the
            // list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types come from the user's adapter, so ListView hands a reused MenuRow back
            // only for positions of the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
