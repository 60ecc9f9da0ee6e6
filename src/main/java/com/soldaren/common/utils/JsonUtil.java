package com.soldaren.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Older name of {@link JsonUtils}, kept for the callers that use it.
 */
public class JsonUtil {

    public static String getString(JSONObject json, String key, String defValue) {
        return JsonUtils.getString(json, key, defValue);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        return JsonUtils.getInt(json, key, defValue);
    }

    public static long getLong(JSONObject json, String key, long defValue) {
        return JsonUtils.getLong(json, key, defValue);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return JsonUtils.getJsonObject(json, key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return JsonUtils.getJsonArray(json, key);
    }
}
