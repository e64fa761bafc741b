/*
 * Tracks the current annotation edit mode for one factory and filters each change. Without
 * document info the mode resets to NULL. For a document the controller reports as not PDF, the
 * error callback gets ONLY_SUPPORT_VIEWING and the mode resets to NULL. Otherwise the change
 * listener is told only when the mode actually differs.
 */
package com.briribex.kmpdfkit.globaldata;

import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.manager.listener.KMPDFErrorMessageCallback;

public class KMPDFAnnotEditMode {

    public KMPDFAnnotEditMode(KMPDFFactory factory) {
        this.kmpdfFactory = factory;
    }
    /**
     * 註釋編輯模式
     */
    public enum Mode{NULL,
        MARKUP_CREATE,              //　標註創建模式
        MARKUP_MODIFY,              //標註修改模式
        FREETEXT_CREATE,             //文字註釋創建模式
        FREETEXT_MODIFY,             //文字註釋修改模式
        SHAPE_CREATE,                //shape創建模式
        SHAPE_MODIFY,                //shape修改模式
        STAMP_CREATE,                //印章創建模式
        STAMP_MODIFY,                //印章修改模式
        LINK_CREATE,                 //連結創建模式
        LINK_MODIFY,                 //連結修改模式
        LINK_LONGPRESS_CREATE,       //連結创建長按模式
        FORMTEXT_MODIFY,             //FormText編輯模式
        SIGN_CREATE,                 //簽名註釋創建模式
        SIGN_MODIFY,                 // 簽名註釋修改模式

        //筆記註釋
        TEXT_CREATE,                 //筆記註釋創建模式
        TEXT_MODIFY,                 //筆記註釋修改模式

        }
    private Mode mode = Mode.NULL;

    private KMPDFFactory kmpdfFactory;

    /**
     * The listener runs before the field is updated, so a getPDFAnnotEditMode call inside it sees
     * the old mode. A rejected request forces NULL without telling the listener. For example,
     * going from SHAPE_CREATE to MARKUP_CREATE on a non-PDF document reports the error and leaves
     * NULL, with no listener call.
     */
    public void setPDFAnnotEditMode(Mode mode) {

        if (kmpdfFactory == null || kmpdfFactory.documentInfo == null) {
            this.mode = Mode.NULL;
            return;
        }

        KMPDFDocumentController controller = (KMPDFDocumentController) kmpdfFactory.getController(KMPDFFactory.ControllerType.DOCUMENT);
        // If no document controller is returned, this check is skipped and the requested mode is
        // accepted.
        if (controller != null && !controller.isPDF()) {
            if (kmpdfFactory.errorMessageCallback != null) {
                kmpdfFactory.errorMessageCallback.onError(KMPDFErrorMessageCallback.ErrorId.ONLY_SUPPORT_VIEWING);
            }
            this.mode = Mode.NULL;
            return;
        }

        // Setting the same mode twice notifies the listener only once.
        if (mode != this.mode) {
            if (kmpdfFactory != null && kmpdfFactory.kmpdfAnnotEditModeChangeListener != null) {
                kmpdfFactory.kmpdfAnnotEditModeChangeListener.onAnnotEditModeChanged(mode);
            }
        }

        this.mode = mode;
    }

    public Mode getPDFAnnotEditMode() {
        return mode;
    }

}
