package com.soldaren.wallpaper.ui.category.listener;

/**
 * 描述：标签列表拖动越过顶部/底部时通知宿主切换分类
 */
public interface ICategoryOverScrollListener {

    /**
     * 越过顶部继续下拉
     */
    void onDragStart();

    /**
     * 越过底部继续上拉
     */
    void onDragEnd();
}
