/*
 * Template for popup windows: the constructor asks the subclass for a content view, sets up a
 * wrap-content, transparent, non-focusable popup that closes on an outside touch, then runs
 * findViews, initData and bindListeners in that order. Every click sent to this listener goes to
 * onViewClicked. dismiss restores full opacity on the host Activity window. setFieldFocus shows or
 * hides the soft keyboard through the stored InputMethodManager.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

abstract public class BasePopupWindow extends PopupWindow
        implements View.OnClickListener {

    protected Context context;
    protected View contentView;
    private LayoutInflater inflater;
    private InputMethodManager inputMethodManager;

    @SuppressLint("WrongConstant")
    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = createContentView(inflater);
        // A null view skips all further setup: the three hooks never run and inputMethodManager
        // stays null, so setFieldFocus must not be used then.
        if (contentView == null)
            return;
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each call sets the whole soft input mode, so this value replaces the one set just above.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setFocusable(false);
        this.setOutsideTouchable(true);
        // Touches inside the popup return false and go on to the views. Only ACTION_OUTSIDE is
        // consumed.
        this.setTouchInterceptor((v, event) -> onTouchOutside(v, event));

        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // These run inside the base constructor, before any subclass constructor body, so fields a
        // subclass assigns after super() are still unset here.
        findViews();
        initData();
        bindListeners();
    }

    /**
     * Dismisses and consumes the event only for a touch outside the popup. Every other event
     * returns false so normal dispatch continues.
     */
    private boolean onTouchOutside(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.dismiss();
            return true;
        }
        return false;
    }

    protected abstract View createContentView(LayoutInflater layoutInflater);

    protected abstract void findViews();

    protected abstract void initData();

    protected abstract void bindListeners();

    @Override
    public void onClick(View v) {
        onViewClicked(v);
    }

    protected abstract void onViewClicked(View v);

    @Override
    public void dismiss() {
        // The cast requires the popup to be built with an Activity context. Alpha 1 also clears
        // the dim flag in setWindowAlpha.
        setWindowAlpha((Activity) this.context, 1f);
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Exactly 1 clears FLAG_DIM_BEHIND. Any other value, e.g. 0.5f, adds it. The attributes are
     * written back last so the alpha and the flag take effect together.
     */
    public void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;

        if (lp.alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * With focus true the view takes focus and toggleSoftInput flips the keyboard, so a keyboard
     * that is already up is hidden. With false the focus is cleared and the keyboard is hidden for
     * the view's window.
     */
    protected void setFieldFocus(View v, boolean focus) {
        if (focus) {
            v.requestFocus();
            this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            v.clearFocus();
            this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
