package com.soldaren.wallpaper.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据适配器：每个数据项生成一个标签 view，另可提供一个展开/收起的 view。
 */
public abstract class TagAdapter<T> {

    public interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> datas;
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public void setList(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 超出最大行数时显示在末尾的展开/收起 view，返回 null 表示没有
     */
    public View getExpendView(FlowLayout parent) {
        return null;
    }

    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }
}
