/*
 * Tracks selection on the application-wide scan project list by flipping the isSelected flag of
 * its items in place, so every holder of that list sees the changes.
 */
package com.briribex.pdfreader.screen.home.presenter;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.model.ScanProjectItemInfo;

import java.util.ArrayList;
import java.util.List;

public class ScanProjectSelector {

    public List<ScanProjectItemInfo> getScanProjects() {
        return MyApplication.scanProject.list;
    }

    /**
     * position must be a valid index of the shared list. The flag is flipped, so two calls restore
     * it.
     */
    public void toggleSelection(int position) {
        boolean isChecked = getScanProjects().get(position).isSelected;
        getScanProjects().get(position).isSelected = !isChecked;
    }

    public void selectAll(boolean checked) {
        for (ScanProjectItemInfo item : getScanProjects()) {
            item.isSelected = checked;
        }
    }

    /**
     * Returns a new list holding the same item objects, and getSelectedCount rebuilds it on each
     * call.
     */
    public List<ScanProjectItemInfo> getSelectedProjects() {
        List<ScanProjectItemInfo> selectedCopy = new ArrayList<>();
        for (ScanProjectItemInfo item : getScanProjects()) {
            if (item.isSelected) {
                selectedCopy.add(item);
            }
        }
        return selectedCopy;
    }

    public int getSelectedCount() {
        return getSelectedProjects().size();
    }

}
