package com.briribex.pdfreader.screen.kmreader.view.listener;

/**
 * A reader popup that accepts its host. Popups override the one name they use; the other names
 * pass the host on to it, so a host may call any of them.
 */
public interface MarkerPenCallback {

    default MarkerPenCallback setAnnotationCallback(AnnotationCallback callback) {
        return setPopupHost(callback);
    }

    default MarkerPenCallback setPopupHost(AnnotationCallback callback) {
        return setCallback(callback);
    }

    default MarkerPenCallback setCallback(AnnotationCallback callback) {
        return null;
    }
}
