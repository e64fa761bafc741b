/*
 * Inflates one layout into a popup and dims the host activity while it shows. The Builder collects
 * the settings, and create or build passes it to the private constructor, which inflates the
 * layout, applies size and touch settings and calls the ViewListener once with the inflated view.
 * Each show method shows first and then applies the stored alpha to the activity window, and the
 * dismiss listener set in the constructor puts it back to 1.
 */
package com.briribex.pdfreader.widget.dialog.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup window made from a layout by a Builder (also reachable as PopupWindowBuilder, with its own
 * setter names). A background alpha below 1 dims the host activity while the popup is showing.
 */
public class CustomPopupWindow extends PopupWindow {

    /**
     * Called once from the constructor, after inflation and before any show, with the inflated
     * root and the layout id it came from, so the caller can find and wire its views.
     */
    public interface ViewListener {
        void onBindView(View view, int layoutResId);
    }

    private final Context context;
    private final float backgroundAlpha;

    private CustomPopupWindow(Builder builder) {
        // Inflated with no parent, so the root's own layout size attributes are ignored and the
        // window size comes from the Builder, WRAP_CONTENT in both directions unless set.
        super(LayoutInflater.from(builder.context).inflate(builder.layoutResId, null),
                builder.width, builder.height);
        this.context = builder.context;
        this.backgroundAlpha = builder.backgroundAlpha;
        // A background is needed for outside touches to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(builder.outsideTouchable);
        // One Builder flag drives both settings, so a popup that ignores outside touches is also
        // not focusable.
        setFocusable(builder.outsideTouchable);
        if (builder.viewListener != null) {
            builder.viewListener.onBindView(getContentView(), builder.layoutResId);
        }
        // Restores full opacity on each dismissal; calling setOnDismissListener on the popup later
        // replaces this listener, and the activity would then stay dimmed.
        setOnDismissListener(() -> setWindowAlpha(1f));
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowAlpha(backgroundAlpha);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        setWindowAlpha(backgroundAlpha);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(backgroundAlpha);
    }

    private void setWindowAlpha(float alpha) {
        // Tests the field, not the argument: a popup built with alpha 1 or more never touches the
        // window, neither to dim nor to restore, and a context that is not an Activity has no
        // window to change.
        if (!(context instanceof Activity) || backgroundAlpha >= 1f) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static class Builder {
        private final Context context;
        /**
         * Must be set before create, because the constructor inflates it at once; the default 0 is
         * not a layout id.
         */
        private int layoutResId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float backgroundAlpha = 1f;
        private boolean outsideTouchable = true;
        private ViewListener viewListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setLayout(int layoutResId) {
            return setView(layoutResId);
        }

        public Builder setLayoutId(int layoutResId) {
            return setView(layoutResId);
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setSize(int width, int height) {
            return setWidthAndHeight(width, height);
        }

        /**
         * Alpha of the host activity window while the popup shows, from 0 to 1 (1 keeps it as is).
         */
        public Builder setBackgroundAlpha(float alpha) {
            this.backgroundAlpha = alpha;
            return this;
        }

        public Builder setViewListener(ViewListener listener) {
            this.viewListener = listener;
            return this;
        }

        public Builder onBindView(ViewListener listener) {
            return setViewListener(listener);
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public CustomPopupWindow create() {
            return new CustomPopupWindow(this);
        }

        public CustomPopupWindow build() {
            return create();
        }
    }

    /**
     * Adds nothing to Builder; both names build the same popup.
     */
    public static class PopupWindowBuilder extends Builder {
        public PopupWindowBuilder(Context context) {
            super(context);
        }
    }
}
