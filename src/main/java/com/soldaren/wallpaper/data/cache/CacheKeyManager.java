/*
 * Builds the string keys under which lists and other cached data are stored, with one method per
 * kind of content. Most methods format their arguments into a pattern and pass the result through
 * spliceVersion. That method appends the version suffix and hands the string to
 * CacheUtils.generateCacheKey. getAddedCategoryKey and getAutoChangeListKey skip that step and
 * return raw strings. The instance holds no state, so each key depends only on the arguments, the
 * default locale and CACHE_KEY_VERSION.
 */
package com.soldaren.wallpaper.data.cache;

import com.soldaren.common.utils.CacheUtils;
import com.soldaren.wallpaper.list.WallpaperListManager;

import java.util.Locale;

/**
 * 缓存key管理
 */
public class CacheKeyManager {
    /**
     * Shared by spliceVersion and the three list constants below. Changing it changes every
     * versioned key, so keys written before the change no longer match.
     */
    public static final String CACHE_KEY_VERSION = "v2";
    public static final String ORIGIN_LIST_KEY = "origin_" + "list" + CACHE_KEY_VERSION;
    public static final String CATEGORY_CLASSES_LIST_KEY = "category_classes_" + "list"
            + CACHE_KEY_VERSION;
    public static final String CIRCLES_CLASSES_LIST_KEY = "circles_classes_" + "list"
            + CACHE_KEY_VERSION;

    /**
     * Returns the one instance, which is created when InstanceHolder is initialized on the first
     * call.
     */
    public static CacheKeyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CacheKeyManager INSTANCE = new CacheKeyManager();
    }

    private CacheKeyManager() {
    }

    /**
     * Not versioned: type 2 and logo "abc" give "2_abc" directly, without spliceVersion or
     * CacheUtils.
     */
    public String getAddedCategoryKey(int type, String logo) {
        return String.format(Locale.getDefault(), "%d_%s", type, logo);
    }

    /**
     * Also unversioned; type 3 yields "3.list.tmp".
     */
    public String getAutoChangeListKey(int type) {
        return type + ".list" + ".tmp";
    }

    public String getCategoryLabelKey(int categoryId) {
        return spliceVersion(String.format(Locale.getDefault(), "ctg_label_list_%d", categoryId));
    }

    public String getCategoryListKey(int categoryId, int page) {
        return spliceVersion(String.format(Locale.getDefault(), "ctg_detail_list_%d_%d", categoryId, page));
    }

    public String getCirclesListKey(int category) {
        return spliceVersion(String.format(Locale.getDefault(), "circles_list_%d", category));
    }

    public String getCirclesSearchListKey(String keyword) {
        // Uses the keyword's hashCode, so the keyword text never appears in the key. Keywords with
        // equal hash codes share one key.
        return spliceVersion(String.format(Locale.getDefault(), "circles_search_list_%d", keyword.hashCode()));
    }

    public String getCirclesPostListKey(int circleId, int order) {
        return spliceVersion(String.format(Locale.getDefault(), "circles_post_list_%1$d_%2$d",
                circleId, order));
    }

    public String getCirclesUserListKey(int userCode) {
        return spliceVersion(String.format(Locale.getDefault(), "circles_user_list_%d", userCode));
    }

    /**
     * Prefixes WallpaperListManager.LID_COMMENT_LIST, so changing that value changes these keys
     * too.
     */
    public String getCommentListKey(String postCode, int order) {
        return spliceVersion(String.format(Locale.getDefault(), "%d_%s_%d.list", WallpaperListManager.LID_COMMENT_LIST,
                postCode, order));
    }

    public String getSearchHotWordListKey() {
        return spliceVersion("hotkey_list");
    }

    public String getSearchListV1Key(String keyword, String order) {
        return spliceVersion(String.format(Locale.getDefault(), "%d_%s_list", keyword.hashCode(), order));
    }

    public String getSearchListKey(String keyword, String order) {
        // Unlike getSearchListV1Key, the raw keyword goes into the key, with order placed first.
        return spliceVersion(String.format(Locale.getDefault(), "search_%s_%s", order, keyword));
    }

    public String getTopicCollListKey(String code) {
        return spliceVersion(String.format(Locale.getDefault(), "topic_coll_list_%s_list", code));
    }

    public String getTopicListKey(int topicId) {
        return spliceVersion(String.format(Locale.getDefault(), "topic_list_%d", topicId));
    }

    public String getUploadRecommendTagListKey() {
        return spliceVersion("upload_recommend_tag_list");
    }

    public String getUserAlbumListKey() {
        return spliceVersion("user_collect_album_list");
    }

    public String getUserAttentionListKey(int userCode) {
        return spliceVersion(String.format(Locale.getDefault(), "user_%s_attention_list", userCode));
    }

    public String getUserAttentionPostKey(int userCode) {
        // Built by concatenation: userCode 42 gives "999999971_42_list" before versioning.
        return spliceVersion("999999971_" + userCode + "_list");
    }

    public String getUserCommentListKey(int order, int filter) {
        return spliceVersion(String.format(Locale.getDefault(), "%d_%d_list", order, filter));
    }

    public String getUserFansListKey(int userCode) {
        return spliceVersion(String.format(Locale.getDefault(), "user_%d_fans_list", userCode));
    }

    public String getUserImageListKey() {
        return spliceVersion("user_collect_image_list");
    }

    public String getUserMessageListKey(int type, int queryType, String messageCode) {
        return spliceVersion(String.format(Locale.getDefault(), "user_%d_message_%d_act_%s_list",
                type, queryType, messageCode));
    }

    /**
     * A positive type takes precedence over totPosts: type 3 gives "999999990_3_list". A type of 0
     * or below uses totPosts, so "abc" gives "999999990_abc_list".
     */
    public String getUserPostKey(int type, String totPosts) {
        return spliceVersion("999999990_" +
                (type > 0 ? type : totPosts) + "_list");
    }

    public String getUserPostListKey() {
        return spliceVersion("user_collect_post_list");
    }

    public String getUserVideoListKey() {
        return spliceVersion("user_collect_video_list");
    }

    /**
     * Example: getTopicListKey(5) builds "topic_list_5", which becomes "topic_list_5_v2.tmp" here
     * before CacheUtils.generateCacheKey is called with false. The result of that call is what
     * every versioned getter returns.
     */
    public String spliceVersion(String key) {
        String cacheKey = new StringBuilder(key).append("_").append(CACHE_KEY_VERSION).append(".tmp").toString();
        return CacheUtils.generateCacheKey(cacheKey, false);
    }
}
