/*
 * One item for the recently opened section: a title, the file list shown as rows, and the class
 * that the "more" link starts when the list is non-empty.
 */
package com.briribex.pdfreader.screen.home.view.multitype;

import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

import java.util.List;

public class RecentlyOpenType extends MultiType {

    public Class<?> mClass;
    public String title;
    public List<FileItem> recentFileList;

    public RecentlyOpenType( String title,Class<?> mClass, List<FileItem> recentFileList) {
    this.title=title;
        this.mClass = mClass;
        this.recentFileList = recentFileList;
    }
}
