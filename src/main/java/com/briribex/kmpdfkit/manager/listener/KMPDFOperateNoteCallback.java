package com.briribex.kmpdfkit.manager.listener;

/**
 * Asks the host for the text of a note being placed. The host answers through
 * KMPDFNoteAnnotController.setNoteAttribute (or deleteNoteAnnotView).
 */
public interface KMPDFOperateNoteCallback {

    void onOperateNote(int pageIndex, String content);
}
