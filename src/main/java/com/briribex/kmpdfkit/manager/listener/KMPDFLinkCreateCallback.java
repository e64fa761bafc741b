package com.briribex.kmpdfkit.manager.listener;

import android.graphics.RectF;

/**
 * Told when the area of a new link has been chosen; the host asks for the destination and
 * answers with KMPDFLinkController.createLinkToPage or createLinkToUrl.
 */
public interface KMPDFLinkCreateCallback {

    /**
     * @param area the link's rectangle in page units
     */
    void onLinkCreate(int pageIndex, RectF area);
}
