/*
 * Keeps the Callback passed to ItemTouchHelper and exposes it through getCallback, so subclasses
 * can reach and configure it after construction.
 */
package com.briribex.pdfreader.screen.kmreader.view.touch;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 對{@link ItemTouchHelper}中{@link ItemTouchHelper.Callback}進行洩漏
 * 後期實例化操作監聽接口
 */
public class CallbackItemTouchHelper extends ItemTouchHelper {

    private Callback callback;

    public CallbackItemTouchHelper(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

}
