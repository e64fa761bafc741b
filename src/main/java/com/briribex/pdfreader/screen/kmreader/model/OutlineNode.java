package com.briribex.pdfreader.screen.kmreader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An outline entry linked into the outline tree. id is the entry's index in the flat outline.
 */
public class OutlineNode {
    public int id;
    public int level;
    public String title;
    public int page;

    private OutlineNode parent;
    private final List<OutlineNode> children = new ArrayList<>();

    public OutlineNode(int id, int level, String title, int page) {
        this.id = id;
        this.level = level;
        this.title = title;
        this.page = page;
    }

    public OutlineNode getParent() {
        return parent;
    }

    public void setParent(OutlineNode parent) {
        this.parent = parent;
    }

    public List<OutlineNode> getChildren() {
        return children;
    }

    public void addChild(OutlineNode child) {
        children.add(child);
    }
}
