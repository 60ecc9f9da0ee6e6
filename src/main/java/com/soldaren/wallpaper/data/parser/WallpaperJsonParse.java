/*
 * Turns server JSON into BaseData items, building a VideoData or a WallpaperData for each object.
 * The two array overloads loop over the elements and delegate to parse(JSONObject, boolean). The
 * first picks the type per element from its "video" field, while the second applies the caller's
 * flag to every element. The object overload copies counters, URLs and dates, joins the intro word
 * list into one string, and flattens the nested user and level objects onto the item. All methods
 * are static and keep no state between calls.
 */
package com.soldaren.wallpaper.data.parser;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.level.LevelData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Desc : json解析工具
 */
public class WallpaperJsonParse {
    // 用空格拼接列表中非空（且不为 "null"）的词条
    private static String joinNonNullWords(List<String> descs) {
        // Null or empty input gives "" instead of null, so callers can store the result directly.
        if (descs == null || descs.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String str : descs) {
            // Skips null entries and the text null in any letter case; for example, ["sea", null,
            // "NULL", "wave"] becomes "sea wave".
            if (str != null && !str.equalsIgnoreCase("null")) {
                // Adds a separator only before the second and later kept words, so there is no
                // leading or trailing space.
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(str);
            }
        }
        return sb.toString();
    }

    /**
     * 将 json array 转成我的list
     * @param jsonArray 图片/视频数组
     * @return 解析后的数组
     */
    public static MyArrayList<BaseData> parse(JSONArray jsonArray) {
        // Returns null, not an empty list, for a null or empty array, so callers must check for
        // null.
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        MyArrayList<BaseData> dataList = new MyArrayList<>();
        // Any exception ends the whole loop, so the returned list holds only the items parsed
        // before the failing element.
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (null != jsonObject) {
                    // Only a "video" value of exactly 1 yields VideoData; any other value yields
                    // WallpaperData.
                    dataList.add(parse(
                            jsonObject, (JsonUtils.getInt(jsonObject, "video") == 1) ? true : false
                    ));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * 解析 json array 为图片/视频
     *
     * @param jsonArray    图片/视频数组
     * @param isRingtone   当前要解析的数组对象是否是视频
     * @return 解析后的数组
     */
    public static MyArrayList<BaseData> parse(JSONArray jsonArray, boolean isRingtone) {
        // Same contract as the overload above, except that the caller's flag decides the type for
        // every element.
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        MyArrayList<BaseData> dataList = new MyArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (null != jsonObject) {
                    dataList.add(parse(jsonObject, isRingtone));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * 实际解析的方法
     *
     * @param obj        图片/视频对象
     * @param isRingtone 当前要解析的数组对象是否是视频
     * @return 解析后的数据
     */
    public static BaseData parse(JSONObject obj, boolean isRingtone) {
        // Exactly one branch assigns data with a new object, so the result is never null.
        BaseData data;
        if (isRingtone) {
            VideoData ringtone = new VideoData();
            ringtone.setDataid(JsonUtils.getInt(obj, "id"));
            ringtone.commentnum = JsonUtils.getInt(obj, "comment");
            ringtone.praisenum = JsonUtils.getInt(obj, "praise");
            ringtone.dissnum = JsonUtils.getInt(obj, "diss");
            ringtone.sharenum = JsonUtils.getInt(obj, "share");
            ringtone.view_count = JsonUtils.getInt(obj, "view");
            ringtone.downnum = JsonUtils.getInt(obj, "down");

            ringtone.thumb_url = JsonUtils.getString(obj, "thumb");

            ringtone.watermark_url = JsonUtils.getString(obj, "watermark_url");
            // A non-empty watermark_url takes precedence and becomes url. The plain "url" field is
            // read only when no watermarked link is present.
            if (!StringUtils.isEmpty(ringtone.watermark_url)){
                ringtone.url = ringtone.watermark_url;
            } else {
                ringtone.url = JsonUtils.getString(obj, "url");
            }

            ringtone.upload_date = JsonUtils.getString(obj, "date");
            // "intro" is read as a JSON string and parsed by Gson into a list of words, which is
            // then joined with spaces.
            ringtone.intro = joinNonNullWords(GsonUtils.jsonToList(JsonUtils.getString(obj, "intro"), String.class));
            ringtone.hotcmt = GsonUtils.jsonToList(JsonUtils.getString(obj, "hotcmt"), CommentData.class);
            ringtone.category = JsonUtils.getInt(obj, "category");
            // VideoData keeps isnew as 1 or 0, while the wallpaper branch stores the boolean
            // itself.
            ringtone.isnew = JsonUtils.getBoolean(obj, "isnew")?1:0;
            ringtone.original = JsonUtils.getBoolean(obj, "original");
            // When this yields null, all user and level fields keep their defaults.
            SimpleUserData userInfo = GsonUtils.jsonToBean(JsonUtils.getString(obj, "user"), SimpleUserData.class);
             if (null != userInfo) {
                 ringtone.uname = userInfo.getName();
                 ringtone.user_pic_url = userInfo.getPic();
                 ringtone.suid = userInfo.getSuid();
                 ringtone.is_followee = userInfo.isIs_followee();
                 ringtone.head_pendant = userInfo.getHead_Pendant();
                 ringtone.wear_medal = userInfo.getWear_medal();
                 LevelData level = userInfo.getLv_info();

                 // Level data is optional inside the user; without it, level and level_url stay
                 // unset.
                 if (null != level) {
                     ringtone.level = level.getLevel();
                     ringtone.level_url = level.getLvIcon();
                 }
            }
            data = ringtone;
        } else {
            WallpaperData wallpaper = new WallpaperData();
            wallpaper.setDataid(JsonUtils.getInt(obj, "id"));
            wallpaper.commentnum = JsonUtils.getInt(obj, "comment");
            wallpaper.praisenum = JsonUtils.getInt(obj, "praise");
            wallpaper.dissnum = JsonUtils.getInt(obj, "diss");
            // The two branches use different field names for the same inputs: here share goes to
            // share_count, thumb goes to thumblink, and intro becomes the name.
            wallpaper.share_count = JsonUtils.getInt(obj, "share");
            wallpaper.view_count = JsonUtils.getInt(obj, "view");
            wallpaper.downnum = JsonUtils.getInt(obj, "down");

            wallpaper.thumblink = JsonUtils.getString(obj, "thumb");

            wallpaper.watermark_url = JsonUtils.getString(obj, "watermark_url");
            if (!StringUtils.isEmpty(wallpaper.watermark_url)){
                wallpaper.url = wallpaper.watermark_url;
            } else {
                wallpaper.url = JsonUtils.getString(obj, "url");
            }

            wallpaper.date = JsonUtils.getString(obj, "date");
            wallpaper.setName(joinNonNullWords(GsonUtils.jsonToList(JsonUtils.getString(obj, "intro"), String.class)));

            wallpaper.hotcmt = GsonUtils.jsonToList(JsonUtils.getString(obj, "hotcmt"), CommentData.class);
            wallpaper.category = JsonUtils.getInt(obj, "category");
            wallpaper.isnew = JsonUtils.getBoolean(obj, "isnew");
            wallpaper.original = JsonUtils.getBoolean(obj, "original");
            SimpleUserData userInfo = GsonUtils.jsonToBean(JsonUtils.getString(obj, "user"), SimpleUserData.class);
            if (null != userInfo) {
                wallpaper.uname = userInfo.getName();
                wallpaper.user_pic_url = userInfo.getPic();
                wallpaper.suid = userInfo.getSuid();
                wallpaper.is_followee = userInfo.isIs_followee();
                wallpaper.head_pendant = userInfo.getHead_Pendant();
                wallpaper.wear_medal = userInfo.getWear_medal();
                LevelData level = userInfo.getLv_info();

                if (null != level) {
                    wallpaper.level = level.getLevel();
                    wallpaper.level_url = level.getLvIcon();
                }
            }
            data = wallpaper;
        }
        // Callers receive the base type and must check or cast it to reach the VideoData or
        // WallpaperData fields.
        return data;
    }
}
