package com.soldaren.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the ringtone module, in their own file. A null context means the one given to
 * setContext (App.init).
 */
public final class SharedPref {
    private static final String PREF_NAME = "ringtone_pref";
    private static Context appContext;

    private SharedPref() {
    }

    public static void setContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : appContext;
        if (c == null) {
            return null;
        }
        return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String loadPrefString(Context context, String key) {
        return loadPrefString(context, key, "");
    }

    public static String loadPrefString(Context context, String key, String def) {
        SharedPreferences sp = prefs(context);
        return sp == null ? def : sp.getString(key, def);
    }

    public static boolean savePrefString(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        return sp != null && sp.edit().putString(key, value).commit();
    }

    public static int loadPrefInt(Context context, String key, int def) {
        SharedPreferences sp = prefs(context);
        return sp == null ? def : sp.getInt(key, def);
    }

    public static boolean savePrefInt(Context context, String key, int value) {
        SharedPreferences sp = prefs(context);
        return sp != null && sp.edit().putInt(key, value).commit();
    }

    public static long loadPrefLong(Context context, String key, long def) {
        SharedPreferences sp = prefs(context);
        return sp == null ? def : sp.getLong(key, def);
    }

    public static boolean savePrefLong(Context context, String key, long value) {
        SharedPreferences sp = prefs(context);
        return sp != null && sp.edit().putLong(key, value).commit();
    }
}
