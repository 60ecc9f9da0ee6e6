/*
 * Holds the process-wide cache and consent flags that PrivacyAop consults; each proxy calls
 * getCache or getListCache, then isNotAgreePrivacy, then putCache with the real value. All map
 * access takes the PrivacyCache class lock, while the two switches are volatile so setter writes
 * are seen across threads. No method removes an entry, so a stored value lasts for the process
 * unless a caller checks its own timestamp.
 */
package com.soldaren.wallpaper.aop;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class PrivacyCache {
    private static final String TAG = "PrivacyCache";

    private static final HashMap<String, Object> cacheMap = new HashMap<>();
    /**
     * When false, reads always miss, yet putCache keeps storing, so each proxy call reaches the
     * original API.
     */
    private static volatile boolean useCache = true;
    /**
     * Starts false, so every proxied query is refused until setAgreePrivacy(true) runs.
     */
    private static volatile boolean agreedToPrivacy = false;

    public static final int GET_DURATION = 80 * 1000;
    /**
     * Written by PrivacyAop.getConnectionInfo and compared there against GET_DURATION; it is read
     * and written outside the lock.
     */
    public static long sGetConnectionInfoTime = 0;

    /**
     * Returns its argument so callers can store and return in one expression; null is stored too,
     * but reads treat it as absent.
     */
    public static <T> T putCache(String key, T object) {
        Log.i(TAG, "putCache key=" + key + " value=" + object);
        synchronized (PrivacyCache.class) {
            cacheMap.put(key, object);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getCache(String key) {
        if (!useCache) {
            return null;
        }
        Object value = null;
        synchronized (PrivacyCache.class) {
            value = cacheMap.get(key);
        }
        if (value != null) {
            try {
                Log.d(TAG, "getCache key=" + key + " value=" + value);
                return (T) value;
            } catch (Exception e) {
                Log.e(TAG, "getCache: key=" + key + " e=" + e.getMessage());
            }
        }
        Log.d(TAG, "getCache key=" + key + " return null");
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getListCache(String key) {
        if (!useCache) {
            return null;
        }
        Object value = null;
        synchronized (PrivacyCache.class) {
            value = cacheMap.get(key);
        }
        if (value != null) {
            try {
                Log.d(TAG, "getListCache key=" + key + " value=" + value);
                return (List<T>) value;
            } catch (Exception e) {
                Log.e(TAG, "getListCache: key=" + key + " e=" + e.getMessage());
            }
        }
        Log.d(TAG, "getListCache key=" + key + " return null");
        return null;
    }

    public static void setUseCache(boolean isUseCache) {
        useCache = isUseCache;
    }

    public static void setAgreePrivacy(boolean isAgree) {
        agreedToPrivacy = isAgree;
    }

    /**
     * The tag only feeds the log; the answer depends solely on the consent flag.
     */
    public static boolean isNotAgreePrivacy(String tag) {
        if (agreedToPrivacy) {
            return false;
        }
        Log.d(TAG, "isNotAgreePrivacy false: key=" + tag);
        return true;
    }

    public static void log(String tag) {
        Log.d(TAG, tag);
    }
}
