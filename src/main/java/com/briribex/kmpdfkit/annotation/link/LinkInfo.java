package com.briribex.kmpdfkit.annotation.link;

import android.graphics.RectF;

/**
 * A link of a page: its rectangle in page units and where it leads, either a page of this
 * document (INTERNAL), a URL (EXTERNAL) or a page of another file (REMOTE).
 */
public class LinkInfo {

    public enum LinkType {INTERNAL, EXTERNAL, REMOTE}

    public final RectF rect;
    public final LinkType type;
    public int pageNumber = -1;
    public String url = "";
    public String fileSpec = "";

    /**
     * Link to a page of this document.
     */
    public LinkInfo(float left, float top, float right, float bottom, int pageNumber) {
        rect = new RectF(left, top, right, bottom);
        type = LinkType.INTERNAL;
        this.pageNumber = pageNumber;
    }

    /**
     * Link to a URL.
     */
    public LinkInfo(float left, float top, float right, float bottom, String url) {
        rect = new RectF(left, top, right, bottom);
        type = LinkType.EXTERNAL;
        this.url = url == null ? "" : url;
    }

    /**
     * Link to a page of another file.
     */
    public LinkInfo(float left, float top, float right, float bottom, String fileSpec, int pageNumber) {
        rect = new RectF(left, top, right, bottom);
        type = LinkType.REMOTE;
        this.fileSpec = fileSpec == null ? "" : fileSpec;
        this.pageNumber = pageNumber;
    }
}
