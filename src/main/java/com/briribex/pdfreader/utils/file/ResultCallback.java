/*
 * Declares a single callback that delivers a list of results of type T.
 */
package com.briribex.pdfreader.utils.file;

import java.util.List;

public interface ResultCallback<T> {
   void onResultCallback(List<T> data);
}
