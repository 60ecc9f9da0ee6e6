/*
 * Base for lists filled from a database: the constructor leaves mCache null and loads every stored
 * item into mData, and subclasses supply loading and insertion.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.wallpaper.model.BaseData;

import java.util.List;

public abstract class GreenDBList extends WallpaperList {
    private static final String TAG = "GreenDBList";

    protected GreenDBList(int dataType) {
        super(dataType);
        mCache = null;
        mData = new MyArrayList<>();
        // Called from the superclass constructor, so subclass implementations run before their own
        // fields are initialised.
        mData.addAll(loadAllFromDatabase());
    }
    protected abstract List<BaseData> loadAllFromDatabase();
    protected abstract void insertData(BaseData data);

    /**
     * Linear scan by data id; an empty list returns false.
     */
    public boolean isInList(int dataId) {
        for (BaseData data : mData) {
            if (data.getDataid() == dataId) {
                return true;
            }
        }
        return false;
    }
}
