package com.soldaren.wallpaper.data.parser;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SearchComplexData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.model.UserAttentionData;

import org.json.JSONObject;

/**
 * Reads the combined search reply ({"err":0,"data":{topics, circles, pics, videos, authors,
 * posts, posts_hasmore}}).
 */
public class SearchComplexParse {

    /**
     * Null for an empty or failed reply; parts the reply leaves out stay null.
     */
    public SearchComplexData parse(String content) {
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
            SearchComplexData searchData = new SearchComplexData();
            searchData.setTopics(GsonUtils.jsonToList(JsonUtils.getString(data, "topics"), TopicCollData.class));
            searchData.setCircles(GsonUtils.jsonToList(JsonUtils.getString(data, "circles"), CirclesData.class));
            searchData.setPics(GsonUtils.jsonToList(JsonUtils.getString(data, "pics"), MediaData.class));
            searchData.setVideos(GsonUtils.jsonToList(JsonUtils.getString(data, "videos"), MediaData.class));
            searchData.setAuthors(GsonUtils.jsonToList(JsonUtils.getString(data, "authors"), UserAttentionData.class));
            MyArrayList<PostData> posts = GsonUtils.jsonToMyList(JsonUtils.getString(data, "posts"), PostData.class);
            if (posts != null) {
                posts.hasMore = JsonUtils.getBoolean(data, "posts_hasmore");
            }
            searchData.setPosts(posts);
            return searchData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
