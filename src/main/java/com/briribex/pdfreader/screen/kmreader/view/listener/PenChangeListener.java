package com.briribex.pdfreader.screen.kmreader.view.listener;

/**
 * Host of the marker pen popup, told after each colour, opacity, size or pen change.
 */
public interface PenChangeListener extends AnnotationCallback {

    void onPenChanged();
}
