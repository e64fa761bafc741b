/*
 * Shows an OptionMenuView in a non-focusable PopupWindow. The menu resource is inflated into the
 * supplied Menu, and only visible items become entries. A click is passed to the outer listener,
 * and the popup dismisses itself when that listener returns true. show measures the content
 * without limits and places it around the anchor in window coordinates. If the popup is already
 * showing, it is moved instead of shown again.
 */
package com.briribex.kmpdfkit.contextmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup showing the visible items of a menu resource, placed above (or else below) an anchor view.
 */
public class PopupMenuView extends PopupWindow {

    private final OptionMenuView optionMenuView;
    private OptionMenuView.OnOptionMenuClickListener onMenuClickListener;

    public PopupMenuView(Context context, int menuRes, Menu menu) {
        super(context);
        optionMenuView = new OptionMenuView(context);
        // Inflation appends to the given Menu, so items already in it are kept alongside the new
        // ones.
        if (menuRes > 0 && menu != null) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        List<OptionMenu> options = new ArrayList<OptionMenu>();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Hidden items are dropped, so the positions passed to the listener count only
                // visible items, not Menu indices.
                if (item.isVisible()) {
                    options.add(new OptionMenu(item));
                }
            }
        }
        optionMenuView.setOptionMenus(options);
        optionMenuView.setOnOptionMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // With no listener the result is false and the popup stays open.
                boolean close = onMenuClickListener != null && onMenuClickListener.onOptionMenuClick(position, menu);
                if (close) {
                    dismiss();
                }
                return close;
            }
        });
        setContentView(optionMenuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, so only OptionMenuView's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
        // Not focusable, so the window below keeps focus and key input while the menu shows.
        setFocusable(false);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    public void setOrientation(int orientation) {
        optionMenuView.setOrientation(orientation);
    }

    /**
     * Shows the menu centred above the anchor, or below it when there is no room above.
     */
    public void show(View anchor) {
        // Without a window token the anchor is not attached, so the call returns and nothing is
        // shown.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // Unspecified specs give the content's natural size, needed to centre it before it is
        // placed.
        optionMenuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int menuWidth = optionMenuView.getMeasuredWidth();
        int menuHeight = optionMenuView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // For example, an anchor at (100, 300) that is 80×40 and a 120×50 menu give x = 100 + 40 −
        // 60 = 80 and y = 250. An anchor at y 20 would give −30, so the menu goes below at y = 60.
        int x = location[0] + anchor.getWidth() / 2 - menuWidth / 2;
        int y = location[1] - menuHeight;
        if (y < 0) {
            y = location[1] + anchor.getHeight();
        }
        // x is clamped at 0 when centring would push the menu past the window's left edge.
        if (x < 0) {
            x = 0;
        }
        if (isShowing()) {
            // A width and height of −1 tell PopupWindow.update to keep the current size and change
            // only the position.
            update(x, y, -1, -1);
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }
}
