package com.briribex.pdfreader.widget.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a FancyCoverFlow; subclasses make each cover in getCoverFlowView.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

    public abstract View getCoverFlowView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowView(position, convertView, parent);
    }
}
