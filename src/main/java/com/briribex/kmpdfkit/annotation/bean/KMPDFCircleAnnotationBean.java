/*
 * Style of the ellipse tool: outline colour, width and alpha plus fill colour and fill alpha, with
 * the type fixed to CIRCLE; it has the same fields as the square bean.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFCircleAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public float lineWidth;
    public int lineAlpha;
    public int fillColor;
    public int fillAlpha;

    public KMPDFCircleAnnotationBean(String content, int lineColor, float lineWidth, int lineAlpha, int fillColor, int fillAlpha) {
        super(content, AnnotationType.CIRCLE);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.lineAlpha = lineAlpha;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
    }
}
