package com.soldaren.common.utils;

import android.net.Uri;

/**
 * Older name of {@link CacheUtils}, kept for the callers that use it.
 */
public class CacheUtil {

    public static String generateCacheKey(String url, boolean keepSuffix) {
        return CacheUtils.generateCacheKey(url, keepSuffix);
    }

    public static int generateLocalDataID(String filePath) {
        return CacheUtils.generateLocalDataID(filePath);
    }

    /** A file name derived from the uri (its MD5 in base 36, plus its suffix if asked). */
    public static String toCacheFileName(String uri, boolean keepSuffix) {
        return CacheUtils.generateCacheKey(uri, keepSuffix);
    }

    public static String toCacheFileName(Uri uri, boolean keepSuffix) {
        return CacheUtils.generateCacheKey(uri == null ? null : uri.toString(), keepSuffix);
    }
}
