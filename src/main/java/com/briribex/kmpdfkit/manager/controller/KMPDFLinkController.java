package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.link.view.KMPDFLinkAnnotMoveableView;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.listener.KMPDFLinkCreateCallback;
import com.briribex.kmpdfkit.pdfcommon.KMPDFCore;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * 链接控制器: a link frame is placed on the shown page and sized over what should become the link;
 * when drawing stops the host is asked for the destination (a page or a URL) and the link is
 * written into the document.
 */
public class KMPDFLinkController extends KMPDFAnnotController {

    private static final float DEFAULT_WIDTH = KMScreenUtil.dp2px(100f);
    private static final float DEFAULT_HEIGHT = KMScreenUtil.dp2px(33.3f);

    private KMPDFLinkCreateCallback linkCreateCallback;
    private KMPDFPageView linkPage;

    public KMPDFLinkController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    public void setLinkCreateCallback(KMPDFLinkCreateCallback callback) {
        this.linkCreateCallback = callback;
    }

    /**
     * Places a new link frame on the shown page; an unfinished one is handed on first.
     */
    public boolean startDrawLink() {
        if (!enableOperate(KMPDFFactory.ControllerType.LINK)) {
            return false;
        }
        KMPDFPageView page = AnnotViewHelper.displayedPage(kmpdfFactory);
        if (page == null) {
            return false;
        }
        saveLinkAnnot();
        AnnotViewHelper.setEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.LINK_CREATE);
        if (!AnnotViewHelper.isEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.LINK_CREATE)) {
            return false;
        }
        KMPDFLinkAnnotMoveableView view = new KMPDFLinkAnnotMoveableView(context);
        PointF center = AnnotViewHelper.visibleCenter(page);
        view.setLinkArea(new RectF(center.x - DEFAULT_WIDTH / 2f, center.y - DEFAULT_HEIGHT / 2f,
                center.x + DEFAULT_WIDTH / 2f, center.y + DEFAULT_HEIGHT / 2f));
        page.setLinkMoveableView(view);
        AnnotViewHelper.attach(page, view, KMPDFMenuItem.AnnotType.LINK);
        linkPage = page;
        return true;
    }

    /**
     * Hands the link frame's area to the host for its destination and leaves link drawing.
     */
    public boolean stopDrawLink() {
        boolean handed = saveLinkAnnot();
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.LINK_CREATE, KMPDFAnnotEditMode.Mode.LINK_MODIFY);
        return handed;
    }

    /**
     * Removes the link frame; its area goes to the link create callback, which answers with
     * createLinkToPage / createLinkToUrl. False when there is no frame or no callback.
     */
    public boolean saveLinkAnnot() {
        KMPDFPageView page = linkPage;
        linkPage = null;
        if (page == null || page.getLinkMoveableView() == null) {
            return false;
        }
        KMPDFLinkAnnotMoveableView view = page.getLinkMoveableView();
        RectF area = view.getCurrentArea();
        AnnotViewHelper.detach(page, view);
        page.setLinkMoveableView(null);
        if (area == null || area.isEmpty() || linkCreateCallback == null) {
            return false;
        }
        linkCreateCallback.onLinkCreate(page.getPage(), AnnotViewHelper.toPage(page, area));
        return true;
    }

    /**
     * Writes a link to a page of this document (zero-based) into the document.
     *
     * @param area the link's rectangle in page units
     */
    public boolean createLinkToPage(int pageIndex, RectF area, int destPage) {
        KMPDFCore core = kmpdfFactory == null ? null : kmpdfFactory.core;
        if (core == null || area == null || area.isEmpty() || destPage < 0 || destPage >= core.countPages()
                || !enableOperate(KMPDFFactory.ControllerType.LINK)) {
            return false;
        }
        return afterAdd(pageIndex, core.addLinkAnnotation(pageIndex, area, destPage));
    }

    /**
     * Writes a link to a URL into the document.
     *
     * @param area the link's rectangle in page units
     */
    public boolean createLinkToUrl(int pageIndex, RectF area, String url) {
        KMPDFCore core = kmpdfFactory == null ? null : kmpdfFactory.core;
        if (core == null || area == null || area.isEmpty() || url == null || url.trim().length() == 0
                || !enableOperate(KMPDFFactory.ControllerType.LINK)) {
            return false;
        }
        return afterAdd(pageIndex, core.addLinkAnnotation(pageIndex, area, url.trim()));
    }

    private boolean afterAdd(int pageIndex, boolean added) {
        if (added) {
            if (kmpdfFactory.getReaderView() != null) {
                // the pages are set up again, which reads their links again
                kmpdfFactory.getReaderView().refresh(false);
            }
            AnnotViewHelper.notifyAdded(kmpdfFactory, KMPDFAnnotationBean.AnnotationType.LINK, pageIndex);
        }
        return added;
    }

    /**
     * Removes the link frame without handing it on.
     */
    public boolean deleteLinkAnnotView() {
        KMPDFPageView page = linkPage;
        linkPage = null;
        if (page == null || page.getLinkMoveableView() == null) {
            return false;
        }
        AnnotViewHelper.detach(page, page.getLinkMoveableView());
        page.setLinkMoveableView(null);
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.LINK_CREATE, KMPDFAnnotEditMode.Mode.LINK_MODIFY);
        return true;
    }

    /**
     * Menu shown for the link frame.
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        kmpdfFactory.annotConfig.linkKMPDFMenuItem = kmpdfMenuItem;
        return true;
    }
}
