/*
 * Handles the menu and the paste action for a long press on an empty spot of the displayed page.
 * The host registers the menu through setAnnotMenuItem, which stores it in the shared annotation
 * config. longPress_Paste then takes text from the config's free-text paste slot, falling back to
 * the system clipboard. It closes the long-press menu and drops a new free text holding that text
 * at the point stored for the long press.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;
import com.briribex.kmpdfkit.rsa.PermissionConfig;

/**
 * 长按控制器: the menu of a long press on a blank part of a page, and pasting there.
 */
public class KMPDFLongPressCreateAnnotController extends KMPDFAnnotController {

    public KMPDFLongPressCreateAnnotController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    /**
     * Returns null when there is no factory, no reader view, or the displayed view is not a
     * KMPDFPageView, so callers need only one null check.
     */
    private KMPDFPageView displayedPage() {
        if (kmpdfFactory == null || kmpdfFactory.getReaderView() == null) {
            return null;
        }
        View view = kmpdfFactory.getReaderView().getDisplayedView();
        return view instanceof KMPDFPageView ? (KMPDFPageView) view : null;
    }

    /**
     * Menu shown on a long press on a blank area.
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        kmpdfFactory.annotConfig.longPressBlankKMPDFMenuItem = kmpdfMenuItem;
        return true;
    }

    /**
     * Pastes the copied free text (or else the clipboard's text) as a new free text where the
     * page was long pressed.
     */
    public boolean longPress_Paste() {
        // Without the free-text permission nothing happens, and the long-press menu is left open.
        if (!PermissionConfig.allowsAddFreeText) {
            return false;
        }
        KMPDFPageView pageView = displayedPage();
        // kmpdfFactory is known to be non-null here because displayedPage returned a page.
        if (pageView == null || kmpdfFactory.annotConfig == null || !enableOperate(KMPDFFactory.ControllerType.LONGCLICK)) {
            return false;
        }
        String text = kmpdfFactory.annotConfig.freetext_paste;
        if (text == null || text.length() == 0) {
            text = clipboardText();
        }
        // The menu is closed before the empty-text check, so a paste with nothing to paste still
        // dismisses it.
        pageView.closeLongClickBlank();
        if (text == null || text.length() == 0) {
            return false;
        }
        PointF point = pageView.getLongClickBlankPoint();
        pageView.createFreeText(point.x, point.y);
        // createFreeText is expected to set freeTextView; if it stays null, the paste reports
        // failure.
        if (pageView.freeTextView == null) {
            return false;
        }
        pageView.freeTextView.setText(text);
        pageView.freeTextView.requestLayout();
        return true;
    }

    /**
     * Only the first clip item is used, coerced to text, so a URI or intent item yields its text
     * form; the result is null when there is no clip or the clip is empty.
     */
    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }
}
