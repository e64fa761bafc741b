/*
 * Holds the characters of one word, works out the word's bounding box from them, and gives back
 * its text and whether it contains CJK characters. ShowLine.getLineData relies on getWordData and
 * isChinese to decide whether neighbouring words get a space between them.
 */
package com.briribex.kmpdfkit.textselector.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A word of a line: its characters and bounds in page units.
 */
public class ShowWord {

    /**
     * The two-argument constructor stores the caller's list itself, so later changes to that list
     * show up here, but the bounds are not recomputed.
     */
    public List<ShowChar> WordData = new ArrayList<ShowChar>();
    /**
     * These stay 0 when the default constructor is used or the list passed in is null or empty.
     */
    public float wordLeft, wordTop, wordRight, wordBottom;

    public ShowWord() {
    }

    /**
     * Bounds taken from the characters.
     */
    public ShowWord(List<ShowChar> chars) {
        WordData = chars;
        if (chars != null && chars.size() > 0) {
            // Each bound starts at the opposite extreme so that the first character always
            // replaces it.
            wordLeft = Float.MAX_VALUE;
            wordTop = Float.MAX_VALUE;
            wordRight = -Float.MAX_VALUE;
            wordBottom = -Float.MAX_VALUE;
            for (ShowChar c : chars) {
                // Left and top are the minima of the top-left corners, and right and bottom are
                // the maxima of the bottom-right corners. For example, chars (10,20)-(15,30) and
                // (15,18)-(21,29) give 10, 18, 21, 30.
                wordLeft = Math.min(wordLeft, c.TopLeftPosition.x);
                wordTop = Math.min(wordTop, c.TopLeftPosition.y);
                wordRight = Math.max(wordRight, c.BottomRightPosition.x);
                wordBottom = Math.max(wordBottom, c.BottomRightPosition.y);
            }
        }
    }

    /**
     * True when the word holds CJK characters, which are selected one by one.
     */
    public boolean isChinese() {
        if (WordData == null) {
            return false;
        }
        // A single CJK character is enough. A word that mixes Latin letters with one kana counts
        // as CJK and gets no spaces around it in the line text.
        for (ShowChar c : WordData) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c.character);
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    || block == Character.UnicodeBlock.HIRAGANA
                    || block == Character.UnicodeBlock.KATAKANA
                    || block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list gives an empty string.
     */
    public String getWordData() {
        StringBuilder builder = new StringBuilder();
        if (WordData != null) {
            for (ShowChar c : WordData) {
                builder.append(c.character);
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getWordData();
    }
}
