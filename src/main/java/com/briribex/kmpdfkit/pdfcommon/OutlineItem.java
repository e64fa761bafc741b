package com.briribex.kmpdfkit.pdfcommon;

/**
 * One entry of the document outline, flattened in reading order; level 0 is the top.
 * page is -1 when the entry has no page destination.
 */
public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
