/*
 * Loads one topic's wallpapers page by page through the app data manager and turns the JSON reply
 * into a list that carries a hasMore flag. getListContent fetches the raw bytes for the current
 * mPage, passing the topic type, topic key and cache choice. parseContent expects err 0, then a
 * data object, then an object named by topicKey holding a res array and a hasmore flag. Paging
 * starts at 1.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.parser.WallpaperJsonParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题壁纸列表
 */
public class TopicWallpaperList extends TempWallpaperList {

    private final int topicType;
    private final String topicKey;
    private final boolean useCache;


    /**
     * 专题壁纸列表
     *
     * @param type     专题类型
     * @param topicKey 专题id
     * @param useCache 是否使用本地缓存
     */
    public TopicWallpaperList(int type, String topicKey, boolean useCache) {
        super(type, true);
        this.topicType = type;
        this.topicKey = topicKey;
        this.useCache = useCache;
    }

    @Override
    protected byte[] getListContent(boolean loadNew) {
        return AppDepend.Ins.provideDataManager()
                .getTopicList(topicType, topicKey, mPage, useCache, loadNew).execute().getData();
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream is) {
        MyArrayList<BaseData> dataList;
        try {
            String retStr = IOUtils.convertStreamToString(is);
            if (StringUtils.isEmpty(retStr)) {
                return null; // 结果为空
            }

            // Each missing level returns null rather than an empty list: e.g. {"err":0,"data":{}}
            // yields null because data has no object under topicKey.
            JSONObject resJson = new JSONObject(retStr);
            int err = JsonUtils.getInt(resJson, "err");
            // Any nonzero err is treated as a failed reply.
            if (err != 0) {
                return null;
            }

            JSONObject dataJson = JsonUtils.getJsonObject(resJson, "data");
            if (dataJson == null) {
                return null;
            }

            JSONObject typeJson = JsonUtils.getJsonObject(dataJson, topicKey);
            if (typeJson == null) {
                return null;
            }

            JSONArray resJsonArray = JsonUtils.getJsonArray(typeJson, "res");
            dataList = WallpaperJsonParse.parse(resJsonArray);
            if (dataList == null) {
                return null;
            }

            // hasmore is read from the same topic object as res, not from the top level.
            boolean hasMore = JsonUtils.getBoolean(typeJson, "hasmore");
            dataList.hasMore = hasMore;

        } catch (Exception e) {
            // Any exception, including malformed JSON, is printed and becomes null, the same
            // result as the empty and error cases above.
            e.printStackTrace();
            return null;
        }

        return dataList;
    }

    @Override
    protected int getDefaultPage() {
        // Topic pages are numbered from 1.
        return 1;
    }
}
