package com.briribex.kmpdfkit.pdfcommon;

import android.graphics.RectF;

/**
 * A word of page text: its characters in w and the union of their boxes, in page units.
 */
public class TextWord extends RectF {
    public String w;

    public TextWord() {
        super();
        w = "";
    }

    public void Add(TextChar tc) {
        super.union(tc);
        w = w.concat(String.valueOf(tc.c));
    }
}
