/*
 * Style of the line tool: line colour, width and alpha, with the type fixed to LINE; the same
 * fields as the ink and arrow beans.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFLineAnnotationBean extends KMPDFAnnotationBean {

    public int lineColor;
    public float lineWidth;
    public int lineAlpha;

    public KMPDFLineAnnotationBean(String content, int lineColor, float lineWidth, int lineAlpha) {
        super(content, AnnotationType.LINE);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.lineAlpha = lineAlpha;
    }
}
