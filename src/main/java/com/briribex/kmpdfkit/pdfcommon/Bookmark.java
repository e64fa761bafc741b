package com.briribex.kmpdfkit.pdfcommon;

/**
 * A page bookmark kept in the document. createTime is a JSON object with the string fields year,
 * month, date, hour and minute.
 */
public class Bookmark {
    public String title;
    public int pageNum;
    public String createTime;

    public Bookmark(String title, int pageNum, String createTime) {
        this.title = title;
        this.pageNum = pageNum;
        this.createTime = createTime;
    }
}
