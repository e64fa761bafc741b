package com.briribex.kmpdfkit.pdfcommon;

import android.graphics.RectF;

import com.briribex.kmpdfkit.annotation.link.LinkInfo;

/**
 * What the reader view asks of a page view. Coordinates are those of the reader view.
 */
public interface KMPDFView {
    int getPage();

    void blank(int page);

    void update();

    void updateHq(boolean update);

    void removeHq();

    void releaseResources();

    void releaseBitmaps();

    void setSearchBoxes(RectF[] searchBoxes);

    void setLinkHighlighting(boolean f);

    void deselectText();

    void selectText(float x0, float y0, float x1, float y1);

    void startDraw(float x, float y);

    void continueDraw(float x, float y);

    void cancelDraw();

    boolean saveDraw();

    /**
     * The link under the point, or null.
     */
    LinkInfo hitLink(float x, float y);
}
