package com.soldaren.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * org.json 读写工具：读取时键不存在或类型不符返回默认值，不抛异常。
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    /** The value as text (numbers and booleans converted), or defValue if missing or null. */
    public static String getString(JSONObject json, String key, String defValue) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        Object value = json.opt(key);
        return value == null ? defValue : value.toString();
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    /** The value as int (numeric text is parsed), or defValue if missing or not a number. */
    public static int getInt(JSONObject json, String key, int defValue) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    public static long getLong(JSONObject json, String key, long defValue) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public static double getDouble(JSONObject json, String key) {
        return getDouble(json, key, 0d);
    }

    public static double getDouble(JSONObject json, String key, double defValue) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    /**
     * true/false, "true"/"false", or a number (nonzero is true); defValue if missing or anything
     * else.
     */
    public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
            try {
                return Integer.parseInt(s) != 0;
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /** The text value as UTF-8 bytes, or null if missing. */
    public static byte[] getBytes(JSONObject json, String key) {
        String value = getString(json, key);
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    /** The object under key (a JSON text value is parsed), or null. */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /** The array under key (a JSON text value is parsed), or null. */
    public static JSONArray getJsonArray(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // The same reads on JSON object text (null or unreadable text reads as an empty object).

    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(String json, String key) {
        return getString(parse(json), key);
    }

    public static String getString(String json, String key, String defValue) {
        return getString(parse(json), key, defValue);
    }

    public static int getInt(String json, String key) {
        return getInt(parse(json), key);
    }

    public static int getInt(String json, String key, int defValue) {
        return getInt(parse(json), key, defValue);
    }

    public static long getLong(String json, String key, long defValue) {
        return getLong(parse(json), key, defValue);
    }

    public static boolean getBoolean(String json, String key, boolean defValue) {
        return getBoolean(parse(json), key, defValue);
    }

    public static JSONObject getJsonObject(String json, String key) {
        return getJsonObject(parse(json), key);
    }

    public static JSONArray getJsonArray(String json, String key) {
        return getJsonArray(parse(json), key);
    }

    /** Puts the value, ignoring a null object or key. */
    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The object written as JSON text by Gson. */
    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The object written by Gson and read back as an org.json value (JSONObject, JSONArray or a
     * plain value), so it nests inside another JSONObject.
     */
    public static Object toJson(Object object) {
        try {
            return new JSONTokener(GSON.toJson(object)).nextValue();
        } catch (JSONException e) {
            return JSONObject.NULL;
        }
    }

    /** A JSON array text read by Gson as a list of clazz; null if the text can't be read. */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
