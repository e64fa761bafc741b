/*
 * Style of the arrow tool: line colour, width and alpha, with the type fixed to ARROW; the same
 * fields as the line and ink beans.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFArrowAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public float lineWidth;
    public int lineAlpha;

    public KMPDFArrowAnnotationBean(String content, int lineColor, float lineWidth, int lineAlpha) {
        super(content, AnnotationType.ARROW);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.lineAlpha = lineAlpha;
    }
}
