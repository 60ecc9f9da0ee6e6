package com.soldaren.wallpaper.list.collect;

import com.soldaren.wallpaper.model.BaseData;

import java.util.List;

/**
 * 收藏列表：收藏管理器增删收藏时同步修改列表
 */
public interface ICollectList {
    void insert(BaseData data);

    void insert(List<BaseData> dataList);

    void remove(Integer id);

    void remove(List<Integer> idList);

    void clear();
}
