/*
 * Drives free-text annotations on the page currently shown in the reader view. Every public method
 * first checks PermissionConfig.allowsAddFreeText, and all except setFreeTextAttribute and
 * setAnnotMenuItem also pass enableOperate(FREETEXT), so crop mode blocks them. Style settings go
 * into the factory's annotConfig and are applied live to the page's movedFreeText. Edit mode moves
 * through the shared kmpdfAnnotEditMode: startDrawFreeText sets FREETEXT_CREATE, while
 * stopDrawFreeText and deleteFreeTextAnnotView set NULL, and stopping also saves.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;

import com.briribex.kmpdfkit.annotation.freeText.view.KMPDFFreeTextEditView;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;
import com.briribex.kmpdfkit.pdfcommon.KMPDFReaderView;
import com.briribex.kmpdfkit.pdfcommon.PageView;
import com.briribex.kmpdfkit.rsa.PermissionConfig;
import com.briribex.kmpdfkit.utlis.KMPDFFontUtil;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * FreeText控制器
 */
public class KMPDFFreeTextController extends KMPDFAnnotController {

    public KMPDFFreeTextController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    /**
     * Stores the style for later free text and restyles the one being moved; it has no crop-mode
     * check, so it works during cropping.
     */
    public boolean setFreeTextAttribute(boolean isBlod, boolean isItalic, String fontName, int color, int alpha, int textSize) {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (kmpdfFactory != null && kmpdfFactory.annotConfig != null) {
            kmpdfFactory.annotConfig.isBlod_freeText = isBlod;
            kmpdfFactory.annotConfig.isItalic_freeText = isItalic;
            // The resolved typeface_freeText is the input to the typeface lookup below, so this
            // line must run first.
            kmpdfFactory.annotConfig.typeface_freeText = KMPDFFontUtil.getRealTypeface(fontName, isBlod, isItalic);
            kmpdfFactory.annotConfig.color__freeText = color;
            kmpdfFactory.annotConfig.alpha__freeText = alpha;
            kmpdfFactory.annotConfig.textSize__freeText = textSize;
            kmpdfFactory.annotConfig.typeface = KMPDFFontUtil.getInnerTypeface(context, kmpdfFactory.annotConfig.typeface_freeText);

            // When the reader view is missing this returns false, yet annotConfig has already been
            // updated above.
            if (kmpdfFactory != null && kmpdfFactory.getReaderView() != null) {
                PageView page = (PageView) kmpdfFactory.getReaderView().getDisplayedView();
                // With no free text on the page only the configuration changes, and the method
                // still returns true.
                if (page != null && page.movedFreeText != null) {
                    page.movedFreeText.setTextColor(color);
                    page.movedFreeText.setTextAlpha(alpha);
                    page.movedFreeText.setFontName(kmpdfFactory.annotConfig.typeface_freeText);
                    page.movedFreeText.setTypeface(kmpdfFactory.annotConfig.typeface);
                    // annotConfig keeps the raw textSize, while the view receives
                    // KMScreenUtil.px2sp of it, computed with the reader view's context.
                    page.movedFreeText.changeFontSize(KMScreenUtil.px2sp(kmpdfFactory.getReaderView().getContext(), textSize));
                    // Runs after all attributes are set so the view re-measures once with the new
                    // font and size.
                    page.movedFreeText.requestLayout();
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 开启文本输入模式
     *
     * @return true 开启成功
     */
    public boolean startDrawFreeText() {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (!enableOperate(KMPDFFactory.ControllerType.FREETEXT)) {
            return false;
        }
        if (kmpdfFactory != null && kmpdfFactory.getReaderView() != null) {
            if (kmpdfFactory != null && kmpdfFactory.kmpdfAnnotEditMode != null) {
                // Sets create mode, then puts the reader view in Viewing mode; the cast expects
                // the reader view to be a KMPDFReaderView.
                kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.FREETEXT_CREATE);
                ((KMPDFReaderView) kmpdfFactory.getReaderView()).setMode(KMPDFReaderView.Mode.Viewing);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 停止绘制文本
     *
     * @return true 成功
     */
    public boolean stopDrawFreeText() {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (kmpdfFactory != null && kmpdfFactory.kmpdfAnnotEditMode != null) {
            if (!enableOperate(KMPDFFactory.ControllerType.FREETEXT)) {
                return false;
            }
            kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
            return saveDrawFreeText();
        } else {
            return false;
        }
    }

    /**
     * 保存FreeText
     *
     * @return true 保存成功
     */
    public boolean saveDrawFreeText() {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (kmpdfFactory != null && kmpdfFactory.getReaderView() != null) {
            KMPDFPageView pageView = (KMPDFPageView) kmpdfFactory.getReaderView().getDisplayedView();
            // This null check comes before enableOperate, so with no displayed page no crop-mode
            // error is reported.
            if (pageView == null) {
                return false;
            }
            if (!enableOperate(KMPDFFactory.ControllerType.FREETEXT)) {
                return false;
            }
            pageView.saveFreeText();
            pageView.saveModifyFreeText();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除 FreeTextView
     *
     * @return true 删除成功
     */
    public boolean deleteFreeTextAnnotView() {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (kmpdfFactory != null && kmpdfFactory.getReaderView() != null) {
            KMPDFPageView pageView = (KMPDFPageView) kmpdfFactory.getReaderView().getDisplayedView();
            if (pageView == null) {
                return false;
            }
            if (!enableOperate(KMPDFFactory.ControllerType.FREETEXT)) {
                return false;
            }

            // The view is removed before the mode check, so a missing kmpdfAnnotEditMode returns
            // false after the deletion has already happened.
            pageView.deleteFreeTextAnnotView();
            if (kmpdfFactory != null && kmpdfFactory.kmpdfAnnotEditMode != null) {
                kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 设置当前选定的FreeText的模式
     *
     * @param screen 0 只读  其他 可编辑
     * @return true 成功
     */
    public boolean setCurrentFreeTextViewEditMode(int screen) {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (kmpdfFactory != null && kmpdfFactory.getReaderView() != null) {
            if (!enableOperate(KMPDFFactory.ControllerType.FREETEXT)) {
                return false;
            }
            KMPDFPageView pageView = (KMPDFPageView) kmpdfFactory.getReaderView().getDisplayedView();
            if (pageView == null) {
                return false;
            }
            if (pageView.movedFreeText != null) {
                if (screen == 0) {
                    pageView.movedFreeText.setMode(KMPDFFreeTextEditView.Mode.SHOW);
                } else {
                    pageView.movedFreeText.setMode(KMPDFFreeTextEditView.Mode.EDIT);
                }
                pageView.movedFreeText.requestLayout();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 复制文本框内容
     * @return true 复制成功
     */
    public boolean copyFreeTextContent() {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (kmpdfFactory != null && kmpdfFactory.getReaderView() != null) {
            if (!enableOperate(KMPDFFactory.ControllerType.FREETEXT)) {
                return false;
            }
            KMPDFPageView pageView = (KMPDFPageView) kmpdfFactory.getReaderView().getDisplayedView();
            if (pageView == null) {
                return false;
            }
            // The page view does the copying; this method returns true whenever a displayed page
            // exists.
            pageView.copyFreeTextContent();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置FreeText注释菜单
     *
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (kmpdfFactory != null && kmpdfFactory.annotConfig != null) {
            kmpdfFactory.annotConfig.freetextKMPDFMenuItem = kmpdfMenuItem;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 添加一个FreeText
     * @param x offsetX
     * @param y offsetY
     * @return true 成功
     */
    public boolean createFreetext(float x, float y) {

        if (!PermissionConfig.allowsAddFreeText){
            return false;
        }

        if (kmpdfFactory != null && kmpdfFactory.getReaderView() != null) {
            if (!enableOperate(KMPDFFactory.ControllerType.FREETEXT)) {
                return false;
            }
            KMPDFPageView pageView = (KMPDFPageView) kmpdfFactory.getReaderView().getDisplayedView();
            if (pageView == null) {
                return false;
            }
            // x and y are passed to the displayed page view unchanged; true means a page existed,
            // not that it created anything.
            pageView.createFreeText(x, y);
            return true;
        } else {
            return false;
        }
    }
}
