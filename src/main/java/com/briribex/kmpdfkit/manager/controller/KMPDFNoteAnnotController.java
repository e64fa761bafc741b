package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.note.view.KMPDFNoteAnnotView;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFCore;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;

/**
 * 附注控制器: a note icon is placed on the shown page and moved there; its text comes from
 * setNoteAttribute (the host is asked for it through KMPDFOperateNoteCallback), and the note is
 * written into the document when saved.
 */
public class KMPDFNoteAnnotController extends KMPDFAnnotController {

    private static final int NOTE_COLOR = 0xFFFFD54F;

    private String noteContent = "";
    private KMPDFPageView notePage;

    public KMPDFNoteAnnotController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    /**
     * Text of the notes placed from now on, and of the note being placed.
     */
    public boolean setNoteAttribute(String content) {
        noteContent = content == null ? "" : content;
        KMPDFPageView page = notePage;
        if (page != null && page.kmPDFNoteAnnotView != null) {
            page.kmPDFNoteAnnotView.setContent(noteContent);
        }
        return true;
    }

    /**
     * Places a note icon on the shown page; a note placed before is saved first.
     */
    public boolean startDrawNote() {
        if (!enableOperate(KMPDFFactory.ControllerType.NOTE)) {
            return false;
        }
        KMPDFPageView page = AnnotViewHelper.displayedPage(kmpdfFactory);
        if (page == null) {
            return false;
        }
        saveNoteAnnot();
        AnnotViewHelper.setEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.TEXT_CREATE);
        if (!AnnotViewHelper.isEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.TEXT_CREATE)) {
            return false;
        }
        KMPDFNoteAnnotView view = new KMPDFNoteAnnotView(context);
        PointF center = AnnotViewHelper.visibleCenter(page);
        view.setNotePosition(center.x - KMPDFNoteAnnotView.NOTE_SIZE / 2f, center.y - KMPDFNoteAnnotView.NOTE_SIZE / 2f);
        view.setContent(noteContent);
        page.kmPDFNoteAnnotView = view;
        AnnotViewHelper.attach(page, view, KMPDFMenuItem.AnnotType.NOTE);
        notePage = page;
        if (kmpdfFactory.kmpdfOperateNoteCallback != null) {
            kmpdfFactory.kmpdfOperateNoteCallback.onOperateNote(page.getPage(), noteContent);
        }
        return true;
    }

    /**
     * Writes the note being placed into the document (its icon area in page units and its text),
     * removes the icon and leaves note placing.
     */
    public boolean saveNoteAnnot() {
        KMPDFPageView page = notePage;
        notePage = null;
        boolean saved = false;
        if (page != null && page.kmPDFNoteAnnotView != null) {
            KMPDFNoteAnnotView view = page.kmPDFNoteAnnotView;
            RectF area = view.getCurrentArea();
            if (area == null || area.isEmpty()) {
                area = AnnotViewHelper.innerRect(view, MoveableView.TOUCHBOUNDS, view.getCurrentWidth(), view.getCurrentHeight());
            }
            KMPDFCore core = page.getCore();
            if (core != null && !area.isEmpty()) {
                saved = core.addTextAnnotation(page.getPage(), AnnotViewHelper.toPage(page, area), view.getContent(), NOTE_COLOR);
            }
            AnnotViewHelper.detach(page, view);
            page.kmPDFNoteAnnotView = null;
            if (saved) {
                page.update();
                AnnotViewHelper.notifyAdded(kmpdfFactory, KMPDFAnnotationBean.AnnotationType.NOTE, page.getPage());
            }
        }
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.TEXT_CREATE, KMPDFAnnotEditMode.Mode.TEXT_MODIFY);
        return saved;
    }

    /**
     * Removes the note being placed without writing it.
     */
    public boolean deleteNoteAnnotView() {
        KMPDFPageView page = notePage;
        notePage = null;
        if (page == null || page.kmPDFNoteAnnotView == null) {
            return false;
        }
        AnnotViewHelper.detach(page, page.kmPDFNoteAnnotView);
        page.kmPDFNoteAnnotView = null;
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.TEXT_CREATE, KMPDFAnnotEditMode.Mode.TEXT_MODIFY);
        return true;
    }
}
