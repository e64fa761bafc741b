/*
 * Keeps one shared set of PDF controllers obtained from a KMPDFFactory, so other code can reach
 * them through a single instance. initControllers must run before the getters return anything but
 * null. It asks the factory for one controller per ControllerType and casts each one to its
 * concrete class. release clears all references, and a later initControllers call fills them
 * again, possibly from a different factory.
 */
package com.briribex.pdfreader.screen.kmreader.utils;

import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.manager.controller.KMPDFFreeTextController;
import com.briribex.kmpdfkit.manager.controller.KMPDFInkController;
import com.briribex.kmpdfkit.manager.controller.KMPDFLinkController;
import com.briribex.kmpdfkit.manager.controller.KMPDFLongPressCreateAnnotController;
import com.briribex.kmpdfkit.manager.controller.KMPDFMarkupController;
import com.briribex.kmpdfkit.manager.controller.KMPDFSelectTextController;
import com.briribex.kmpdfkit.manager.controller.KMPDFShapeAnnotController;
import com.briribex.kmpdfkit.manager.controller.KMPDFSignatureController;
import com.briribex.kmpdfkit.manager.controller.KMPDFStampController;

public class ControllerRegistry {

    /**
     * Kept so that getFactory returns the same factory that supplied the controllers.
     */
    private KMPDFFactory factory;
    private KMPDFInkController inkController;
    private KMPDFMarkupController markupController;
    private KMPDFDocumentController documentController;
    private KMPDFShapeAnnotController shapeController;
    private KMPDFFreeTextController freeTextController;
    private KMPDFStampController stampController;
    private KMPDFSignatureController signatureController;
    private KMPDFLinkController linkController;
    private KMPDFLongPressCreateAnnotController longPressController;
    private KMPDFSelectTextController selectTextController;

    /**
     * The JVM creates the instance when InstanceHolder is first initialized. That happens lazily
     * and under the JVM's class-initialization lock, so no explicit synchronization is needed.
     */
    private static class InstanceHolder {
        private static ControllerRegistry instance = new ControllerRegistry();
    }

    public static ControllerRegistry getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each cast assumes the factory returns the matching concrete class for its ControllerType. A
     * mismatch throws ClassCastException partway through, leaving the earlier fields newly set and
     * the later ones unchanged. Calling this again replaces the stored factory and every
     * controller.
     */
    public void initControllers(KMPDFFactory factory) {
        this.factory = factory;
        inkController = (KMPDFInkController)factory.getController(KMPDFFactory.ControllerType.INK);
        markupController = (KMPDFMarkupController)factory.getController(KMPDFFactory.ControllerType.MARKER_UP);
        documentController = (KMPDFDocumentController)factory.getController(KMPDFFactory.ControllerType.DOCUMENT);
        shapeController = (KMPDFShapeAnnotController)factory.getController(KMPDFFactory.ControllerType.SHAPE);
        freeTextController = (KMPDFFreeTextController)factory.getController(KMPDFFactory.ControllerType.FREETEXT);
        stampController = (KMPDFStampController)factory.getController(KMPDFFactory.ControllerType.STAMP);
        signatureController = (KMPDFSignatureController)factory.getController(KMPDFFactory.ControllerType.SIGNATURE);
        linkController = (KMPDFLinkController)factory.getController(KMPDFFactory.ControllerType.LINK);

        longPressController = (KMPDFLongPressCreateAnnotController)factory.getController(KMPDFFactory.ControllerType.LONGCLICK);
        selectTextController = (KMPDFSelectTextController)factory.getController(KMPDFFactory.ControllerType.SELECT_TEXT);
    }

    /**
     * Like every getter here, this returns the stored reference without checks, so callers get
     * null before initControllers or after release.
     */
    public KMPDFMarkupController getMarkupController() {
        return markupController;
    }

    public KMPDFInkController getInkController() {
        return inkController;
    }

    public KMPDFDocumentController getDocumentController() {
        return documentController;
    }

    public KMPDFFactory getFactory() {
        return factory;
    }

    public KMPDFShapeAnnotController getShapeController() {
        return shapeController;
    }

    public KMPDFFreeTextController getFreeTextController() {
        return freeTextController;
    }

    public KMPDFStampController getStampController() {
        return stampController;
    }

    public KMPDFSignatureController getSignatureController() {
        return signatureController;
    }

    public KMPDFLinkController getLinkController() {
        return linkController;
    }

    public KMPDFLongPressCreateAnnotController getLongPressController() {
        return longPressController;
    }

    public KMPDFSelectTextController getSelectTextController() {
        return selectTextController;
    }

    /**
     * Static, so it can run without getInstance. It clears the factory and every controller,
     * whose getters then return null until initControllers runs again.
     */
    public static void release() {
        // Reading InstanceHolder.instance here creates the instance if getInstance has never been
        // called.
        InstanceHolder.instance.factory = null;
        InstanceHolder.instance.inkController = null;
        InstanceHolder.instance.markupController = null;
        InstanceHolder.instance.documentController = null;
        InstanceHolder.instance.shapeController = null;
        InstanceHolder.instance.freeTextController = null;
        InstanceHolder.instance.stampController = null;
        InstanceHolder.instance.signatureController = null;
        InstanceHolder.instance.linkController = null;
        InstanceHolder.instance.longPressController = null;
        InstanceHolder.instance.selectTextController = null;
    }
}
