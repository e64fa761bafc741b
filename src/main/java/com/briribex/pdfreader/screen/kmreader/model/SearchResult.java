package com.briribex.pdfreader.screen.kmreader.model;

import android.graphics.RectF;

import com.briribex.kmpdfkit.pdfcommon.TextWord;

/**
 * One text search hit: the page, the query, the page's match rectangles and the line of words
 * holding the hit. A group entry (group true, no rects or words) heads the hits of its page.
 */
public class SearchResult {
    public int page;
    public String query;
    public RectF[] rects;
    public TextWord[] words;
    public boolean group;

    public SearchResult(int page, String query, RectF[] rects, TextWord[] words, boolean group) {
        this.page = page;
        this.query = query;
        this.rects = rects;
        this.words = words;
        this.group = group;
    }

    /**
     * The words of the line joined by spaces.
     */
    public String getLineText() {
        StringBuilder sb = new StringBuilder();
        if (words != null) {
            for (TextWord word : words) {
                if (word == null) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(word.w);
            }
        }
        return sb.toString();
    }
}
