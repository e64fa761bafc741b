/*
 * Adds text-field, check-box and signature form widgets to a page and moves widgets to and from
 * XFDF files, all through the factory's core. Each call that changes the document then refreshes
 * the DOCUMENT controller with refresh(false) so the view shows the change; exports only read, so
 * they skip the refresh. Every public method is synchronized on the controller instance, so
 * concurrent calls run one at a time, and a missing factory or core yields false.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.graphics.RectF;

import com.briribex.kmpdfkit.manager.KMPDFFactory;

/**
 * Form控制器
 */
public class KMPDFFormController extends KMPDFAnnotController {

    public KMPDFFormController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    /**
     * 新增文本框
     * @param pageIdx 需要添加的页码
     * @param screenRect 需要添加的区域
     * @return true 标示新增成功
     */
    public synchronized boolean addTextFeildWidget(final int pageIdx, RectF screenRect, float[] color, float[] backColor) {
        // With no factory or core nothing is added and no refresh happens.
        if (kmpdfFactory != null && kmpdfFactory.core != null) {
            // The refresh below runs whatever this result is, so the view is redrawn even when
            // core reports failure.
            boolean result = kmpdfFactory.core.addTextFeildWidget(pageIdx, screenRect, color, backColor);
            // The cast expects the DOCUMENT controller to be a KMPDFDocumentController; a null
            // lookup just skips the refresh.
            KMPDFDocumentController kmpdfDocumentController = (KMPDFDocumentController) kmpdfFactory.getController(KMPDFFactory.ControllerType.DOCUMENT);
            if (kmpdfDocumentController != null) {
                kmpdfDocumentController.refresh(false);
            }
            return result;
        }
        return false;
    }

    /**
     * 新增复选框
     * @param pageIdx 需要添加的页码
     * @param screenRect 需要添加的区域
     * @param state 复选框状态
     * @return true 新增成功
     */
    public synchronized boolean addCheckBoxWidget(final int pageIdx, RectF screenRect, int state) {
        if (kmpdfFactory != null && kmpdfFactory.core != null) {
            // state is passed to core unchanged; this class gives its values no meaning.
            boolean result = kmpdfFactory.core.addCheckBoxWidget(pageIdx, screenRect, state);
            KMPDFDocumentController kmpdfDocumentController = (KMPDFDocumentController) kmpdfFactory.getController(KMPDFFactory.ControllerType.DOCUMENT);
            if (kmpdfDocumentController != null) {
                kmpdfDocumentController.refresh(false);
            }
            return result;
        }
        return false;
    }

    /**
     * 新增签名
     * @param pageIdx 需要添加的页码
     * @param screenRect 需要添加的签名的区域
     * @return true 添加成功
     */
    public synchronized boolean addSignatureWidget(final int pageIdx, RectF screenRect) {
        if (kmpdfFactory != null && kmpdfFactory.core != null) {
            // Same add-then-refresh sequence as the other widget types, with only a page and a
            // rectangle.
            boolean result = kmpdfFactory.core.addSignatureWidget(pageIdx, screenRect);
            KMPDFDocumentController kmpdfDocumentController = (KMPDFDocumentController) kmpdfFactory.getController(KMPDFFactory.ControllerType.DOCUMENT);
            if (kmpdfDocumentController != null) {
                kmpdfDocumentController.refresh(false);
            }
            return result;
        }
        return false;
    }

    /**
     * 导出Widget
     * @param widgetXFDFPath widget导出路径
     * @return true widget导出成功
     */
    public synchronized boolean exportWidgetToXFDF(final String widgetXFDFPath) {
        // Export returns core's result directly; nothing is redrawn because the document is only
        // read.
        if (kmpdfFactory != null && kmpdfFactory.core != null) {
            return kmpdfFactory.core.exportWidgetToXFDF(widgetXFDFPath);
        }
        return false;
    }

    /**
     * Exports only the widgets named in indices, which are strings passed through untouched, to
     * xfdfPath.
     */
    public synchronized boolean exportSpecifiedWidgetToXFDF(String[] indices, final String xfdfPath) {
        if (kmpdfFactory != null && kmpdfFactory.core != null) {
            return kmpdfFactory.core.exportSpecifiedWidgetToXFDF(indices, xfdfPath);
        }
        return false;
    }

    /**
     * 导入Widget
     * @param widgetXFDFPath XFDF文件路径
     * @param pdfPath PDF文件路径
     * @return true 导入成功
     */
    public synchronized boolean importWidgetXFDFToPDF(final String widgetXFDFPath, String pdfPath) {
        if (kmpdfFactory != null && kmpdfFactory.core != null) {
            // Importing changes the document, so the refresh follows, again regardless of the
            // returned result.
            boolean result = kmpdfFactory.core.importWidgetXFDFToPDF(widgetXFDFPath, pdfPath);
            KMPDFDocumentController kmpdfDocumentController = (KMPDFDocumentController) kmpdfFactory.getController(KMPDFFactory.ControllerType.DOCUMENT);
            if (kmpdfDocumentController != null) {
                kmpdfDocumentController.refresh(false);
            }
            return result;
        }
        return false;
    }
}
