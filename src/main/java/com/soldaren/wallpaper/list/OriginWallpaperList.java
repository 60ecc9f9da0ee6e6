/*
 * Loads pages of original pictures or videos, chosen once by the isVideo flag, and parses them
 * into BaseData through WallpaperJsonParse. The same word, "video" or "pic", is sent to
 * getOriginList as the media type and is also the key used twice to unwrap the reply, as
 * data.video.video or data.pic.pic. Each request also logs the page being loaded.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.parser.WallpaperJsonParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BaseData;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 原创作品列表
 */

public class OriginWallpaperList extends BaseWallpaperList {
    private final boolean isVideo;
    private final String mediaType;

    public OriginWallpaperList(int listId, boolean isVideo) {
        super(listId, true);
        this.isVideo = isVideo;
        // Fixed at construction, so the request and the parse keys always agree.
        this.mediaType = isVideo ? "video" : "pic";
    }
    
    @Override
    protected byte[] getListContent(boolean isNew) {
        int pageno;
        if (isNew) {
            pageno = 0;
        } else {
            pageno = mPage;
        }

        // The event is logged before the request, so failed loads are counted too.
        UmengEvent.logOriginalListLoadPage(isVideo? "video":"pic", pageno);
        
        byte[] data = AppDepend.Ins.provideDataManager().getOriginList(mID, pageno, mediaType, isNew).execute().getData();
        
        return data;
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream inputStream) {
        try {
            String szContent = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(szContent)) {
                return null;
            }
            JSONObject root = new JSONObject(szContent);
            int err = JsonUtils.getInt(root, "err");
            if (err != 0) {
                return null;
            }
            JSONObject dataObj = JsonUtils.getJsonObject(root, "data");
            if (null == dataObj) {
                return null;
            }

            // Example: for a video list the array is read from data, then video, then video, and
            // hasmore sits beside it in data.video.
            dataObj = JsonUtils.getJsonObject(dataObj, isVideo? "video" : "pic");
            if (null == dataObj) {
                return null;
            }

            MyArrayList<BaseData> wallpaperList = WallpaperJsonParse.parse(JsonUtils.getJsonArray(dataObj, isVideo? "video" : "pic"));
            // A null parse, like any missing level above it, returns null to the base list.
            if (null == wallpaperList) {
                return null;
            }
            wallpaperList.hasMore = JsonUtils.getBoolean(dataObj, "hasmore");

            return wallpaperList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
