/*
 * Wraps a PdfMergeInfo as a multi-type list item. The accessors are named getPdfSplitInfo and
 * setPdfSplitInfo, but they read and write the merge info field.
 */
package com.briribex.pdfreader.screen.home.view.multitype;

import com.briribex.pdfreader.model.PdfMergeInfo;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

public class MergeListType extends MultiType {
    private PdfMergeInfo pdfMergeInfo;
    public MergeListType(PdfMergeInfo pdfMergeInfo) {
        this.pdfMergeInfo = pdfMergeInfo;
    }

    public PdfMergeInfo getPdfSplitInfo() {
        return pdfMergeInfo;
    }

    public void setPdfSplitInfo(PdfMergeInfo pdfMergeInfo) {
        this.pdfMergeInfo = pdfMergeInfo;
    }
}
