package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.view.View;

import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.AnnotConfig;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;
import com.briribex.kmpdfkit.pdfcommon.KMPDFReaderView;

/**
 * 墨迹控制器: free-hand drawing on the shown page, written into the document as an ink annotation.
 */
public class KMPDFInkController extends KMPDFAnnotController {

    public KMPDFInkController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    private KMPDFPageView displayedPage() {
        if (kmpdfFactory == null || kmpdfFactory.getReaderView() == null) {
            return null;
        }
        View view = kmpdfFactory.getReaderView().getDisplayedView();
        return view instanceof KMPDFPageView ? (KMPDFPageView) view : null;
    }

    /**
     * From now on a finger draws on the page instead of moving it.
     */
    public boolean startDrawInk() {
        if (!enableOperate(KMPDFFactory.ControllerType.INK)) {
            return false;
        }
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null || kmpdfFactory.getReaderView() == null) {
            return false;
        }
        kmpdfFactory.annotConfig.markerPenType = AnnotConfig.MarkerPenType.INK;
        ((KMPDFReaderView) kmpdfFactory.getReaderView()).setMode(KMPDFReaderView.Mode.Drawing);
        return true;
    }

    /**
     * Writes what was drawn into the document and goes back to viewing.
     */
    public boolean stopDrawInk() {
        if (kmpdfFactory == null || kmpdfFactory.getReaderView() == null) {
            return false;
        }
        KMPDFReaderView readerView = (KMPDFReaderView) kmpdfFactory.getReaderView();
        if (readerView.getMode() != KMPDFReaderView.Mode.Drawing) {
            return false;
        }
        boolean saved = saveDrawInk();
        readerView.setMode(KMPDFReaderView.Mode.Viewing);
        if (kmpdfFactory.annotConfig != null && kmpdfFactory.annotConfig.markerPenType == AnnotConfig.MarkerPenType.INK) {
            kmpdfFactory.annotConfig.markerPenType = AnnotConfig.MarkerPenType.NULL;
        }
        return saved;
    }

    /**
     * Writes what was drawn so far into the document; drawing goes on.
     */
    private boolean saveDrawInk() {
        KMPDFPageView pageView = displayedPage();
        if (pageView == null) {
            return false;
        }
        return pageView.saveDraw();
    }

    /**
     * Pen of the following strokes: colour, alpha (0-255) and width in pixels.
     */
    public boolean setInkAttribute(int color, int alpha, float width) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        AnnotConfig cfg = kmpdfFactory.annotConfig;
        cfg.markerPenColor_ink = color;
        cfg.markerPenAlpha_ink = alpha;
        cfg.markerPenSize_ink = width;
        if (cfg.markerPenPaint_ink != null) {
            cfg.markerPenPaint_ink.setColor(color);
            cfg.markerPenPaint_ink.setAlpha(alpha);
            cfg.markerPenPaint_ink.setStrokeWidth(width);
        }
        KMPDFPageView pageView = displayedPage();
        if (pageView != null && pageView.mSearchView != null) {
            pageView.mSearchView.invalidate();
        }
        return true;
    }

    /**
     * Removes the ink annotation selected on the shown page from the document.
     */
    public boolean deleteInkAnnotView() {
        KMPDFPageView pageView = displayedPage();
        if (pageView == null || !enableOperate(KMPDFFactory.ControllerType.INK)) {
            return false;
        }
        boolean deleted = pageView.deleteSelectedAnnotation();
        if (kmpdfFactory.kmpdfAnnotEditMode != null
                && kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode() == KMPDFAnnotEditMode.Mode.MARKUP_MODIFY) {
            kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
        }
        return deleted;
    }

    /**
     * Menu shown for a selected ink annotation.
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        kmpdfFactory.annotConfig.inkKMPDFMenuItem = kmpdfMenuItem;
        return true;
    }
}
