/*
 * Pairs an integer index with an image path. Identity rests on the index alone: two items with the
 * same index but different paths are equal and hash alike, since hashCode returns the index
 * itself.
 */
package com.briribex.pdfreader.screen.person.takePhoto.b;

public class PhotoItem {
    private int index;
    private String path;

    public PhotoItem(int mIndex, String mPath) {
        index = mIndex;
        path = mPath;
    }

    public PhotoItem() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoItem)) {
            return false;
        }

        PhotoItem otherDir = (PhotoItem) o;
        if (index != otherDir.index) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return index;
    }

    public String getPath() {
        return path;
    }
}
