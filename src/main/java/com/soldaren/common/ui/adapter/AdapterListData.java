package com.soldaren.common.ui.adapter;

import java.util.List;

/**
 * AdapterData over a plain list; a null list counts as empty.
 */
public class AdapterListData<T> implements AdapterData<T> {
    private final List<T> mList;

    public AdapterListData(List<T> list) {
        mList = list;
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getListSize() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getListData(int position) {
        if (mList == null || position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }
}
