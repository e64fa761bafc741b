// Stand-in for the LitePal ORM (not served by Maven Central): result of an async save.
package org.litepal.crud.callback;

public interface SaveCallback {
    /** Called on the main thread with whether the row was stored. */
    void onFinish(boolean success);
}
