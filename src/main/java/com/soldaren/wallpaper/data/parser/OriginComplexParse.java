package com.soldaren.wallpaper.data.parser;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.list.TempWallpaperList;
import com.soldaren.wallpaper.model.OriginData;
import com.soldaren.wallpaper.model.UserData;

import org.json.JSONObject;

/**
 * Reads the original-works page reply ({"err":0,"data":{pics, videos, authors}}). Pictures and
 * videos go into temporary lists of the original list (90001), which take part in praise and
 * comment events.
 */
public class OriginComplexParse {
    private static final int ORIGIN_LIST_ID = 90001;

    /**
     * Null for an empty or failed reply.
     */
    public static OriginData parse(String content) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(content);
            if (JsonUtils.getInt(root, "err", -1) != 0) {
                return null;
            }
            JSONObject data = JsonUtils.getJsonObject(root, "data");
            if (data == null) {
                return null;
            }
            OriginData originData = new OriginData();

            TempWallpaperList pics = new TempWallpaperList(ORIGIN_LIST_ID, true);
            pics.setData(WallpaperJsonParse.parse(JsonUtils.getJsonArray(data, "pics"), false));
            originData.setPics(pics);

            TempWallpaperList videos = new TempWallpaperList(ORIGIN_LIST_ID, true);
            videos.setData(WallpaperJsonParse.parse(JsonUtils.getJsonArray(data, "videos"), true));
            originData.setVideos(videos);

            originData.setAuthors(GsonUtils.jsonToList(JsonUtils.getString(data, "authors"), UserData.class));
            return originData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
