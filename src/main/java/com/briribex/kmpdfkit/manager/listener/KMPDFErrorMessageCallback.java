package com.briribex.kmpdfkit.manager.listener;

/**
 * Refused operations, implemented by the Activity that opens the document.
 */
public interface KMPDFErrorMessageCallback {

    enum ErrorId {
        CROPMODE_DISABLE_ANNOTATION,    //annotations are disabled in crop mode
        ONLY_SUPPORT_VIEWING            //the document format can only be viewed
    }

    void onError(ErrorId errorId);
}
