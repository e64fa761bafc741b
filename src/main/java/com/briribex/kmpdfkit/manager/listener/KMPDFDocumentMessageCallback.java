package com.briribex.kmpdfkit.manager.listener;

/**
 * Document loading messages, implemented by the Activity that opens the document.
 */
public interface KMPDFDocumentMessageCallback {

    enum ERROR_CODE {
        VERIFY_LICENSE_ERROR,   //licence not verified
        OPEN_FILE_ERROR,        //uri missing or unreadable
        OPEN_BUFFER_ERROR,      //document in memory could not be opened
        CANNOT_OPEN_FILE,       //document file could not be opened
        GET_CORE_ERROR,         //no engine or no pages
        CANNOT_GET_BITMAP       //page could not be rendered
    }

    void onDocumentLoadError(ERROR_CODE errorCode, String message);

    void onDocumentCanProof(boolean canProof);

    void onDocumentIsProofing(boolean isProofing);
}
