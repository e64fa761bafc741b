package com.briribex.kmpdfkit.pdfcommon;

import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * StaticLayout that also gives its text with a line break at every place it wrapped, so free text
 * keeps its on-screen lines when written to the page.
 */
public class KMPDFStaticLayout extends StaticLayout {

    @SuppressWarnings("deprecation")
    public KMPDFStaticLayout(CharSequence source, TextPaint paint, int width, Alignment align,
                             float spacingmult, float spacingadd, boolean includepad) {
        super(source, paint, width, align, spacingmult, spacingadd, includepad);
    }

    public String getLineFeedContent() {
        CharSequence text = getText();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getLineCount(); i++) {
            int start = getLineStart(i);
            int end = getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            sb.append(line);
            if (i < getLineCount() - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
