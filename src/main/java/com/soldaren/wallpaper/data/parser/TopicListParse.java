package com.soldaren.wallpaper.data.parser;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.list.TempWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.GoodsData;
import com.soldaren.wallpaper.model.topic.TopicInfoData;
import com.soldaren.wallpaper.model.topic.TopicListData;

import org.json.JSONObject;

/**
 * Reads a topic page reply ({"err":0,"data":{info, circles_tags, videos, pics, shopitems}}), the
 * same parts TopicDataParse reads. The pictures and videos go into temporary lists that take part
 * in praise and comment events.
 */
public class TopicListParse {

    /**
     * Null for an empty or failed reply. topicId and isSortTypeNew name the request the reply
     * answers.
     */
    public static TopicListData parse(String content, int topicId, boolean isSortTypeNew) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(content);
            if (JsonUtils.getInt(root, "err", -1) != 0) {
                return null;
            }
            JSONObject topicObj = JsonUtils.getJsonObject(root, "data");
            if (topicObj == null) {
                return null;
            }

            TopicListData topicData = new TopicListData();
            topicData.setInfo(GsonUtils.jsonToBean(JsonUtils.getString(topicObj, "info"), TopicInfoData.class));
            topicData.setCircles(GsonUtils.jsonToList(JsonUtils.getString(topicObj, "circles_tags"), CirclesData.class));

            TempWallpaperList videos = new TempWallpaperList(WallpaperListManager.LID_TOPIC_MEDIA_LIST, true);
            videos.setData(WallpaperJsonParse.parse(JsonUtils.getJsonArray(topicObj, "videos")));
            topicData.setVideos(videos);

            TempWallpaperList pics = new TempWallpaperList(WallpaperListManager.LID_TOPIC_MEDIA_LIST, true);
            pics.setData(WallpaperJsonParse.parse(JsonUtils.getJsonArray(topicObj, "pics")));
            topicData.setPics(pics);

            topicData.setShopitems(GsonUtils.jsonToList(JsonUtils.getString(topicObj, "shopitems"), GoodsData.class));
            return topicData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
