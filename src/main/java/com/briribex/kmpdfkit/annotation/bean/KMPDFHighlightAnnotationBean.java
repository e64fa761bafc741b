/*
 * Highlight tool style: colour and alpha only, type fixed to HIGH_LIGHT, like the underline and
 * strikeout beans.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFHighlightAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public int lineAlpha;

    public KMPDFHighlightAnnotationBean(String content, int lineColor, int lineAlpha) {
        super(content, AnnotationType.HIGH_LIGHT);
        this.lineColor = lineColor;
        this.lineAlpha = lineAlpha;
    }
}
