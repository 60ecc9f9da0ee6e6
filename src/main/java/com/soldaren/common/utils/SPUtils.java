package com.soldaren.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 读写应用默认的 SharedPreferences。context 为 null 时读返回默认值，写不做任何事。
 */
public class SPUtils {

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static void savePrefInt(Context context, String key, int value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static int loadPrefInt(Context context, String key, int defValue) {
        SharedPreferences sp = prefs(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void savePrefLong(Context context, String key, long value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static long loadPrefLong(Context context, String key, long defValue) {
        SharedPreferences sp = prefs(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void savePrefFloat(Context context, String key, float value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putFloat(key, value).apply();
        }
    }

    public static float loadPrefFloat(Context context, String key, float defValue) {
        SharedPreferences sp = prefs(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getFloat(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void savePrefBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean loadPrefBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = prefs(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void savePrefString(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /** The stored text, or "" if there is none. */
    public static String loadPrefString(Context context, String key) {
        return loadPrefString(context, key, "");
    }

    public static String loadPrefString(Context context, String key, String defValue) {
        SharedPreferences sp = prefs(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void deletePrefString(Context context, String key) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
