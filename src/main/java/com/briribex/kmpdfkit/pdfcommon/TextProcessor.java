package com.briribex.kmpdfkit.pdfcommon;

/**
 * Receives the selected words line by line from TextSelector.
 */
public interface TextProcessor {
    void onStartLine();

    void onWord(TextWord word);

    void onEndLine();
}
