package com.briribex.kmpdfkit.pdfcommon;

/**
 * Document properties. Dates are PDF date strings "D:YYYYMMDDHHmmss". unlocked, allowCopy and
 * allowPrint are null when granted and "No" when refused.
 */
public class PDFInfo {
    public String title;
    public String author;
    public String subject;
    public String keywords;
    public String version;
    public int count;
    public String creator;
    public String producer;
    public String creationDate;
    public String modification;
    public String unlocked;
    public String allowCopy;
    public String allowPrint;
}
