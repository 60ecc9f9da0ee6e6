/*
 * Wraps a ready-made list of VideoData as a WallpaperList that never loads anything. The listener
 * and retrieve methods do nothing, the page size equals the list size, and hasMoreData is always
 * false.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.wallpaper.model.VideoData;

import java.util.List;

/**
 * 封装推荐给插件的壁纸列表
 */

public class PluginRecommendList extends WallpaperList {
    private List<VideoData> videoList;

    public PluginRecommendList(List<VideoData> list) {
        videoList = list;
    }

    @Override
    public int getListID() {
        return WallpaperListManager.LID_PLUGIN_RECOMMEND_LIST;
    }

    @Override
    public void setListener(IMelnodexListListener listener) {

    }

    @Override
    public void removeListener(IMelnodexListListener listener) {

    }

    @Override
    public void removeAllListener() {

    }

    @Override
    public void retrieveData() {

    }

    @Override
    public void forceRetrieveData() {

    }

    @Override
    public int getListSize() {
        // A null list counts as empty.
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public VideoData getListData(int index) {
        // An index outside the list, or a null list, returns null instead of throwing.
        if (videoList != null && index >= 0 && index < videoList.size()) {
            return videoList.get(index);
        } else {
            return null;
        }
    }


    /**
     *  列表已整理好，所以 pageSize = listSize
     * */
    @Override
    public int getPageSize() {
        return getListSize();
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }
}
