package com.briribex.pdfreader.screen.kmreader.model;

/**
 * One row of the annotation list: an annotation of a page, or (header true) the page's header
 * carrying the number of annotations in count.
 */
public class AnnotationItem {
    public int type;
    public String time;
    public int color;
    public float alpha;
    public String text;
    public int page;
    public int count;
    public boolean header;

    public AnnotationItem(int type, String time, int color, float alpha, String text, int page,
                          int count, boolean header) {
        this.type = type;
        this.time = time;
        this.color = color;
        this.alpha = alpha;
        this.text = text;
        this.page = page;
        this.count = count;
        this.header = header;
    }
}
