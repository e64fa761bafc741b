/*
 * Holds the document's bookmarks and reports whether a page number has one by scanning them in
 * order. A null or empty array means no page is bookmarked.
 */
package com.briribex.kmpdfkit.globaldata;

import com.briribex.kmpdfkit.pdfcommon.Bookmark;

public class DocumentInfo {
    public Bookmark[] bookmarks;

	public boolean isBookmark(int page) {

        if (bookmarks != null && bookmarks.length > 0) {
            for (Bookmark mark : bookmarks) {
                if (page == mark.pageNum) {
                    return true;
                }
            }
        }
        else {
            return false;
        }
        return false;
	}
}
