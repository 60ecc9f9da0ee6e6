package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.wallpaper.model.BaseData;

import java.util.List;

/**
 * 自动切换（轮播）列表：本地保存，改动后写入缓存
 */
public interface IAutoChangeList {
    /**
     * 添加一项，已存在时不重复添加
     *
     * @return 该项在列表中的位置
     */
    int addData(BaseData item);

    void addData(List<BaseData> itemList);

    /**
     * 使用新数据替换整个列表
     */
    void coverData(List<BaseData> dataList);

    BaseData get(int position);

    MyArrayList<BaseData> getData();

    int indexOf(BaseData baseData);

    void remove(List<Integer> dataIdList);

    void removeAll();

    int size();

    void writeCache();
}
