package com.soldaren.wallpaper.adapter;

import com.soldaren.wallpaper.model.BaseData;

import java.util.List;

/**
 * Draggable grid of the auto-change list in UserCurrentMediaFragment: the same grid as
 * CurrentUseListAdapter (delete button on each item, add button last, drag-end listener).
 */
public class AutoChangeLiveWallpaperListAdapter extends CurrentUseListAdapter {

    public AutoChangeLiveWallpaperListAdapter(List<BaseData> data, boolean isVideoList) {
        super(data, isVideoList);
    }
}
