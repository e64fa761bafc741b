/*
 * Header row for the format-convert list. The holder only wraps its view, and bind ignores the
 * item, so the header always shows exactly what its layout defines.
 */
package com.briribex.pdfreader.screen.home.view.holder;

import android.view.View;

import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

public class FormatConvertHeaderMultiHolder extends MultiTypeViewHolder<ActivityItemBinder, MultiType> {

    public FormatConvertHeaderMultiHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);
    }

    @Override
    public void bind(int position, MultiType item) {

    }
}
