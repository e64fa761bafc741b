/*
 * Carries out actions on the text selected in the page the reader view is showing: copying it, or
 * marking it up as highlight, underline or strikeout. Each action first finds the shown page
 * through displayedPage, then checks enableOperate for SELECT_TEXT, and then hands the work to
 * that page view. setAnnotMenuItem does nothing but store the menu in the shared annotConfig.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.view.View;

import com.briribex.kmpdfkit.annotation.Annotation;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;

/**
 * 文本选择控制器: what is done with the text chosen by a long press (copy, or mark it up).
 */
public class KMPDFSelectTextController extends KMPDFAnnotController {

    public KMPDFSelectTextController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    /**
     * Returns null when there is no factory or no reader view, or when the shown view is not a
     * KMPDFPageView, so callers handle all three cases with one check.
     */
    private KMPDFPageView displayedPage() {
        if (kmpdfFactory == null || kmpdfFactory.getReaderView() == null) {
            return null;
        }
        View view = kmpdfFactory.getReaderView().getDisplayedView();
        return view instanceof KMPDFPageView ? (KMPDFPageView) view : null;
    }

    /**
     * Menu shown over selected text.
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        kmpdfFactory.annotConfig.markupKMPDFMenuItem = kmpdfMenuItem;
        return true;
    }

    /**
     * Copies the selected text to the clipboard and ends the selection.
     */
    public boolean copySelectedText() {
        KMPDFPageView pageView = displayedPage();
        // Either a missing page or a refused operation returns false, and the selection is left
        // untouched.
        if (pageView == null || !enableOperate(KMPDFFactory.ControllerType.SELECT_TEXT)) {
            return false;
        }
        pageView.copySelectedText();
        return true;
    }

    public boolean highlightSelectedText() {
        return markup(Annotation.Type.HIGHLIGHT);
    }

    public boolean underlineSelectedText() {
        return markup(Annotation.Type.UNDERLINE);
    }

    public boolean strikeoutSelectedText() {
        return markup(Annotation.Type.STRIKEOUT);
    }

    /**
     * Shared by the three markup methods; each passes its own Annotation.Type straight through to
     * the page view.
     */
    private boolean markup(Annotation.Type type) {
        KMPDFPageView pageView = displayedPage();
        if (pageView == null || !enableOperate(KMPDFFactory.ControllerType.SELECT_TEXT)) {
            return false;
        }
        pageView.markupSelectedText(type);
        return true;
    }
}
