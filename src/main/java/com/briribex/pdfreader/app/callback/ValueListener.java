/*
 * Generic single-method callback that delivers one result of type T.
 */
package com.briribex.pdfreader.app.callback;

public interface ValueListener<T> {
    void onResult(T result);
}
