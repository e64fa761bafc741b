package com.briribex.kmpdfkit.manager.listener;

import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;

/**
 * Told after an annotation has been written into the document.
 */
public interface KMPDFAddAnnotCallback {

    void onAddAnnot(KMPDFAnnotationBean.AnnotationType type, int pageIndex);
}
