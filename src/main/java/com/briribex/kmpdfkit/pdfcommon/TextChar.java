package com.briribex.kmpdfkit.pdfcommon;

import android.graphics.RectF;

/**
 * One character of page text with its box in page units.
 */
public class TextChar extends RectF {
    public char c;

    public TextChar(float left, float top, float right, float bottom, char c) {
        super(left, top, right, bottom);
        this.c = c;
    }
}
