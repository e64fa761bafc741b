package com.briribex.pdfreader.screen.main.model;

import java.io.Serializable;

/**
 * A folder of pictures: its path, first picture (the cover), name and picture count. Passed between screens in a Bundle.
 */
public class TypePhotosFolderInfo implements Serializable {

    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * Also sets the name to the folder's last path segment.
     */
    public void setDir(String dir) {
        this.dir = dir;
        int slash = dir.lastIndexOf('/');
        this.name = slash >= 0 ? dir.substring(slash + 1) : dir;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
