/*
 * Wraps a PdfSplitInfo as one multi-type list item. PdfSplitListMuliHolder reads it through
 * getPdfSplitInfo to show the split file's name and modification time.
 */
package com.briribex.pdfreader.screen.home.view.multitype;

import com.briribex.pdfreader.model.PdfSplitInfo;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

public class SplitListType extends MultiType {
    private PdfSplitInfo pdfSplitInfo;
    public SplitListType(PdfSplitInfo pdfSplitInfo) {
        this.pdfSplitInfo = pdfSplitInfo;
    }

    public PdfSplitInfo getPdfSplitInfo() {
        return pdfSplitInfo;
    }

    public void setPdfSplitInfo(PdfSplitInfo pdfSplitInfo) {
        this.pdfSplitInfo = pdfSplitInfo;
    }
}
