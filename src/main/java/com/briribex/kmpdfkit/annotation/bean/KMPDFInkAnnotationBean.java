/*
 * Style of the ink tool: line colour, width and alpha, with the type fixed to INK; the same fields
 * as the line and arrow beans.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFInkAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public float lineWidth;
    public int lineAlpha;

    public KMPDFInkAnnotationBean(String content, int lineColor, float lineWidth, int lineAlpha) {
        super(content, AnnotationType.INK);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.lineAlpha = lineAlpha;
    }
}
