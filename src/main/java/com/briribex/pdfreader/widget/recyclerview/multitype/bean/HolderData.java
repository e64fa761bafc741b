/*
 * Pairs a layout resource with the holder class that MultiTypeAdapter inflates and instantiates
 * for one view type. The no-argument constructor leaves the class null and the layout 0.
 */
package com.briribex.pdfreader.widget.recyclerview.multitype.bean;

import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

public class HolderData<T extends MultiTypeViewHolder> {

    private Class<T> holderClass;
    private int layoutRes;

    public HolderData() {

    }

    public HolderData(Class<T> holderClass, int layoutRes) {
        this.holderClass = holderClass;
        this.layoutRes = layoutRes;
    }

    public Class<T> getHolderClass() {
        return holderClass;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
