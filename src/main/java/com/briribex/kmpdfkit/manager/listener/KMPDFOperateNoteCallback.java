package com.briribex.kmpdfkit.manager.listener;

/**
 * Asks the host to show a note's text for editing. The host answers through the
 * KMPDFNoteAnnotController (modifyNoteContent / deleteNoteAnnotView).
 */
public interface KMPDFOperateNoteCallback {

    void onOperateNote(int pageIndex, String content);
}
