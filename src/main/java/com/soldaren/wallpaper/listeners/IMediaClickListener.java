package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 列表中资源（图片、视频）的点击监听器
 */
public interface IMediaClickListener {
    /**
     * @param activity  当前界面
     * @param pos       点击的位置
     * @param listDatas 资源列表（MediaData 或 BaseData）
     */
    void onMediaClick(Activity activity, int pos, ArrayList listDatas);
}
