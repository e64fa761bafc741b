/*
 * Base data class for adapter items that carry a view type and a span size. Its static helpers
 * stamp a type and span onto a single item or onto every item of a list. New items default to
 * TYPE_NORMAL with span 1. MultiTypeAdapter reads the type for getItemViewType and the span for
 * getSpanSize2, so changing either field after the item is in the adapter changes what later
 * lookups return. equals and hashCode use only these two fields.
 */
package com.briribex.pdfreader.widget.recyclerview.multitype.bean;

import java.io.Serializable;
import java.util.List;

public class MultiType implements Serializable {
    // viewType
    public static final int TYPE_NORMAL = 535250;
    /**
     * TYPE_A to TYPE_K are consecutive values after TYPE_NORMAL. The adapter keys its HolderData
     * registry by these values, so every type that items use needs its own registration.
     */
    public static final int TYPE_A = 535251;
    public static final int TYPE_B = 535252;
    public static final int TYPE_C = 535253;
    public static final int TYPE_D = 535254;
    public static final int TYPE_E = 535255;
    public static final int TYPE_F = 535256;
    public static final int TYPE_G = 535257;
    public static final int TYPE_H = 535258;
    public static final int TYPE_I = 535259;
    public static final int TYPE_J = 535260;
    public static final int TYPE_K = 535261;


    /**
     * This default is used by the no-argument and one-argument constructors. The one-argument
     * static helpers pass 1 explicitly.
     */
    public static final int SPAN_SIZE_NORMAL = 1;


    // viewType
    private int type = TYPE_NORMAL;
    private int spanSize = SPAN_SIZE_NORMAL;

    public MultiType() {

    }

    /**
     * Leaves the span size at SPAN_SIZE_NORMAL.
     */
    public MultiType(int type) {
        this.type = type;
    }

    public MultiType(int type, int spanSize) {
        this.type = type;
        this.spanSize = spanSize;
    }

    /**
     * MultiTypeAdapter.getItemViewType returns this value unchanged for the item's position.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * MultiTypeAdapter.getSpanSize2 returns this value. It is not range-checked, so 0 or negative
     * values pass through.
     */
    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null. Instances of different subclasses compare equal
        // when type and span match, even if their other content differs.
        if (!(o instanceof MultiType)) {
            return false;
        }
        MultiType multiType = (MultiType) o;
        return multiType.type == type && multiType.spanSize == spanSize;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike. For example, TYPE_A with
        // span 2 gives 31 * 535251 + 2 = 16592783.
        return 31 * type + spanSize;
    }

//    -----------------------------------  同类型of方法    -------------------------------------------

    public static <T extends MultiType> List<T> setMultiTypeList(List<T> data, int type, int spanSize) {
        // Changes the given items in place and returns the same list. A null list returns null,
        // and an empty list comes back unchanged. Items that are also held in another list, or
        // already in the adapter, change there too.
        if (data == null) return null;
        for (T item : data) {
            item.setType(type);
            item.setSpanSize(spanSize);
        }
        return data;
    }

    /**
     * Each letter has two helpers: one takes an explicit span, and the other passes span 1 with
     * the same TYPE constant.
     */
    public static <T extends MultiType> List<T> setMultiTypeListA(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_A, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListA(List<T> data) {
        return setMultiTypeList(data, TYPE_A, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListB(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_B, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListB(List<T> data) {
        return setMultiTypeList(data, TYPE_B, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListC(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_C, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListC(List<T> data) {
        return setMultiTypeList(data, TYPE_C, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListD(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_D, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListD(List<T> data) {
        return setMultiTypeList(data, TYPE_D, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListE(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_E, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListE(List<T> data) {
        return setMultiTypeList(data, TYPE_E, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListF(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_F, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListF(List<T> data) {
        return setMultiTypeList(data, TYPE_F, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListG(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_G, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListG(List<T> data) {
        return setMultiTypeList(data, TYPE_G, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListH(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_H, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListH(List<T> data) {
        return setMultiTypeList(data, TYPE_H, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListI(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_I, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListI(List<T> data) {
        return setMultiTypeList(data, TYPE_I, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListJ(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_J, spanSize);
    }

    public static <T extends MultiType> List<T> setMultiTypeListJ(List<T> data) {
        return setMultiTypeList(data, TYPE_J, 1);
    }

    public static <T extends MultiType> List<T> setMultiTypeListK(List<T> data, int spanSize) {
        return setMultiTypeList(data, TYPE_K, spanSize);
    }

    /**
     * Like every list helper, this returns its argument, so it can be passed straight to the
     * adapter, as in addItems(MultiType.setMultiTypeListK(list)).
     */
    public static <T extends MultiType> List<T> setMultiTypeListK(List<T> data) {
        return setMultiTypeList(data, TYPE_K, 1);
    }

//    -----------------------------------  单独项目of方法    -------------------------------------------


    public static <T extends MultiType> T setMultiType(T data, int type, int spanSize) {
        // Single-item counterpart of setMultiTypeList. It stamps the type and span on data and
        // returns the same object, and null returns null.
        if (data == null) return null;
        data.setType(type);
        data.setSpanSize(spanSize);
        return data;
    }

    /**
     * The per-letter shortcuts mirror the list helpers. For example, setMultiTypeC(item) sets type
     * TYPE_C with span 1, while setMultiTypeC(item, 3) sets span 3.
     */
    public static <T extends MultiType> T setMultiTypeA(T data, int spanSize) {
        return setMultiType(data, TYPE_A, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeA(T data) {
        return setMultiType(data, TYPE_A, 1);
    }

    public static <T extends MultiType> T setMultiTypeB(T data, int spanSize) {
        return setMultiType(data, TYPE_B, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeB(T data) {
        return setMultiType(data, TYPE_B, 1);
    }

    public static <T extends MultiType> T setMultiTypeC(T data, int spanSize) {
        return setMultiType(data, TYPE_C, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeC(T data) {
        return setMultiType(data, TYPE_C, 1);
    }

    public static <T extends MultiType> T setMultiTypeD(T data, int spanSize) {
        return setMultiType(data, TYPE_D, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeD(T data) {
        return setMultiType(data, TYPE_D, 1);
    }

    public static <T extends MultiType> T setMultiTypeE(T data, int spanSize) {
        return setMultiType(data, TYPE_E, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeE(T data) {
        return setMultiType(data, TYPE_E, 1);
    }

    public static <T extends MultiType> T setMultiTypeF(T data, int spanSize) {
        return setMultiType(data, TYPE_F, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeF(T data) {
        return setMultiType(data, TYPE_F, 1);
    }

    public static <T extends MultiType> T setMultiTypeG(T data, int spanSize) {
        return setMultiType(data, TYPE_G, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeG(T data) {
        return setMultiType(data, TYPE_G, 1);
    }

    public static <T extends MultiType> T setMultiTypeH(T data, int spanSize) {
        return setMultiType(data, TYPE_H, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeH(T data) {
        return setMultiType(data, TYPE_H, 1);
    }

    public static <T extends MultiType> T setMultiTypeI(T data, int spanSize) {
        return setMultiType(data, TYPE_I, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeI(T data) {
        return setMultiType(data, TYPE_I, 1);
    }

    public static <T extends MultiType> T setMultiTypeJ(T data, int spanSize) {
        return setMultiType(data, TYPE_J, spanSize);
    }

    public static <T extends MultiType> T setMultiTypeJ(T data) {
        return setMultiType(data, TYPE_J, 1);
    }

    public static <T extends MultiType> T setMultiTypeK(T data, int spanSize) {
        return setMultiType(data, TYPE_K, spanSize);
    }

    /**
     * As with the other one-argument shortcuts, the span is reset to 1 even if the item had a
     * different span before.
     */
    public static <T extends MultiType> T setMultiTypeK(T data) {
        return setMultiType(data, TYPE_K, 1);
    }

}
