package com.soldaren.wallpaper.ui.category.listener;

/**
 * 描述：长按分类标签，在该标签下添加数据
 */
public interface ICategoryLabelAddDataListener {

    void onLongClick(int classId, int labelId, String labelName);
}
