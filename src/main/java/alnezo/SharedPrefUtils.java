/*
 * Static access to SharedPreferences that catches every exception. Each call resolves the
 * preferences anew: through the installed PrefsProvider when set, with null meaning the default
 * file, otherwise through AppContext.context, using the package name plus _preferences or a given
 * name in mode 0, which is MODE_PRIVATE. Failures are logged only when DEBUG is on; reads then
 * return the fallback and writes do nothing.
 */
package alnezo;

import android.content.SharedPreferences;
import android.util.Log;

public class SharedPrefUtils {
    private static final Boolean DEBUG = Boolean.valueOf(false);
    private static final String TAG = DEBUG.booleanValue() ? "SharedPrefUtils" : SharedPrefUtils.class.getSimpleName();
    /**
     * Stays null until setProvider is called; while null, AppContext.context must be set or every
     * call falls back.
     */
    private static PrefsProvider provider;

    public static void setProvider(PrefsProvider prefsProvider) {
        provider = prefsProvider;
    }

    public static String getString2(String key, String fallback) {
        try {
            // The preferences are resolved twice, once for the null check and once for the read.
            if (getPrefs() != null) {
                return getPrefs().getString(key, fallback);
            }
        } catch (Exception e) {
            if (DEBUG.booleanValue()) {
                Log.e(TAG, "", e);
            }
        }
        return fallback;
    }

    public static SharedPreferences getPrefs() {
        try {
            if (provider != null) {
                return provider.getPrefs(null);
            }
            return AppContext.context.getSharedPreferences(AppContext.context.getPackageName() + "_preferences", 0);
        } catch (Exception e) {
            if (DEBUG.booleanValue()) {
                Log.e(TAG, "", e);
            }
            return null;
        }
    }

    public static long getLong2(String key, long fallback) {
        try {
            if (getPrefs() != null) {
                return getPrefs().getLong(key, fallback);
            }
        } catch (Exception e) {
            if (DEBUG.booleanValue()) {
                Log.e(TAG, "", e);
            }
        }
        return fallback;
    }

    public static SharedPreferences getPrefsNamed(String name) {
        try {
            if (provider != null) {
                return provider.getPrefs(name);
            }
            return AppContext.context.getSharedPreferences(name, 0);
        } catch (Exception e) {
            if (DEBUG.booleanValue()) {
                Log.e(TAG, "", e);
            }
            return null;
        }
    }

    public static void putString2(String key, String value) {
        try {
            if (getPrefs() != null && getPrefs().edit() != null) {
                // commit blocks until the value is stored; the editor made for the null check is
                // not the one written through.
                getPrefs().edit().putString(key, value).commit();
            }
        } catch (Exception e) {
            if (DEBUG.booleanValue()) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Same as putString2 but for the named file from getPrefsNamed.
     */
    public static void putStringTo(String key, String value, String prefsName) {
        try {
            if (getPrefsNamed(prefsName) != null && getPrefsNamed(prefsName).edit() != null) {
                getPrefsNamed(prefsName).edit().putString(key, value).commit();
            }
        } catch (Exception e) {
            if (DEBUG.booleanValue()) {
                Log.e(TAG, "", e);
            }
        }
    }

    public static void putLong2(String key, long value) {
        try {
            if (getPrefs() != null && getPrefs().edit() != null) {
                getPrefs().edit().putLong(key, value).commit();
            }
        } catch (Exception e) {
            if (DEBUG.booleanValue()) {
                Log.e(TAG, "", e);
            }
        }
    }
}
