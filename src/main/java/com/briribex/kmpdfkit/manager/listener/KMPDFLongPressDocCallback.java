package com.briribex.kmpdfkit.manager.listener;

/**
 * Long press on a page: on a blank area or on text.
 */
public interface KMPDFLongPressDocCallback {

    void onKMLongPressDocBlankArea();

    void onKMLongPressDocContentArea();
}
