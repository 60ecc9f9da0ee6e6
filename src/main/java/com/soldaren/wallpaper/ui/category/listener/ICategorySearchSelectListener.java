package com.soldaren.wallpaper.ui.category.listener;

import com.soldaren.wallpaper.model.BaseData;

/**
 * 描述：分类下搜索添加数据时的选中回调，由搜索界面实现，列表页调用
 */
public interface ICategorySearchSelectListener {

    /**
     * 是否已经添加到当前标签下
     */
    boolean isAdded(int dataId);

    /**
     * 是否已选中
     */
    boolean isSelected(int dataId);

    /**
     * 点击选择框：选中/取消选中
     */
    void onCheckClick(BaseData data);

    /**
     * 全选时逐个加入选中
     */
    void onChecked(BaseData data);
}
