package com.briribex.pdfreader.screen.kmreader.view.listener;

/**
 * A host that can be handed to a popup menu built by PopupWindowUtil.
 */
public interface PopupMenuListener extends AnnotationCallback {
}
