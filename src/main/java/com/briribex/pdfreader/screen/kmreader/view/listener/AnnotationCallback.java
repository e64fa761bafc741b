package com.briribex.pdfreader.screen.kmreader.view.listener;

/**
 * Marker for a host that hands itself to a reader popup. The popup casts it to the listener it
 * needs (PhotoPickListener, PenChangeListener).
 */
public interface AnnotationCallback {
}
