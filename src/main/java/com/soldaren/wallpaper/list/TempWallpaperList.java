package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.wallpaper.model.BaseData;

import java.io.InputStream;

/**
 * 临时壁纸列表：不使用缓存。
 * 直接使用时，列表数据由 setData 给出（如专题中的图片、视频），没有可以继续加载的数据源；
 * 子类实现 getListContent、parseContent 从服务器分页获取数据。
 */
public class TempWallpaperList extends BaseWallpaperList {

    /**
     * @param id            列表id
     * @param registerEvent 是否响应点赞、评论等事件
     */
    public TempWallpaperList(int id, boolean registerEvent) {
        super(id, registerEvent);
    }

    @Override
    protected byte[] getListContent(boolean bForceRetrieve) {
        // 数据由 setData 给出，没有数据源
        return null;
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream in) {
        return null;
    }
}
