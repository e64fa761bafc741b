package com.briribex.pdfreader.screen.kmreader.bean;

/**
 * A custom image stamp: the picture file and the screen size it was added at. Saved as JSON by
 * ReviewHintManager; the checked mark is not saved.
 */
public class AnnotStampItem {
    public String path;
    public transient boolean checked;
    public int screenWidth;
    public int screenHeight;

    public AnnotStampItem(String path, boolean checked, int screenWidth, int screenHeight) {
        this.path = path;
        this.checked = checked;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
}
