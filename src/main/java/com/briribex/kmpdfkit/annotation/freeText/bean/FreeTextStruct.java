package com.briribex.kmpdfkit.annotation.freeText.bean;

import com.briribex.kmpdfkit.annotation.freeText.view.KMPDFFreeTextEditView;

/**
 * A free text being typed on a page, not yet saved into the document.
 */
public class FreeTextStruct {

    public KMPDFFreeTextEditView freeTextEditView;
    public int pageIndex = -1;

    public FreeTextStruct(KMPDFFreeTextEditView freeTextEditView, int pageIndex) {
        this.freeTextEditView = freeTextEditView;
        this.pageIndex = pageIndex;
    }
}
