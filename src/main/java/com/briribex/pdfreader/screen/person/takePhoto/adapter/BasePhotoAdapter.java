/*
 * Holds the photo folders and the selection state for picker adapters. One folder at a time is
 * current, chosen by index, and a single selected list spans all folders. Subclasses fill folders
 * and read the current folder's photos through getCurrentPhotos.
 */
package com.briribex.pdfreader.screen.person.takePhoto.adapter;

import android.support.v7.widget.RecyclerView;

import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoFolder;
import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView
        .Adapter<VH> {

    private static final String TAG = "d";

    public int currentFolderIndex = 0;

    protected List<PhotoFolder> folders = new ArrayList<>();
    protected List<PhotoItem> selectedPhotos = new ArrayList<>();

    public boolean isSelected(PhotoItem photo) {
        return getSelectedList().contains(photo);
    }

    /**
     * Membership uses the photo's equals, so toggling an equal photo a second time removes it.
     */
    public void toggleSelected(PhotoItem photo) {
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public void setCurrentFolder(int folderIndex) {
        currentFolderIndex = folderIndex;
    }

    /**
     * Throws if the index is outside folders, including when folders is empty.
     */
    public List<PhotoItem> getCurrentPhotos() {
        return folders.get(currentFolderIndex).getItems();
    }

    public List<String> getCurrentPaths() {
        List<String> paths = new ArrayList<>(getCurrentPhotos().size());
        for (PhotoItem photo : getCurrentPhotos()) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    /**
     * Returns the live list, so any change a caller makes alters the selection.
     */
    public List<PhotoItem> getSelectedList() {
        return selectedPhotos;
    }
}
