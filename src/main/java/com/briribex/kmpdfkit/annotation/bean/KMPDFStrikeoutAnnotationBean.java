/*
 * Strikeout tool style: colour and alpha only, type fixed to STRIKE_OUT, like the highlight and
 * underline beans.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFStrikeoutAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public int lineAlpha;

    public KMPDFStrikeoutAnnotationBean(String content, int lineColor, int lineAlpha) {
        super(content, AnnotationType.STRIKE_OUT);
        this.lineColor = lineColor;
        this.lineAlpha = lineAlpha;
    }
}
