/*
 * Callback for a check change, given position, item, check state and selected count, returning a
 * boolean.
 */
package com.briribex.pdfreader.screen.person.takePhoto.c;

import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoItem;

public interface ItemCheckListener {
    boolean OnItemCheck(int position, PhotoItem item, boolean isCheck, int selectedItemCount);
}
