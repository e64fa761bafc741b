/*
 * Lays out one clickable child per OptionMenu, rebuilding every child whenever setOptionMenus
 * runs. Clicks reach a single listener together with the entry's position and the entry itself.
 * Each child is inflated from Config.contextMenuResId, and the first TextView found depth-first
 * gets the title. When inflation throws or the layout has no TextView, a padded white TextView
 * built in code is used instead.
 */
package com.briribex.kmpdfkit.contextmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A row (or column) of menu entries. Each entry is built from Config.contextMenuResId when that
 * layout holds a TextView, else from a plain TextView.
 */
public class OptionMenuView extends LinearLayout {

    public interface OnOptionMenuClickListener {
        /**
         * This view ignores the returned value; PopupMenuView reads it to decide whether to
         * dismiss.
         */
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    /**
     * getOptionMenus returns this live list. Changing it does not rebuild the children; only
     * setOptionMenus does.
     */
    private final List<OptionMenu> options = new ArrayList<OptionMenu>();
    private OnOptionMenuClickListener listener;

    public OptionMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xEE333333);
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public List<OptionMenu> getOptionMenus() {
        return options;
    }

    public void setOptionMenus(List<OptionMenu> menus) {
        // A null list clears every entry and child view.
        options.clear();
        if (menus != null) {
            options.addAll(menus);
        }
        removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            // Final copies, so each click listener captures its own position and entry rather than
            // the loop variable.
            final int position = i;
            final OptionMenu menu = options.get(i);
            View item = createItemView(menu);
            // A disabled view does not perform clicks, so a disabled entry never reaches the
            // listener.
            item.setEnabled(menu.isEnable());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionMenuClick(position, menu);
                    }
                }
            });
            addView(item);
        }
    }

    private View createItemView(OptionMenu menu) {
        View view = null;
        try {
            // Passing this as the parent with attachToRoot false gives the child LinearLayout
            // params without adding it yet; addView adds it later.
            view = LayoutInflater.from(getContext()).inflate(Config.contextMenuResId, this, false);
        } catch (RuntimeException e) {
            view = null;
        }
        TextView textView = view == null ? null : findTextView(view);
        if (textView == null) {
            textView = new TextView(getContext());
            int padH = (int) KMScreenUtil.dp2px(12f);
            int padV = (int) KMScreenUtil.dp2px(8f);
            textView.setPadding(padH, padV, padH, padV);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            view = textView;
        }
        // Only the text is set; anything else in the inflated layout stays as the layout defines
        // it.
        textView.setText(menu.getTitle());
        return view;
    }

    /**
     * Searches depth-first and returns the first match. Button and EditText are TextView
     * subclasses, so they match too.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findTextView(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
