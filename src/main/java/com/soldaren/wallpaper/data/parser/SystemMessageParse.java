package com.soldaren.wallpaper.data.parser;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.InterstitialDialogData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;

import org.json.JSONObject;

/**
 * Reads a system message: id, type, title, desp, time and content, the same keys
 * UserSysMessageList writes to its cache. A content that is a JSON object also gives the items the
 * message carries: media, medal, order, promotions, topic, page_type, goods, interstitial,
 * version_name and update_url.
 */
public class SystemMessageParse {

    private static class InstanceHolder {
        private static final SystemMessageParse INSTANCE = new SystemMessageParse();
    }

    public static SystemMessageParse getIns() {
        return InstanceHolder.INSTANCE;
    }

    public SystemMessageParse() {
    }

    /**
     * Null for empty or malformed input.
     */
    public UserSysMessageData parse(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return parse(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public UserSysMessageData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserSysMessageData data = new UserSysMessageData();
        data.setId(JsonUtils.getLong(json, "id"));
        data.setType(JsonUtils.getInt(json, "type"));
        data.setTitle(JsonUtils.getString(json, "title"));
        data.setDesc(JsonUtils.getString(json, "desp"));
        data.setTime(JsonUtils.getLong(json, "time"));
        String content = JsonUtils.getString(json, "content");
        data.setContent(content);
        parseContent(data, content);
        return data;
    }

    private void parseContent(UserSysMessageData data, String content) {
        if (content == null || !content.trim().startsWith("{")) {
            return;
        }
        JSONObject contentJson;
        try {
            contentJson = new JSONObject(content);
        } catch (Exception e) {
            return;
        }
        data.setMediaData(GsonUtils.jsonToBean(JsonUtils.getString(contentJson, "media"), MediaData.class));
        data.setMedalData(GsonUtils.jsonToBean(JsonUtils.getString(contentJson, "medal"), MedalData.class));
        data.setOrderData(GsonUtils.jsonToBean(JsonUtils.getString(contentJson, "order"), OrderData.class));
        data.setPromotionsData(GsonUtils.jsonToBean(JsonUtils.getString(contentJson, "promotions"), PromotionsData.class));
        data.setTopicCollData(GsonUtils.jsonToBean(JsonUtils.getString(contentJson, "topic"), TopicCollData.class));
        data.setPageType(JsonUtils.getString(contentJson, "page_type"));
        data.setGoodsDataList(GsonUtils.jsonToList(JsonUtils.getString(contentJson, "goods"), GoodsData.class));
        data.setInterstitialDialogData(GsonUtils.jsonToBean(JsonUtils.getString(contentJson, "interstitial"), InterstitialDialogData.class));
        data.setVersionName(JsonUtils.getString(contentJson, "version_name"));
        data.setUpdateUrl(JsonUtils.getString(contentJson, "update_url"));
    }
}
