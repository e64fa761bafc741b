/*
 * Base of the annotation tool attribute beans: each subclass fixes its AnnotationType in its
 * constructor and adds its own style fields, and a null content argument is stored as an empty
 * string.
 */
package com.briribex.kmpdfkit.annotation.bean;

/**
 * Attributes of an annotation tool, handed to KMPDFFactory.setAnnotationAttribute.
 */
public abstract class KMPDFAnnotationBean {

    public enum AnnotationType {
        NULL, HIGH_LIGHT, UNDER_LINE, STRIKE_OUT, INK, LINE, ARROW, SQUARE, CIRCLE,
        FREETEXT, SIGNATURE, STAMP, LINK, NOTE
    }

    public AnnotationType type;
    public String content;

    protected KMPDFAnnotationBean(String content, AnnotationType type) {
        this.content = content == null ? "" : content;
        this.type = type;
    }
}
