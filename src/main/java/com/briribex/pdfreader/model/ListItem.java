/*
 * Bundles one list row's position, view type, file data and view. The no-argument constructor
 * leaves the numbers at 0 and the references null.
 */
package com.briribex.pdfreader.model;

import android.view.View;

public class ListItem {

    public int position; // item在列表中的位置
    public int viewType; // item的类型
    public FileProgressItem fileItem; // 文件信息
    public View itemView;

    public ListItem() {
    }

    public ListItem(int position, int viewType, FileProgressItem fileItem, View itemView) {
        this.position = position;
        this.viewType = viewType;
        this.fileItem = fileItem;
        this.itemView = itemView;
    }
}
