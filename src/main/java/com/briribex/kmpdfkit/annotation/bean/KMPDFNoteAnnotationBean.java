/*
 * Note tool: only the note's text, type fixed to NOTE.
 */
package com.briribex.kmpdfkit.annotation.bean;

public class KMPDFNoteAnnotationBean extends KMPDFAnnotationBean {

    public KMPDFNoteAnnotationBean(String content) {
        super(content, AnnotationType.NOTE);
    }
}
