package com.briribex.kmpdfkit.annotation.bean;

import com.briribex.kmpdfkit.manager.controller.KMPDFSignatureController;

/**
 * A signature image (a file) to be placed on a page; the listener hears whether the image loaded.
 */
public class KMPDFSignatureAnnotationBean extends KMPDFAnnotationBean {

    public String imagePath;
    public KMPDFSignatureController.OnSignImageCreateListener onSignImageCreateListener;

    public KMPDFSignatureAnnotationBean(String content, String imagePath,
                                        KMPDFSignatureController.OnSignImageCreateListener onSignImageCreateListener) {
        super(content, AnnotationType.SIGNATURE);
        this.imagePath = imagePath == null ? "" : imagePath;
        this.onSignImageCreateListener = onSignImageCreateListener;
    }
}
