/*
 * Style of the free text tool: text colour, size and alpha, font name and bold and italic flags,
 * with the type fixed to FREETEXT; content holds the text, empty when null is passed.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFFreetextAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public int textSize;
    public int lineAlpha;
    public String font_name;
    public boolean bold;
    public boolean italic;

    public KMPDFFreetextAnnotationBean(String content, int lineColor, int textSize, int lineAlpha,
                                       String font_name, boolean bold, boolean italic) {
        super(content, AnnotationType.FREETEXT);
        this.lineColor = lineColor;
        this.textSize = textSize;
        this.lineAlpha = lineAlpha;
        this.font_name = font_name;
        this.bold = bold;
        this.italic = italic;
    }
}
