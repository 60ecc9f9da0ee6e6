/*
 * Converts between JSON text and Java objects through one shared static Gson instance, logging any
 * failure through DDLog and returning null instead of throwing. The list readers parse the text
 * into a JsonArray and deserialize each element on its own. The map readers pass a TypeToken-built
 * generic type to Gson in a single call. Every reader returns null for null or empty input, so
 * callers must null-check rather than catch.
 */
package com.soldaren.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtils {
    private static final String TAG = "GsonUtils";
    /**
     * Every method checks this for null before use; if it were null, the list readers would return
     * empty lists and the other methods null or "".
     */
    private static Gson gson = new Gson();

    private GsonUtils(){
    }

    public static <T> T jsonToBean(String jsonString, Class<T> cls) {
        T t = null;
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            if (gson != null) {
                // Malformed JSON or a type mismatch throws here, leaving t null, so the caller
                // gets null.
                t = gson.fromJson(jsonString, cls);
            }
        } catch (Exception e) {
            DDLog.e(TAG, "jsonToBean: " + e.getMessage());
        }
        return t;
    }

    /**
     * 将String转换为ArrayList对象
     */
    public static <T> ArrayList<T> jsonToList(String jsonString, Class<T> cls) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            ArrayList<T> list = new ArrayList<T>();
            // A top-level value that is not an array, such as "{}", throws and yields null, while
            // "[]" yields an empty list.
            JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
            for (final JsonElement elem : array) {
                if (gson != null) {
                    T data = gson.fromJson(elem, cls);
                    // JSON null elements deserialize to null and are skipped, so "[{},null,{}]"
                    // gives a list of two.
                    if (data != null) {
                        list.add(data);
                    }
                }
            }
            // One element that fails to deserialize sends control to the catch, so a partial list
            // is never returned.
            return list;
        } catch (Exception e) {
            DDLog.e(TAG, "jsonToList: " + e.getMessage());
        }
        return null;
    }

    /**
     * 将String 转换为 List<Map<String, T>>, 方便后面转换为obj的list
     */
    public static <T> List<Map<String, T>> jsonToListMaps(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            if (gson != null) {
                // The anonymous TypeToken subclass keeps the full generic type so Gson builds a
                // list of maps rather than a single object.
                return gson.fromJson(jsonString, new TypeToken<List<Map<String, T>>>() {
                }.getType());
            }
        } catch (Exception e) {
            DDLog.e(TAG, "GsonToListMaps: " + e.getMessage());
        }
        return null;
    }

    /**
     * 将Str转换为Map<String, T>方便后面转换为obj
     */
    public static <T> Map<String, T> jsonToMaps(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            if (gson != null) {
                return gson.fromJson(jsonString, new TypeToken<Map<String, T>>() {
                }.getType());
            }
        } catch (Exception e) {
            DDLog.e(TAG, "GsonToMaps: " + e.getMessage());
        }
        return null;
    }

    /**
     * Same per-element parsing as jsonToList but collected into MyArrayList; the empty check sits
     * inside the try with the same null result.
     */
    public static <T> MyArrayList<T> jsonToMyList(String jsonString, Class<T> cls) {
        try {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }

            MyArrayList<T> list = new MyArrayList<T>();
            JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
            for (final JsonElement elem : array) {
                if (gson != null) {
                    T data = gson.fromJson(elem, cls);
                    if (data != null) {
                        list.add(data);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            DDLog.e(TAG, "jsonToMyList: " + e.getMessage());
        }
        return null;
    }

    public static String toJsonString(Object obj) {
        try {
            if (obj == null) {
                // Null becomes an empty string rather than the JSON literal "null", matching the
                // failure return below.
                return "";
            }
            if (gson != null) {
                return gson.toJson(obj);
            }
        } catch (Exception e) {
            DDLog.e(TAG, "toJsonString: " + e.getMessage());
        }

        return "";
    }
}
