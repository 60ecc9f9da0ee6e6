/*
 * Turns a topic JSON string into a TopicData by reading each top-level section in turn. The info,
 * circles_tags and shopitems sections are read as strings and mapped by Gson helpers. The videos
 * and pics arrays go through WallpaperJsonParse into their own TempWallpaperList. Empty input, or
 * any exception thrown during parsing, gives null rather than a partly filled object.
 */
package com.soldaren.wallpaper.data.parser;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.list.TempWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.GoodsData;
import com.soldaren.wallpaper.model.topic.TopicData;
import com.soldaren.wallpaper.model.topic.TopicInfoData;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDataParse {

    public static TopicData parse(String dataStr) {
        // Returns null straight away for empty input, before any JSON parsing.
        if (StringUtils.isEmpty(dataStr)) {
            return null;
        }

        try {
            TopicData topicData = new TopicData();
            JSONObject topicObj = new JSONObject(dataStr);
            String jsonStr;

            // 解析info部分
            jsonStr = JsonUtils.getString(topicObj, "info");
            topicData.setInfo(GsonUtils.jsonToBean(jsonStr, TopicInfoData.class));

            // 解析circles参数
            jsonStr = JsonUtils.getString(topicObj, "circles_tags");
            topicData.setCircles(GsonUtils.jsonToList(jsonStr, CirclesData.class));

            // 解析videos部分
            TempWallpaperList videos = new TempWallpaperList(WallpaperListManager.LID_TOPIC_MEDIA_LIST, true);
            JSONArray videoArray = JsonUtils.getJsonArray(topicObj, "videos");
            videos.setData(WallpaperJsonParse.parse(videoArray));
            topicData.setVideos(videos);

            // 解析pics部分
            TempWallpaperList pics = new TempWallpaperList(WallpaperListManager.LID_TOPIC_MEDIA_LIST, true);
            JSONArray picArray = JsonUtils.getJsonArray(topicObj, "pics");
            pics.setData(WallpaperJsonParse.parse(picArray));
            topicData.setPics(pics);

            // 解析shopitems
            jsonStr = JsonUtils.getString(topicObj, "shopitems");
            topicData.setShopitems(GsonUtils.jsonToList(jsonStr, GoodsData.class));

            return topicData;

        } catch (Exception e) {
            // Any parsing failure is only logged, and control falls through to return null.
            e.printStackTrace();
        }

        return null;
    }
}
