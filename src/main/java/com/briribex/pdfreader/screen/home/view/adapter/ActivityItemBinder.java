/*
 * Extends MultiTypeAdapter and keeps the Activity passed to its constructor in a public field that
 * subclasses and callers can read.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.app.Activity;

import com.briribex.pdfreader.widget.recyclerview.multitype.MultiTypeAdapter;

/**
 * 持有所属Activity的Item基类
 */
public class ActivityItemBinder extends MultiTypeAdapter {
    public Activity activity;

    public ActivityItemBinder(Activity activity) {
        super();
        this.activity = activity;
    }

}
