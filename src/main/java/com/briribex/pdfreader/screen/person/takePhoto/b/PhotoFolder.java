/*
 * Models one folder of photos: its path, display name, cover image path, modification time and an
 * ordered list of PhotoItem entries. Items are appended with addItem and read back either as the
 * live list or as a new list of their paths in the same order. Equality and hashing depend only on
 * the folder path and folder name, so folders can be matched in lists or used as keys.
 */
package com.briribex.pdfreader.screen.person.takePhoto.b;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolder {
    private String folderPath;

    private String coverPath;

    private String folderName;

    private long lastModified;

    /**
     * Starts empty, so addItem and getItemPaths work before setItems is called; setItems stores
     * the caller's list object itself.
     */
    private List<PhotoItem> items = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoFolder)) {
            return false;
        }

        PhotoFolder otherDir = (PhotoFolder) o;
        // A folder whose path is null or empty is equal only to itself, even when compared with
        // another folder that has identical fields.
        boolean hasPath = !TextUtils.isEmpty(folderPath);
        boolean otherHasPath = !TextUtils.isEmpty(otherDir.folderPath);
        if (hasPath && otherHasPath) {
            if (!TextUtils.equals(folderPath, otherDir.folderPath)) {
                return false;
            }

            if (!TextUtils.equals(folderName, otherDir.folderName)) {
                return false;
            }

        } else {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;

        // Hashes the name alone when the path is empty, the path alone when the name is empty, and
        // otherwise 31 * hash(path) + hash(name); equal folders share both fields, so their hashes
        // match.
        if (TextUtils.isEmpty(folderPath)) {
            if (TextUtils.isEmpty(folderName)) {
                return result;
            } else {
                result = folderName.hashCode();
                return result;
            }
        }
        result = folderPath.hashCode();

        if (TextUtils.isEmpty(folderName)) {
            return result;
        }

        result = 31 * result + folderName.hashCode();

        return result;
    }

    public void setFolderPath(String mFolderPath) {
        folderPath = mFolderPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String mCoverPath) {
        coverPath = mCoverPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String mFolderName) {
        folderName = mFolderName;
    }

    public void setLastModified(long mLastModified) {
        lastModified = mLastModified;
    }


    public List<PhotoItem> getItems() {
        return items;
    }

    public void setItems(List<PhotoItem> mItems) {
        items = mItems;
    }

    public List<String> getItemPaths() {
        List<String> paths = new ArrayList<>(items.size());

        for (PhotoItem item : items) {
            paths.add(item.getPath());
        }

        return paths;
    }

    public void addItem(int mIndex, String mPath) {
        items.add(new PhotoItem(mIndex, mPath));
    }
}
