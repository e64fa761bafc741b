/*
 * Handles press-back-twice. In BACK mode the first press calls onFirstPress and opens a 2.5 second
 * window, and a press inside that window calls onSecondPress. One instance is shared, keyed by the
 * caller's simple class name and mode, both kept in static fields. A delayed Handler message to
 * the same instance closes the window.
 */
package com.briribex.pdfreader.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public class BackPressedManager
{

    private static String sourceName = "";
    private static Mode mode = Mode.BACK;

    /**
     * Reuses the instance only when both the mode and the caller's simple name match the last
     * ones. Otherwise it builds a new one, dropping any open window. On reuse the backCallback
     * argument is ignored and the earlier callback stays. The check is repeated inside the lock so
     * two threads do not both replace the instance.
     */
    public static BackPressedManager getInstance(Class clazz, Mode mode, BackCallback backCallback)
    {
        if (instance == null ||!( mode == BackPressedManager.mode
                                && clazz.getSimpleName().equals(sourceName))) {
            synchronized (BackPressedManager.class) {
                if (instance == null ||
                        (instance != null && (! (mode == BackPressedManager.mode
                                && clazz.getSimpleName().equals(sourceName))))) {
                    instance = new BackPressedManager(clazz.getSimpleName(), mode, backCallback);
                }
            }
        }
        return instance;
    }

    private static BackPressedManager instance;
    private BackCallback backCallback;
    private ExitCallback exitCallback;
    private boolean backPending = false;

    /**
     * Writes the static key, so the next getInstance compares against this caller.
     */
    private BackPressedManager(String name, Mode m, BackCallback backCallback) {
        sourceName = name;
        this.backCallback = backCallback;
        mode = m;
        backPending = false;
    }

    /**
     * When reset is true, the shared instance is dropped after the press, so the next getInstance
     * starts fresh with no window open, even for the same caller. A pending delayed message then
     * only clears the old instance's flag.
     */
    public void onBackPressed(boolean reset) {
        if (mode == Mode.BACK) {
            if(backPending) {
                backCallback.onSecondPress();
            } else {
                backPending = true;
                handler.sendEmptyMessageDelayed(268435457, 2500);
                backCallback.onFirstPress();
            }
            if(reset) {
                instance = null;
            }
        } else {
            exitCallback.onExit();
            instance = null;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so
     * getInstance needs a thread that has one, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // the delayed message ends the window for a second back press
            if(msg.what == 268435457) {
                backPending = false;
            }
        }
    };


    public interface BackCallback {
        void onFirstPress();
        void onSecondPress();
    }

    public interface ExitCallback {
        void onExit();
    }

    public enum Mode {
        EXIT, BACK
    }

}
