/*
 * Callback for a click at a grid position, with a showCamera flag.
 */
package com.briribex.pdfreader.screen.person.takePhoto.c;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position, boolean showCamera);
}
