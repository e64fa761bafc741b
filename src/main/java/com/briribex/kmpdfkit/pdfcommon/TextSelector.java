package com.briribex.kmpdfkit.pdfcommon;

import android.graphics.RectF;

/**
 * Walks the words between two points, reading order. The select box runs from the start point
 * (left, top) to the end point (right, bottom), both in page units: on the first line only words
 * ending right of the start point count, on the last line only words starting left of the end
 * point, lines in between count whole.
 */
public class TextSelector {
    private final TextWord[][] mText;
    private final RectF mSelectBox;

    public TextSelector(TextWord[][] text, RectF selectBox) {
        mText = text;
        mSelectBox = selectBox;
    }

    public void select(TextProcessor tp) {
        if (mText == null || mSelectBox == null) {
            return;
        }

        int firstLine = -1;
        int lastLine = -1;
        for (int i = 0; i < mText.length; i++) {
            RectF lineBox = lineBox(mText[i]);
            if (lineBox == null) {
                continue;
            }
            if (lineBox.bottom > mSelectBox.top && firstLine < 0) {
                firstLine = i;
            }
            if (lineBox.top < mSelectBox.bottom) {
                lastLine = i;
            }
        }
        if (firstLine < 0 || lastLine < firstLine) {
            return;
        }

        for (int i = firstLine; i <= lastLine; i++) {
            TextWord[] line = mText[i];
            if (line == null || line.length == 0) {
                continue;
            }
            boolean first = i == firstLine;
            boolean last = i == lastLine;
            float start = Math.min(mSelectBox.left, mSelectBox.right);
            float end = Math.max(mSelectBox.left, mSelectBox.right);
            if (first && !last) {
                start = mSelectBox.left;
            }
            if (last && !first) {
                end = mSelectBox.right;
            }

            tp.onStartLine();
            for (TextWord word : line) {
                if (first && word.right <= start) {
                    continue;
                }
                if (last && word.left >= end) {
                    continue;
                }
                tp.onWord(word);
            }
            tp.onEndLine();
        }
    }

    private static RectF lineBox(TextWord[] line) {
        if (line == null || line.length == 0) {
            return null;
        }
        RectF box = new RectF(line[0]);
        for (TextWord word : line) {
            box.union(word);
        }
        return box;
    }
}
