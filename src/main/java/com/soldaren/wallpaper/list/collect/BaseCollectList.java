package com.soldaren.wallpaper.list.collect;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.model.BaseData;

import java.util.List;

/**
 * 收藏的资源列表（图片、视频、专辑）。
 * 收藏的id保存在本地（CollectManager），列表按id分页向服务器请求资源详情，
 * 以最后一项的id作为下一页的起点。
 */
public abstract class BaseCollectList extends MelnodexList<BaseData> implements ICollectList {

    public BaseCollectList(int id) {
        super(id);
    }

    /**
     * 获取一页收藏的资源
     *
     * @param lastId   上一页最后一项的id，-1 表示从头开始
     * @param pageSize 一页的大小
     * @return {"hasmore":..,"data":"[..]"} 的内容，请求出错时返回null
     */
    protected abstract byte[] getCollectList(int lastId, int pageSize);

    /**
     * 本地没有任何收藏时的列表内容
     */
    protected byte[] getEmptyByte() {
        return "{\"hasmore\":false,\"data\":\"[]\"}".getBytes();
    }

    @Override
    protected byte[] getListContent(boolean isUpdate) {
        int lastId = -1;
        if (!isUpdate && mData != null && mData.size() > 0) {
            BaseData last = mData.get(mData.size() - 1);
            if (last != null) {
                lastId = last.getDataid();
            }
        }
        return getCollectList(lastId, mPageSize);
    }

    @Override
    public void insert(BaseData data) {
        if (data == null) {
            return;
        }
        if (mData != null) {
            // 新收藏放在最前面，与重新加载时的顺序一致
            mData.add(0, data);
        }
        if (mCache != null) {
            mCache.setForceOld();
        }
        dispatchListener(-1);
    }

    @Override
    public void insert(List<BaseData> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        if (mData != null) {
            for (int i = dataList.size() - 1; i >= 0; i--) {
                BaseData data = dataList.get(i);
                if (data != null) {
                    mData.add(0, data);
                }
            }
        }
        if (mCache != null) {
            mCache.setForceOld();
        }
        dispatchListener(-1);
    }

    @Override
    public void remove(Integer id) {
        if (id == null) {
            return;
        }
        removeById(id);
        if (mCache != null) {
            mCache.setForceOld();
        }
        dispatchListener(-1);
    }

    @Override
    public void remove(List<Integer> idList) {
        if (idList == null || idList.size() == 0) {
            return;
        }
        for (Integer id : idList) {
            if (id != null) {
                removeById(id);
            }
        }
        if (mCache != null) {
            mCache.setForceOld();
        }
        dispatchListener(-1);
    }

    @Override
    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        if (mCache != null) {
            mCache.setForceOld();
        }
        dispatchListener(-1);
    }

    private void removeById(int id) {
        if (mData == null) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            BaseData data = mData.get(i);
            if (data != null && data.getDataid() == id) {
                mData.remove(i);
                return;
            }
        }
    }
}
