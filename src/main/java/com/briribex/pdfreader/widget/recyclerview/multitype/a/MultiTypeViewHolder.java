/*
 * Base holder that keeps the adapter that created it and receives its typed item in bind.
 * MultiTypeAdapter builds subclasses by reflection through a (View, A) constructor and resolves A
 * from the first type argument, so A must stay first.
 */
package com.briribex.pdfreader.widget.recyclerview.multitype.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briribex.pdfreader.widget.recyclerview.multitype.MultiTypeAdapter;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

public abstract class MultiTypeViewHolder<A extends MultiTypeAdapter, T extends MultiType>
        extends RecyclerView.ViewHolder {

    protected A adapter;

    public MultiTypeViewHolder(View itemView, A adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    // 这里 item 类型允许调用使用，避免类型转换出错
    public abstract void bind(int position, T item);
}
