/*
 * Sorts ScanProjectInfo lists in place by name, date string, size or last-opened time. The
 * direction comes from the sort_direct preference: Asc in any letter case means ascending, and any
 * other value means descending. After the first getInstance call, each later call makes the single
 * shared instance re-read both preferences and take the caller's list. applySavedSort picks the
 * sort from the sort_type preference.
 */
package com.briribex.pdfreader.controller;

import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.ScanProjectInfo;

import java.util.Collections;
import java.util.List;

public class ScanProjectSorter {
    private List<ScanProjectInfo> projects;
    private static volatile ScanProjectSorter instance;

    private String sortType = "";
    private String sortDirection = "";

    /**
     * The first call reads the preferences in the constructor. Later calls refresh them here, so
     * changed preferences take effect on the next getInstance.
     */
    public static ScanProjectSorter getInstance(List<ScanProjectInfo> projects) {
        if (instance == null) {
            synchronized (ScanProjectSorter.class) {
                if (instance == null) {
                    instance = new ScanProjectSorter(projects);
                }
            }
        } else {
            instance.setProjects(projects);
            instance.setSortDirection(AppDirectories.getPreferences().getString("sort_direct", "Asc"));
            instance.setSortType(AppDirectories.getPreferences().getString("sort_type", "Name"));
        }
        return instance;
    }

    private ScanProjectSorter(List<ScanProjectInfo> projects) {
        this.projects = projects;
        sortType = AppDirectories.getPreferences().getString("sort_type", "Name");
        sortDirection = AppDirectories.getPreferences().getString("sort_direct", "Asc");
    }

    private void setProjects(List<ScanProjectInfo> projects) {
        this.projects = projects;
    }

    /**
     * sortType is stored, but applySavedSort reads the preference again instead of using this
     * field.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    /**
     * Unlike FileSorter, these sort methods do not catch exceptions from Collections.sort itself,
     * though each comparison catches its own.
     */
    public void sortByDate() {
        Collections.sort(projects, (o1, o2) -> compareByDate(o1, o2));
    }

    /**
     * Dates compare as text, case-insensitively, so the order follows the characters of the stored
     * strings rather than parsed dates. Any exception, such as a null date, yields 0 and leaves
     * that pair tied.
     */
    private int compareByDate(ScanProjectInfo o1, ScanProjectInfo o2) {
        try {
            if ("Asc".equalsIgnoreCase(sortDirection)) {
                return o1.date.compareToIgnoreCase(o2.date);
            } else {
                return o2.date.compareToIgnoreCase(o1.date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void sortByName() {
        Collections.sort(projects, (o1, o2) ->  compareByName(o1, o2));
    }

    private int compareByName(ScanProjectInfo o1, ScanProjectInfo o2) {
        try {
            return "Asc".equalsIgnoreCase(sortDirection) ?
                    (o1.name.compareToIgnoreCase(o2.name))
                    : (o2.name.compareToIgnoreCase(o1.name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void sortBySize() {
        Collections.sort(projects, (o1, o2) -> compareBySize(o1, o2));
    }

    /**
     * Example with sizes 10 and 4 under Asc: s1 > s2 gives 1, so the larger project goes after.
     * Any other direction gives -1.
     */
    private int compareBySize(ScanProjectInfo o1, ScanProjectInfo o2) {
        try {
            final int s1 = o1.getSize(), s2 = o2.getSize();
            if (s1 > s2) {
                return "Asc".equalsIgnoreCase(sortDirection) ? 1 : -1;
            } else if (o1.getSize() == o2.getSize()) {
                return 0;
            } else {
                return "Asc".equalsIgnoreCase(sortDirection) ? -1 : 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void sortByRecent() {
        Collections.sort(projects, (o1, o2) -> compareByRecent(o1, o2));
    }

    /**
     * Unlike the other keys, Asc puts the larger recent_open first. For example, 5 against 3
     * returns -1, so the project with 5 sorts ahead.
     */
    private int compareByRecent(ScanProjectInfo o1, ScanProjectInfo o2) {
        try {
            final long s1 = o1.recent_open, s2 = o2.recent_open;
            if (s1 > s2) {
                return "Asc".equalsIgnoreCase(sortDirection) ? -1 : 1;
            } else if (s1 == s2) {
                return 0;
            } else {
                return "Asc".equalsIgnoreCase(sortDirection) ? 1 : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads sort_type afresh, while the direction comes from the field set by the last
     * getInstance. An unmatched type sorts nothing and leaves the list as it was.
     */
    public void applySavedSort() {
        String type = AppDirectories.getPreferences().getString("sort_type", "Name");
        switch (type) {
            case "Name":
                sortByName();
                break;
            case "Size":
                sortBySize();
                break;
            case "Recent_Date":
                sortByRecent();
                break;
            case "Date":
                sortByDate();
                break;
                default:break;
        }
    }
}
