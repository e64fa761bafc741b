package com.briribex.kmpdfkit.textselector.listener;

/**
 * Touches on the text selection view, reported to its page.
 */
public interface TextSelectTouchCallback {

    void selectTouchDown();

    void selectTouchMove();

    void selectTouchUp();

    /**
     * Screen position of the selection view, reported on each draw.
     */
    void setScreenSize(float width, float height);
}
