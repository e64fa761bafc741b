/*
 * Shows and hides the soft keyboard through InputMethodManager, fetched from the application
 * context on each call. Showing works on the activity's focused view or on a given view after a
 * delay. Hiding uses a view's window token.
 */
package com.briribex.pdfreader.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.briribex.pdfreader.screen.kmreader.utils.DelayedRunner;

public class KeyboardUtils {

    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View built from the activity is used, and it is attached to
        // no window.
        if(view == null){
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 显示软键盘
     */
    public static void showKeyboardDelayed(final View view) {
        // Runs after 300 ms through DelayedRunner, which is given this view. The view is made
        // focusable in touch mode and focused first, so it holds focus when showSoftInput is
        // called.
        DelayedRunner.getInstance().postDelayed(view, new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        }, 300L);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            // Focus is cleared before hiding, and flags 0 asks for no special hide behaviour.
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        View view = activity.getCurrentFocus();
        // The fallback View is a fresh one that is not in any window.
        if(view == null){
            view = new View(activity);
            view.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
