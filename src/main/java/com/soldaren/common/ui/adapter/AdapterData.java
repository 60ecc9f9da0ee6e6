package com.soldaren.common.ui.adapter;

/**
 * The data an adapter shows: a size and the item at a position (null when out of range).
 */
public interface AdapterData<T> {
    int getListSize();

    T getListData(int position);

    /** Same as getListData. */
    default T getItem(int position) {
        return getListData(position);
    }
}
