// Stand-in for the LitePal ORM (not served by Maven Central): handle of an async update or delete.
package org.litepal.crud.async;

import org.litepal.crud.DataHandler;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.util.concurrent.Callable;

/**
 * The work starts when the executor is made; listen() only attaches the callback, which then
 * receives the row count on the main thread.
 */
public class UpdateOrDeleteExecutor {
    private UpdateOrDeleteCallback callback;
    private Integer result;

    public UpdateOrDeleteExecutor(final Callable<Integer> task) {
        DataHandler.runAsync(() -> {
            int rows;
            try {
                rows = task.call();
            } catch (Exception e) {
                e.printStackTrace();
                rows = 0;
            }
            finish(rows);
        });
    }

    private synchronized void finish(int rows) {
        result = rows;
        deliver();
    }

    public synchronized void listen(UpdateOrDeleteCallback callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        if (callback != null && result != null) {
            final UpdateOrDeleteCallback cb = callback;
            final int rows = result;
            callback = null;
            DataHandler.postToMain(() -> cb.onFinish(rows));
        }
    }
}
