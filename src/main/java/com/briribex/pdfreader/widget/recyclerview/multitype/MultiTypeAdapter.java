/*
 * Serves a RecyclerView from a flat list of MultiType items, where each item's type field is its
 * view type. A registry maps each view type to a HolderData that names a layout and a holder
 * class. Callers register holder data for every type they will add, then add items.
 * onCreateViewHolder inflates the layout and builds the holder by reflection, and onBindViewHolder
 * passes the item at that position to the holder's bind. getSpanSize2 reports each item's stored
 * span size.
 */
package com.briribex.pdfreader.widget.recyclerview.multitype;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.HolderData;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 多类型 RecyclerView 适配器
 */
public class MultiTypeAdapter extends RecyclerView.Adapter {

    /**
     * RecyclerView positions index straight into this list. addItems and clearItems change it
     * without calling any notify method, so the caller must notify the adapter after changing it.
     */
    protected List<MultiType> items = new ArrayList<>();
    /**
     * Keyed by the view type value. Registering again for the same type replaces the earlier
     * HolderData.
     */
    protected SparseArray<HolderData> holderDatas = new SparseArray<>();
    /**
     * createHolder appends every holder it builds, and nothing in this class removes them.
     */
    protected List<MultiTypeViewHolder> holders = new ArrayList<>();

    public MultiTypeAdapter() {

    }

    @SuppressWarnings({"all", "unchecked"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MultiTypeViewHolder multiTypeViewHolder = (MultiTypeViewHolder) holder;
        bindHolder(multiTypeViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // A HolderData must be registered for the returned type, or createHolder throws.
        return items.get(position).getType();
    }

    // 通过反射以 (View, Adapter) 构造函数创建对应 viewType 的 ViewHolder
    @SuppressWarnings({"all", "unchecked"})
    public MultiTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        HolderData<MultiTypeViewHolder> multiHolderData = holderDatas.get(viewType);
        if (multiHolderData == null) {
            throw new RuntimeException("viewType to MultiHolderData Error, MultiHolderData is null");
        }
        int layoutRes = multiHolderData.getLayoutRes();
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        Class<MultiTypeViewHolder> multiTypeViewHolderClass = multiHolderData.getHolderClass();
        // The constructor's adapter parameter type is read from the first type argument of the
        // holder class's direct superclass. For example, a holder declared as extends
        // MultiTypeViewHolder<MultiTypeAdapter, Item> needs a public (View, MultiTypeAdapter)
        // constructor. If the superclass is not parameterized, the cast to ParameterizedType
        // throws ClassCastException.
        Type tType = multiTypeViewHolderClass.getGenericSuperclass();
        Class<MultiTypeAdapter> genericClazz = (Class<MultiTypeAdapter>)
                ((ParameterizedType) tType).getActualTypeArguments()[0];
        try {
            MultiTypeViewHolder holder = multiTypeViewHolderClass
                    .getConstructor(View.class, genericClazz).newInstance(view, this);
            holders.add(holder);
            return holder;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Reached only after a reflection failure has been printed. It turns every such failure
        // into one RuntimeException, so this method never returns null.
        throw new RuntimeException("BaseMultiHolder newInstance Error");
    }

    @SuppressWarnings({"all", "unchecked"})
    public void bindHolder(MultiTypeViewHolder multiTypeViewHolder, int position) {
        multiTypeViewHolder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the span stored on the item, which is 1 unless it was set otherwise.
     */
    public int getSpanSize2(int position) {
        return items.get(position).getSpanSize();
    }

    /**
     * Appends the given items to the end of the list. A null list is ignored, and the adapter is
     * returned for chaining.
     */
    public <T extends MultiType> MultiTypeAdapter addItems(List<T> items) {
        if (items == null) return this;
        this.items.addAll(items);
        return this;
    }

    public void clearItems() {
        this.items.clear();
    }

    /**
     * SparseArray.put takes an int, so a null viewType fails on unboxing with a
     * NullPointerException.
     */
    public MultiTypeAdapter registerHolderData(Integer viewType, HolderData holderData) {
        holderDatas.put(viewType, holderData);
        return this;
    }

    /**
     * The shortcuts cover TYPE_A to TYPE_F only. TYPE_NORMAL and TYPE_G to TYPE_K must be
     * registered through registerHolderData.
     */
    public MultiTypeAdapter registerTypeA(HolderData holderData) {
        return registerHolderData(MultiType.TYPE_A, holderData);
    }

    public MultiTypeAdapter registerTypeB(HolderData holderData) {
        return registerHolderData(MultiType.TYPE_B, holderData);
    }

    public MultiTypeAdapter registerTypeC(HolderData holderData) {
        return registerHolderData(MultiType.TYPE_C, holderData);
    }

    public MultiTypeAdapter registerTypeD(HolderData holderData) {
        return registerHolderData(MultiType.TYPE_D, holderData);
    }

    public MultiTypeAdapter registerTypeE(HolderData holderData) {
        return registerHolderData(MultiType.TYPE_E, holderData);
    }

    public MultiTypeAdapter registerTypeF(HolderData holderData) {
        return registerHolderData(MultiType.TYPE_F, holderData);
    }

}
