/*
 * Drives text markup in three steps. startDrawMarkerup records the pen type in the shared
 * annotation config, switches the edit mode to MARKUP_CREATE and puts the reader view into
 * Selecting, so drags select text. stopDrawMarkerup, called with the same type, writes the
 * selection through the displayed page as a highlight, underline or strikeout annotation, then
 * restores Viewing mode and the NULL edit mode. Per-type colours and alphas also live in the
 * config, and deletion removes whichever markup the page has selected.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.view.View;

import com.briribex.kmpdfkit.annotation.Annotation;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.AnnotConfig;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;
import com.briribex.kmpdfkit.pdfcommon.KMPDFReaderView;

/**
 * 标注控制器: highlight (0), underline (1) and strikeout (2) of text marked by dragging over it.
 */
public class KMPDFMarkupController extends KMPDFAnnotController {

    public KMPDFMarkupController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    /**
     * Maps the public type code to the pen stored in the config; any code other than 0, 1 or 2
     * gives null, which callers treat as a rejected request.
     */
    private static AnnotConfig.MarkerPenType penType(int type) {
        switch (type) {
            case 0:
                return AnnotConfig.MarkerPenType.HIGH_LIGHT;
            case 1:
                return AnnotConfig.MarkerPenType.UNDER_LINE;
            case 2:
                return AnnotConfig.MarkerPenType.STRIK_EOUT;
            default:
                return null;
        }
    }

    /**
     * Maps the same codes to the annotation type; in this class it serves only as the validity
     * check in setMarkerupAttribute.
     */
    private static Annotation.Type annotType(int type) {
        switch (type) {
            case 0:
                return Annotation.Type.HIGHLIGHT;
            case 1:
                return Annotation.Type.UNDERLINE;
            case 2:
                return Annotation.Type.STRIKEOUT;
            default:
                return null;
        }
    }

    private KMPDFPageView displayedPage() {
        if (kmpdfFactory == null || kmpdfFactory.getReaderView() == null) {
            return null;
        }
        View view = kmpdfFactory.getReaderView().getDisplayedView();
        return view instanceof KMPDFPageView ? (KMPDFPageView) view : null;
    }

    /**
     * Starts marking text: dragging over the page selects the text to mark.
     *
     * @param type 0 highlight, 1 underline, 2 strikeout
     */
    public boolean startDrawMarkerup(int type) {
        AnnotConfig.MarkerPenType penType = penType(type);
        if (penType == null || !enableOperate(KMPDFFactory.ControllerType.MARKER_UP)) {
            return false;
        }
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null || kmpdfFactory.getReaderView() == null) {
            return false;
        }
        // The pen is set before the edit mode is requested; when kmpdfAnnotEditMode is null, the
        // mode step is skipped and Selecting is entered anyway.
        kmpdfFactory.annotConfig.markerPenType = penType;
        if (kmpdfFactory.kmpdfAnnotEditMode != null) {
            kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.MARKUP_CREATE);
            // The mode is read back because setting it may not take effect; in that case the call
            // fails before the reader view changes mode.
            if (kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode() != KMPDFAnnotEditMode.Mode.MARKUP_CREATE) {
                return false;
            }
        }
        ((KMPDFReaderView) kmpdfFactory.getReaderView()).setMode(KMPDFReaderView.Mode.Selecting);
        return true;
    }

    /**
     * Marks the text selected so far, when this type is the one being drawn, and leaves marking.
     *
     * @param type 0 highlight, 1 underline, 2 strikeout
     */
    public boolean stopDrawMarkerup(int type) {
        AnnotConfig.MarkerPenType penType = penType(type);
        if (penType == null || kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        // Stopping with a different type than the one being drawn does nothing and returns false;
        // for example, startDrawMarkerup(0) followed by stopDrawMarkerup(2) leaves highlighting
        // active.
        if (kmpdfFactory.annotConfig.markerPenType != penType) {
            return false;
        }
        // Must run before the pen is reset to NULL, because saveDrawMarkerup takes the annotation
        // type from the current pen; its result is ignored, so stop returns true even when nothing
        // was written.
        saveDrawMarkerup();
        kmpdfFactory.annotConfig.markerPenType = AnnotConfig.MarkerPenType.NULL;
        if (kmpdfFactory.getReaderView() != null) {
            ((KMPDFReaderView) kmpdfFactory.getReaderView()).setMode(KMPDFReaderView.Mode.Viewing);
        }
        // Only MARKUP_CREATE is cleared, so an edit mode that was switched to something else in
        // the meantime is left as it is.
        if (kmpdfFactory.kmpdfAnnotEditMode != null
                && kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode() == KMPDFAnnotEditMode.Mode.MARKUP_CREATE) {
            kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
        }
        return true;
    }

    /**
     * Writes the current selection into the document as the markup being drawn.
     */
    private boolean saveDrawMarkerup() {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        Annotation.Type type;
        // The stored pen, not a parameter, decides the type, so a pen of NULL or INK falls to the
        // default branch and nothing is written.
        switch (kmpdfFactory.annotConfig.markerPenType) {
            case HIGH_LIGHT:
                type = Annotation.Type.HIGHLIGHT;
                break;
            case UNDER_LINE:
                type = Annotation.Type.UNDERLINE;
                break;
            case STRIK_EOUT:
                type = Annotation.Type.STRIKEOUT;
                break;
            default:
                return false;
        }
        KMPDFPageView pageView = displayedPage();
        if (pageView == null || !enableOperate(KMPDFFactory.ControllerType.MARKER_UP)) {
            return false;
        }
        return pageView.markupSelection(type);
    }

    /**
     * Colour and alpha (0-255) of a markup type, for the markups made from now on.
     *
     * @param type 0 highlight, 1 underline, 2 strikeout
     */
    public boolean setMarkerupAttribute(int type, int color, int alpha) {
        if (annotType(type) == null || kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        AnnotConfig cfg = kmpdfFactory.annotConfig;
        // Each code writes its own colour/alpha pair and updates that type's paint; for example,
        // type 1 with alpha 128 changes only the underline fields. annotType has already rejected
        // other codes, so the switch needs no default.
        switch (type) {
            case 0:
                cfg.markerPenColor_hightlight = color;
                cfg.markerPenAlpha_hightlight = alpha;
                applyPaint(cfg.markerPenPaint_highlight, color, alpha);
                break;
            case 1:
                cfg.markerPenColor_underline = color;
                cfg.markerPenAlpha_underline = alpha;
                applyPaint(cfg.markerPenPaint_underline, color, alpha);
                break;
            case 2:
                cfg.markerPenColor_strikeout = color;
                cfg.markerPenAlpha_strikeout = alpha;
                applyPaint(cfg.markerPenPaint_strikeout, color, alpha);
                break;
        }
        return true;
    }

    /**
     * A paint that has not been created yet is skipped; the stored colour and alpha fields still
     * hold the new values.
     */
    private static void applyPaint(android.graphics.Paint paint, int color, int alpha) {
        if (paint != null) {
            paint.setColor(color);
            paint.setAlpha(alpha);
        }
    }

    /**
     * Removes the markup selected on the shown page from the document.
     */
    public boolean deleteMarkupAnnotView() {
        KMPDFPageView pageView = displayedPage();
        if (pageView == null || !enableOperate(KMPDFFactory.ControllerType.MARKER_UP)) {
            return false;
        }
        // kmpdfFactory is non-null here because displayedPage returned a page.
        boolean deleted = pageView.deleteSelectedAnnotation();
        // Deleting ends a MARKUP_MODIFY session; other edit modes are left untouched.
        if (kmpdfFactory.kmpdfAnnotEditMode != null
                && kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode() == KMPDFAnnotEditMode.Mode.MARKUP_MODIFY) {
            kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
        }
        return deleted;
    }

    /**
     * Menu shown for a selected markup.
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        kmpdfFactory.annotConfig.deleteMarkupKMPDFMenuItem = kmpdfMenuItem;
        return true;
    }
}
