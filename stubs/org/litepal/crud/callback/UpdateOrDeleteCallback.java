// Stand-in for the LitePal ORM (not served by Maven Central): result of an async update or delete.
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {
    /** Called on the main thread with the number of rows changed. */
    void onFinish(int rowsAffected);
}
