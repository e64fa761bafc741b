/*
 * Underline tool style: colour and alpha only, type fixed to UNDER_LINE, like the highlight and
 * strikeout beans.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFUnderlineAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public int lineAlpha;

    public KMPDFUnderlineAnnotationBean(String content, int lineColor, int lineAlpha) {
        super(content, AnnotationType.UNDER_LINE);
        this.lineColor = lineColor;
        this.lineAlpha = lineAlpha;
    }
}
