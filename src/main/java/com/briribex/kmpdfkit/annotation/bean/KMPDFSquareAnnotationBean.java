/*
 * Style of the rectangle tool: outline colour, width and alpha plus fill colour and fill alpha,
 * with the type fixed to SQUARE; it has the same fields as the circle bean.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFSquareAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public float lineWidth;
    public int lineAlpha;
    public int fillColor;
    public int fillAlpha;

    public KMPDFSquareAnnotationBean(String content, int lineColor, float lineWidth, int lineAlpha, int fillColor, int fillAlpha) {
        super(content, AnnotationType.SQUARE);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.lineAlpha = lineAlpha;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
    }
}
