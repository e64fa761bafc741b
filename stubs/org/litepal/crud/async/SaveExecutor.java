// Stand-in for the LitePal ORM (not served by Maven Central): handle of an async save.
package org.litepal.crud.async;

import org.litepal.crud.DataHandler;
import org.litepal.crud.callback.SaveCallback;

import java.util.concurrent.Callable;

/**
 * The save starts when the executor is made; listen() only attaches the callback, which then
 * receives the outcome on the main thread.
 */
public class SaveExecutor {
    private SaveCallback callback;
    private Boolean result;

    public SaveExecutor(final Callable<Boolean> task) {
        DataHandler.runAsync(() -> {
            boolean success;
            try {
                success = task.call();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            finish(success);
        });
    }

    private synchronized void finish(boolean success) {
        result = success;
        deliver();
    }

    public synchronized void listen(SaveCallback callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        if (callback != null && result != null) {
            final SaveCallback cb = callback;
            final boolean success = result;
            callback = null;
            DataHandler.postToMain(() -> cb.onFinish(success));
        }
    }
}
