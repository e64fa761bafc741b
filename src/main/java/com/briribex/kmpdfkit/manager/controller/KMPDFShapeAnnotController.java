/*
 * Lets the host draw square, circle, line and arrow annotations, one at a time, on the page the
 * reader shows. startDrawShape first saves any pending shape and enters SHAPE_CREATE. It then
 * builds a view of DEFAULT_SIZE around the visible centre, styles it from the shared annotConfig
 * and records the page in shapePage. setShapeAttribute updates annotConfig, and also the pending
 * view when that view is of the same type. saveShapeAnnot converts the view's area or end points
 * to page units, writes them through KMPDFCore, detaches the view and reports the new annotation.
 * stopDrawShape also leaves edit mode, while deleteShapeAnnotView drops the shape without writing
 * it.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.shape.view.KMPDFCircleAnnotView;
import com.briribex.kmpdfkit.annotation.shape.view.KMPDFLineAnnotView;
import com.briribex.kmpdfkit.annotation.shape.view.KMPDFSquareAnnotView;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.AnnotConfig;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFCore;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * 图形控制器: squares, circles, lines and arrows. A new shape is placed on the shown page in the
 * current attributes, moved and sized there, and written into the document when drawing stops.
 */
public class KMPDFShapeAnnotController extends KMPDFAnnotController {

    /**
     * Side of a new square or circle, and length of a new line, in pixels converted from 66.6 dp;
     * half of it is used to centre the shape.
     */
    private static final float DEFAULT_SIZE = KMScreenUtil.dp2px(66.6f);

    /**
     * Page holding the shape being drawn.
     */
    private KMPDFPageView shapePage;

    public KMPDFShapeAnnotController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    /**
     * Places a new shape of this type on the shown page; the shape drawn before is saved first.
     */
    public boolean startDrawShape(AnnotConfig.ShapeAnnotationType type) {
        // A null type or a refused operation stops here, before any pending shape is saved.
        if (type == null || !enableOperate(KMPDFFactory.ControllerType.SHAPE)) {
            return false;
        }
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        KMPDFPageView page = AnnotViewHelper.displayedPage(kmpdfFactory);
        if (page == null) {
            return false;
        }
        // Any shape still pending is written into the document before the new one is placed, so
        // shapePage only ever points at the newest shape.
        saveShapeAnnot();
        AnnotViewHelper.setEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SHAPE_CREATE);
        // The mode is read back after it is set; if the switch did not take, false is returned and
        // nothing is placed, although the earlier shape has already been saved.
        if (!AnnotViewHelper.isEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SHAPE_CREATE)) {
            return false;
        }
        AnnotConfig cfg = kmpdfFactory.annotConfig;
        // The chosen type becomes the current shape type in the shared config, so later reads of
        // annotConfig see it.
        cfg.shapeType = type;

        PointF center = AnnotViewHelper.visibleCenter(page);
        // Worked example: if DEFAULT_SIZE were 200 px and the visible centre (500, 800), half is
        // 100, and a line would run from (400, 800) to (600, 800).
        float half = DEFAULT_SIZE / 2f;
        switch (type) {
            case SQUARE:
            case CIRCLE: {
                MoveableView view = type == AnnotConfig.ShapeAnnotationType.SQUARE
                        ? new KMPDFSquareAnnotView(context) : new KMPDFCircleAnnotView(context);
                view.setDefaultDrawArea(DEFAULT_SIZE, DEFAULT_SIZE);
                // The initial position includes the touch margin around the drawn box, so
                // TOUCHBOUNDS is subtracted on both axes to centre the box itself; with half 100,
                // a TOUCHBOUNDS of 20 and centre (500, 800) the position is (380, 680).
                view.setInitPosition(center.x - half - MoveableView.TOUCHBOUNDS, center.y - half - MoveableView.TOUCHBOUNDS);
                view.setLineColor(cfg.shapeAnnotLineColor);
                view.setLineAlpha(cfg.shapeAnnotLineAlpha);
                view.setLineWidth(cfg.shapeAnnotLineWidth);
                view.setFillColor(cfg.shapeAnnotFillColor);
                view.setFillAlpha(cfg.shapeAnnotFillAlpha);
                view.setContent(cfg.shapeAnnotContent);
                // saveShapeAnnot, setShapeAttribute and deleteShapeAnnotView later find this view
                // through squareOrCircleView on the page.
                page.squareOrCircleView = view;
                AnnotViewHelper.attach(page, view, type == AnnotConfig.ShapeAnnotationType.SQUARE
                        ? KMPDFMenuItem.AnnotType.SQUARE : KMPDFMenuItem.AnnotType.CIRCLE);
                break;
            }
            case LINE:
            case ARROW: {
                KMPDFLineAnnotView view = new KMPDFLineAnnotView(context);
                view.setShapeMode(type == AnnotConfig.ShapeAnnotationType.ARROW
                        ? KMPDFLineAnnotView.Shape.ARROW : KMPDFLineAnnotView.Shape.LINE);
                // A horizontal line of DEFAULT_SIZE centred on the visible centre; line and arrow
                // views take no fill attributes.
                view.setLinePosition(new PointF(center.x - half, center.y), new PointF(center.x + half, center.y));
                view.setLineColor(cfg.shapeAnnotLineColor);
                view.setLineAlpha(cfg.shapeAnnotLineAlpha);
                view.setLineWidth(cfg.shapeAnnotLineWidth);
                view.setContent(cfg.shapeAnnotContent);
                page.lineOrArrowView = view;
                AnnotViewHelper.attach(page, view, type == AnnotConfig.ShapeAnnotationType.ARROW
                        ? KMPDFMenuItem.AnnotType.ARROW : KMPDFMenuItem.AnnotType.LINE);
                break;
            }
        }
        // Recorded only after the view is attached, because saveShapeAnnot and
        // deleteShapeAnnotView both start from this page.
        shapePage = page;
        return true;
    }

    /**
     * Writes the shape being drawn into the document and leaves shape drawing.
     */
    public boolean stopDrawShape() {
        // Unlike a plain saveShapeAnnot, which startDrawShape also calls, this also leaves both
        // SHAPE_CREATE and SHAPE_MODIFY.
        boolean saved = saveShapeAnnot();
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SHAPE_CREATE, KMPDFAnnotEditMode.Mode.SHAPE_MODIFY);
        return saved;
    }

    /**
     * Attributes of the shapes drawn from now on; the shape being drawn takes them too when it is
     * of this type. Widths are in pixels, alphas 0-255.
     */
    public boolean setShapeAttribute(AnnotConfig.ShapeAnnotationType type, int lineColor, int lineAlpha, float lineWidth,
                                     int fillColor, int fillAlpha, String content) {
        if (type == null || kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        AnnotConfig cfg = kmpdfFactory.annotConfig;
        // The config changes for future shapes whatever is pending; fill colour and alpha are
        // stored only for square and circle.
        cfg.shapeType = type;
        cfg.shapeAnnotLineColor = lineColor;
        cfg.shapeAnnotLineAlpha = lineAlpha;
        cfg.shapeAnnotLineWidth = lineWidth;
        // A null content is stored as an empty string, and the pending view gets that same value
        // below.
        cfg.shapeAnnotContent = content == null ? "" : content;
        if (type == AnnotConfig.ShapeAnnotationType.SQUARE || type == AnnotConfig.ShapeAnnotationType.CIRCLE) {
            cfg.shapeAnnotFillColor = fillColor;
            cfg.shapeAnnotFillAlpha = fillAlpha;
        }

        KMPDFPageView page = shapePage;
        // The pending view is restyled only when isSameType matches it to the given type;
        // attributes for CIRCLE, for example, update the config but leave a pending square as it
        // is.
        if (page != null && page.squareOrCircleView != null && isSameType(page.squareOrCircleView, type)) {
            MoveableView view = page.squareOrCircleView;
            view.setLineColor(lineColor);
            view.setLineAlpha(lineAlpha);
            view.setLineWidth(lineWidth);
            view.setFillColor(fillColor);
            view.setFillAlpha(fillAlpha);
            view.setContent(cfg.shapeAnnotContent);
            // Redraws the view so the new attributes show at once.
            view.invalidate();
        }
        if (page != null && page.lineOrArrowView != null && isSameType(page.lineOrArrowView, type)) {
            KMPDFLineAnnotView view = page.lineOrArrowView;
            view.setLineColor(lineColor);
            view.setLineAlpha(lineAlpha);
            view.setLineWidth(lineWidth);
            view.setContent(cfg.shapeAnnotContent);
            view.invalidate();
        }
        return true;
    }

    /**
     * Matches a view to a shape type by its class, and for line views also by shape mode, because
     * lines and arrows share KMPDFLineAnnotView.
     */
    private static boolean isSameType(Object view, AnnotConfig.ShapeAnnotationType type) {
        switch (type) {
            case SQUARE:
                return view instanceof KMPDFSquareAnnotView;
            case CIRCLE:
                return view instanceof KMPDFCircleAnnotView;
            case LINE:
                return view instanceof KMPDFLineAnnotView && ((KMPDFLineAnnotView) view).getShapeMode() == KMPDFLineAnnotView.Shape.LINE;
            case ARROW:
                return view instanceof KMPDFLineAnnotView && ((KMPDFLineAnnotView) view).getShapeMode() == KMPDFLineAnnotView.Shape.ARROW;
            default:
                return false;
        }
    }

    /**
     * Removes the shape being drawn without writing it.
     */
    public boolean deleteShapeAnnotView() {
        KMPDFPageView page = shapePage;
        // With nothing pending this returns false and leaves the edit mode unchanged.
        if (page == null || (page.squareOrCircleView == null && page.lineOrArrowView == null)) {
            return false;
        }
        // Both slots are detached and cleared, whichever of them holds the view.
        AnnotViewHelper.detach(page, page.squareOrCircleView);
        AnnotViewHelper.detach(page, page.lineOrArrowView);
        page.squareOrCircleView = null;
        page.lineOrArrowView = null;
        shapePage = null;
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SHAPE_CREATE, KMPDFAnnotEditMode.Mode.SHAPE_MODIFY);
        return true;
    }

    /**
     * Menu shown for the shape being drawn.
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        kmpdfFactory.annotConfig.shapeAnnotKMPDFMenuItem = kmpdfMenuItem;
        return true;
    }

    /**
     * Writes the shape being drawn into the document (in page units) and removes its view.
     */
    public boolean saveShapeAnnot() {
        KMPDFPageView page = shapePage;
        // shapePage is cleared first, so a second call finds nothing pending and returns false.
        shapePage = null;
        if (page == null) {
            return false;
        }
        KMPDFCore core = page.getCore();
        boolean saved = false;
        KMPDFAnnotationBean.AnnotationType type = null;
        // Line sizes are in screen pixels at the current zoom; dividing by the page scale gives
        // page units, so a 6 px line at scale 2 is stored as 3.
        float scale = page.getScale();

        MoveableView box = page.squareOrCircleView;
        if (box != null) {
            RectF area = box.getCurrentArea();
            // If the view reports no area, a rectangle is rebuilt from the view's size with the
            // TOUCHBOUNDS margin taken off.
            if (area == null || area.isEmpty()) {
                area = AnnotViewHelper.innerRect(box, MoveableView.TOUCHBOUNDS, box.getCurrentWidth(), box.getCurrentHeight());
            }
            // A missing core or an empty area skips the write, but the view is still removed
            // below.
            if (core != null && !area.isEmpty()) {
                RectF rect = AnnotViewHelper.toPage(page, area);
                float width = box.getLineSize() / scale;
                // Circle views go to addCircleAnnotation; any other view in this slot is written
                // as a square.
                if (box instanceof KMPDFCircleAnnotView) {
                    saved = core.addCircleAnnotation(page.getPage(), rect, box.getLineColor(), box.getContentAlpha(), width,
                            box.getFillColor(), box.getFillAlpha(), box.getContent());
                    type = KMPDFAnnotationBean.AnnotationType.CIRCLE;
                } else {
                    saved = core.addSquareAnnotation(page.getPage(), rect, box.getLineColor(), box.getContentAlpha(), width,
                            box.getFillColor(), box.getFillAlpha(), box.getContent());
                    type = KMPDFAnnotationBean.AnnotationType.SQUARE;
                }
            }
            AnnotViewHelper.detach(page, box);
            page.squareOrCircleView = null;
        }

        KMPDFLineAnnotView line = page.lineOrArrowView;
        if (line != null) {
            PointF start = line.getStartPoint();
            PointF end = line.getEndPoint();
            // The end points are offset by the view's layout position before toPage turns them
            // into page units.
            start.offset(line.getLayoutX(), line.getLayoutY());
            end.offset(line.getLayoutX(), line.getLayoutY());
            // A zero-length line, whose start equals its end, is not written.
            if (core != null && (start.x != end.x || start.y != end.y)) {
                boolean arrow = line.getShapeMode() == KMPDFLineAnnotView.Shape.ARROW;
                saved = core.addLineAnnotation(page.getPage(), AnnotViewHelper.toPage(page, start), AnnotViewHelper.toPage(page, end),
                        arrow, line.getLineColor(), line.getLineAlpha(), line.getLineSize() / scale, line.getContent());
                type = arrow ? KMPDFAnnotationBean.AnnotationType.ARROW : KMPDFAnnotationBean.AnnotationType.LINE;
            }
            AnnotViewHelper.detach(page, line);
            page.lineOrArrowView = null;
        }

        // Only a successful write redraws the page and reports the new annotation, with the type
        // of the last shape written.
        if (saved) {
            page.update();
            AnnotViewHelper.notifyAdded(kmpdfFactory, type, page.getPage());
        }
        return saved;
    }
}
