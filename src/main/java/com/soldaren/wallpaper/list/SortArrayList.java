/*
 * ArrayList whose get can read in reverse order when desc is set; iteration and the other methods
 * keep the stored order.
 */
package com.soldaren.wallpaper.list;

import java.util.ArrayList;

/**
 * 可以通过 desc 来倒序获取 list 中的数据
 */
public class SortArrayList<T> extends ArrayList<T> {
    private boolean desc = false;

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    @Override
    public T get(int index) {
        // 一定要注意，只是返回结果，而不会改变 list 中的数据
        return desc ? super.get(size() - 1 - index) : super.get(index);
    }
}
