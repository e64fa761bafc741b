package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.briribex.kmpdfkit.annotation.AnnotationAttr;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.Bookmark;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;
import com.briribex.kmpdfkit.pdfcommon.KMPDFView;
import com.briribex.kmpdfkit.pdfcommon.OutlineItem;
import com.briribex.kmpdfkit.pdfcommon.PDFInfo;
import com.briribex.kmpdfkit.pdfcommon.ReaderView;
import com.briribex.kmpdfkit.pdfcommon.TextWord;
import com.briribex.kmpdfkit.rsa.PermissionConfig;

/**
 * 文档控制器: pages, text, search, bookmarks, outline, properties and the display settings of
 * the open document.
 */
public class KMPDFDocumentController extends KMPDFAnnotController {

    public KMPDFDocumentController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    private boolean hasCore() {
        return kmpdfFactory != null && kmpdfFactory.core != null;
    }

    private ReaderView readerView() {
        return kmpdfFactory == null ? null : kmpdfFactory.getReaderView();
    }

    /**
     * Number of pages; 0 without a document.
     */
    public int getDocumentPageCount(boolean synchronize) {
        if (!hasCore()) {
            return 0;
        }
        return kmpdfFactory.core.onCountPageSynchronized(synchronize);
    }

    public int getCurrentPageNum() {
        ReaderView readerView = readerView();
        return readerView == null ? 0 : readerView.getDisplayedViewIndex();
    }

    /**
     * Shows the page (zero-based); false when there is no such page.
     */
    public boolean gotoPage(int page) {
        ReaderView readerView = readerView();
        if (readerView == null || page < 0 || page >= getDocumentPageCount(false)) {
            return false;
        }
        readerView.setDisplayedViewIndex(page);
        return true;
    }

    /**
     * The page's words grouped into lines, in page units.
     */
    public TextWord[][] textLines(int page) {
        if (!hasCore()) {
            return null;
        }
        return kmpdfFactory.core.textLines(page);
    }

    /**
     * Boxes (page units) of every occurrence of text on the page.
     */
    public RectF[] searchPage(int page, String text) {
        if (!hasCore() || text == null || text.length() == 0) {
            return null;
        }
        return kmpdfFactory.core.searchPage(page, text);
    }

    // ------------------------------------------------------------------ bookmarks

    public Bookmark[] getBookmarks() {
        if (!hasCore()) {
            return null;
        }
        Bookmark[] bookmarks = kmpdfFactory.core.getBookmark();
        if (kmpdfFactory.documentInfo != null) {
            kmpdfFactory.documentInfo.bookmarks = bookmarks;
        }
        return bookmarks;
    }

    public boolean addBookmark(String title, int page) {
        if (!hasCore()) {
            return false;
        }
        boolean result = kmpdfFactory.core.addBookmark(page, title);
        onBookmarksChanged();
        return result;
    }

    /**
     * Renames the bookmark of the page.
     */
    public boolean modifyBookmark(String title, int page) {
        if (!hasCore()) {
            return false;
        }
        boolean result = kmpdfFactory.core.modifyBookmark(page, title);
        onBookmarksChanged();
        return result;
    }

    /**
     * Removes the bookmark of the page.
     */
    public boolean deleteBookmarks(int page) {
        if (!hasCore()) {
            return false;
        }
        boolean result = kmpdfFactory.core.deleteBookmark(page);
        onBookmarksChanged();
        return result;
    }

    private void onBookmarksChanged() {
        getBookmarks();
        // the bookmark mark of the pages is laid out again
        ReaderView readerView = readerView();
        if (readerView != null) {
            readerView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                public void applyToView(View view) {
                    view.requestLayout();
                }
            });
        }
    }

    // ------------------------------------------------------------------ outline, info, annotations

    public boolean hasOutLine() {
        return hasCore() && kmpdfFactory.core.hasOutline();
    }

    public OutlineItem[] getOutline() {
        if (!hasCore()) {
            return null;
        }
        return kmpdfFactory.core.getOutline();
    }

    public PDFInfo getPDFInfo() {
        if (!hasCore()) {
            return null;
        }
        return kmpdfFactory.core.getPDFInfo();
    }

    /**
     * Type, time, colour, alpha and text of each annotation of the page.
     */
    public AnnotationAttr[] getAnnotationAttr(int page) {
        if (!hasCore()) {
            return null;
        }
        return kmpdfFactory.core.getAnnotationAttrs(page);
    }

    /**
     * True for a PDF document; other formats can only be viewed.
     */
    public boolean isPDF() {
        if (!hasCore()) {
            return false;
        }
        String format = kmpdfFactory.core.fileFormat();
        return format != null && format.toUpperCase().startsWith("PDF");
    }

    // ------------------------------------------------------------------ saving

    public boolean hasChanges() {
        return hasCore() && kmpdfFactory.core.hasChanges();
    }

    /**
     * Writes annotations still being edited and then the document to its file.
     */
    public boolean save() {
        if (!hasCore()) {
            return false;
        }
        saveModifingAnnot();
        return kmpdfFactory.core.save();
    }

    /**
     * Writes whatever annotation is being created or modified on the shown page into the document
     * and leaves the edit modes.
     */
    public void saveModifingAnnot() {
        if (kmpdfFactory == null || kmpdfFactory.getReaderView() == null) {
            return;
        }
        ((KMPDFInkController) kmpdfFactory.getController(KMPDFFactory.ControllerType.INK)).stopDrawInk();
        // these remember the page they placed their view on
        ((KMPDFShapeAnnotController) kmpdfFactory.getController(KMPDFFactory.ControllerType.SHAPE)).saveShapeAnnot();
        ((KMPDFStampController) kmpdfFactory.getController(KMPDFFactory.ControllerType.STAMP)).saveStampAnnot();
        ((KMPDFSignatureController) kmpdfFactory.getController(KMPDFFactory.ControllerType.SIGNATURE)).saveSignatureAnnot();
        ((KMPDFLinkController) kmpdfFactory.getController(KMPDFFactory.ControllerType.LINK)).saveLinkAnnot();
        ((KMPDFNoteAnnotController) kmpdfFactory.getController(KMPDFFactory.ControllerType.NOTE)).saveNoteAnnot();

        View view = kmpdfFactory.getReaderView().getDisplayedView();
        if (!(view instanceof KMPDFPageView)) {
            return;
        }
        KMPDFPageView pageView = (KMPDFPageView) view;
        if (PermissionConfig.allowsAddFreeText) {
            pageView.saveFreeText();
            pageView.saveModifyFreeText();
        }
        pageView.deselectAnnotation();
        pageView.dismissAllContextMenu();
    }

    // ------------------------------------------------------------------ display

    /**
     * Crop mode shows only the inked part of each page, and annotating is refused while it is on.
     * The pages take it on refresh.
     */
    public void setCropMode(boolean cropMode) {
        if (cropMode) {
            if (kmpdfFactory != null) {
                kmpdfFactory.setAnnotationEditMode(KMPDFAnnotationBean.AnnotationType.NULL);
            }
        }
        Config.cropMode = cropMode;
    }

    /**
     * Colour mode used to render the pages; the pages take it on refresh.
     */
    public void setReadMode(Config.ReadMode readMode) {
        if (readMode != null) {
            Config.READ_MODE = readMode;
        }
    }

    public void setPDFViewMode(Config.PDFViewMode mode) {
        ReaderView readerView = readerView();
        if (readerView != null) {
            readerView.setPDFViewMode(mode);
        }
    }

    /**
     * Sets the pages up again from the document, e.g. after crop, colour or view mode changed.
     */
    public void refresh(boolean reflow) {
        ReaderView readerView = readerView();
        if (readerView == null) {
            return;
        }
        // the page views go, and with them any annotation view still being placed
        saveModifingAnnot();
        readerView.refresh(reflow);
    }

    /**
     * Whether links are tinted and follow taps while an annotation mode is on.
     */
    public void setLinksEnabled(boolean enabled) {
        Config.enableDrawLink = enabled;
        ReaderView readerView = readerView();
        if (readerView != null) {
            readerView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                public void applyToView(View view) {
                    if (view instanceof KMPDFView) {
                        ((KMPDFView) view).setLinkHighlighting(Config.enableDrawLink);
                    }
                }
            });
        }
    }
}
