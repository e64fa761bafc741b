package com.briribex.pdfreader.screen.kmreader.view.listener;

/**
 * Host of the picture selector popup.
 */
public interface PhotoPickListener extends PopupMenuListener {

    /**
     * @param requestCode 4096 pick from the album, 4112 take a photo, -1 cancelled
     */
    void onPhotoSourceSelected(int requestCode);
}
