/*
 * Base class for the annotation controllers: it holds the Android context and the factory that
 * subclasses reach the document, reader view and shared configuration through. Its one method,
 * enableOperate, is the gate that subclasses call before acting. While the global crop mode is on,
 * every annotation-type request is refused and reported through the factory's error callback.
 * CONTEXT_MENU is always allowed, and a null type makes the switch throw a NullPointerException.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;

import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.listener.KMPDFErrorMessageCallback;

/**
 * 注释控制器父类
 */
public class KMPDFAnnotController {

    /**
     * Shared with subclasses; the FreeText controller passes it when loading typefaces.
     */
    protected Context context;

    /**
     * May be null; every method that uses it checks it first and falls back to false rather than
     * throwing.
     */
    protected KMPDFFactory kmpdfFactory;

    /**
     * Package-private, so only classes in this package can call it, which is where all the shown
     * subclasses live.
     */
    KMPDFAnnotController(Context context, KMPDFFactory kmpdfFactory) {
        this.context = context;
        this.kmpdfFactory = kmpdfFactory;
    }

    /**
     * 是否允许操作
     * @return true 允许
     */
    public boolean enableOperate(KMPDFFactory.ControllerType controllerType) {
        // Each annotation case follows one rule: with Config.cropMode true it reports
        // CROPMODE_DISABLE_ANNOTATION and returns false, otherwise it returns true; for example
        // INK during crop mode fires onError once and yields false.
        switch (controllerType) {
            case SELECT_TEXT:
            case MARKER_UP:
                if (Config.cropMode) {
                    // The error is reported only when both the factory and its callback exist; the
                    // call still returns false when either is missing.
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case INK:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case SHAPE:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case LINK:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case NOTE:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case STAMP:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case SIGNATURE:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case FREETEXT:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case LONGCLICK:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            case DOCUMENT:
                if (Config.cropMode) {
                    if (kmpdfFactory != null && kmpdfFactory.errorMessageCallback != null) {
                        kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.CROPMODE_DISABLE_ANNOTATION);
                    }
                }
                return !Config.cropMode;
            // The context menu skips the crop-mode check entirely and never triggers the error
            // callback.
            case CONTEXT_MENU:
                return true;
        }
        // Any type not listed above is refused silently, with no callback.
        return false;
    }
}
