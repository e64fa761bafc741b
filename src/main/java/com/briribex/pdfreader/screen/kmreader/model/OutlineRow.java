package com.briribex.pdfreader.screen.kmreader.model;

/**
 * What the outline list shows for one OutlineNode (same id), plus its expanded state.
 */
public class OutlineRow {
    public int id;
    public int level;
    public String title;
    public int page;
    public String parentTitle;
    public boolean hasChildren;
    public boolean expanded;

    public OutlineRow(int id, int level, String title, int page, String parentTitle) {
        this.id = id;
        this.level = level;
        this.title = title;
        this.page = page;
        this.parentTitle = parentTitle;
    }
}
