/*
 * Stores and looks up response text for Requests in CacheDisk stores, one per directory path:
 * cachePath plus the request's cacheListKey, or cachePath alone when that key is empty. getCache
 * and setCache build the same entry key, which is the request's cacheKey if it is non-empty and
 * otherwise the full URL with params, so an identical request finds what was stored.
 * getOrCreateDisk creates the disks lazily and shares them through the static diskCaches map.
 * Disks created before setCachePath stay keyed under the earlier prefix.
 */
package com.soldaren.common.net.cache;

import androidx.annotation.Nullable;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.cache.CacheDisk;
import com.soldaren.common.cache.LruMap;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.common.utils.AppUtils;
import com.soldaren.common.utils.StringUtils;

import java.util.Map;

public class HttpCache {
    private static final String TAG = HttpCache.class.getSimpleName();
    /**
     * 10 * 1024 * 1024 = 10485760, passed as the size argument of every CacheDisk created here.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Removing an entry through remove() closes its CacheDisk before it is dropped from the map.
     */
    private static final Map<String, CacheDisk> diskCaches = new LruMap<String, CacheDisk>(15) {
        @Nullable
        @Override
        public CacheDisk remove(@Nullable Object key) {
            CacheDisk disk = get(key);
            if (disk != null) {
                disk.close();
            }
            return super.remove(key);
        }
    };

    private static String cachePath = "";

    /**
     * The second lookup under the class lock keeps two threads that both missed the first lookup
     * from each creating a disk for the same path. Every new disk also gets the app's version
     * code.
     */
    private static CacheDisk getOrCreateDisk(String path) {
        CacheDisk disk = diskCaches.get(path);
        if (disk == null) {
            synchronized (HttpCache.class) {
                disk = diskCaches.get(path);
                if (disk == null) {
                    disk = new CacheDisk(path, AppUtils.getVersionCode(BaseApplication.getContext()), CACHE_SIZE);
                    diskCaches.put(path, disk);
                }
            }
        }
        return disk;
    }

    public static String getCache(Request request) {
        if (request == null || request.cacheMode() == ECacheMode.NO_CACHE) {
            return null;
        }

        // Clears the list's whole disk, not only this entry, and returns null so the caller
        // fetches fresh data; with an empty cacheListKey nothing is cleared.
        if (request.cacheMode() == ECacheMode.REQUEST_UPDATE_CACHE) {//强制更新缓存
            String cacheListKey = request.cacheListKey();
            if (!StringUtils.isEmpty(cacheListKey)) {
                CacheDisk disk = getCacheDisk(cacheListKey);
                if (disk != null) {
                    disk.clear();
                }
            }
            return null;
        }
        String cacheKey = Util.convertFullUrl(request.url(), request.params());
        if (!StringUtils.isEmpty(request.cacheKey())) {
            cacheKey = request.cacheKey();
        }
        String cacheListKey = request.cacheListKey();
        DDLog.d(TAG, "getCache() cacheListKey == " + cacheListKey + " cacheKey == " + cacheKey);
        String cache;
        if (StringUtils.isEmpty(cacheListKey)) {
            cache = getDefaultCacheDisk().get(cacheKey);
        } else {
            cache = getCacheDisk(cacheListKey).get(cacheKey);
        }
        return cache;
    }

    /**
     * 获取缓存文件夹
     */
    public static CacheDisk getCacheDisk(String cacheListKey) {
        // Plain concatenation: cachePath "/files/http/" and key "news" give "/files/http/news", so
        // any separator must already end cachePath.
        String path = cachePath + cacheListKey;
        return getOrCreateDisk(path);
    }

    public static CacheDisk getDefaultCacheDisk() {
        String path = cachePath;
        return getOrCreateDisk(path);
    }

    /**
     * @param request  请求实体
     * @param response JSON文本
     */
    public static void setCache(Request request, String response) {
        // Only NO_CACHE skips storing, so a REQUEST_UPDATE_CACHE response is still written back
        // after getCache returned null for it.
        if (request == null || request.cacheMode() == ECacheMode.NO_CACHE) {
            return;
        }
        String cacheKey = Util.convertFullUrl(request.url(), request.params());
        if (!StringUtils.isEmpty(request.cacheKey())) {
            cacheKey = request.cacheKey();
        }
        String cacheListKey = request.cacheListKey();
        DDLog.d(TAG, "setCache() cacheListKey ：" + cacheListKey + " cacheKey ：" + cacheKey + " cacheTime : " + request.cacheTime());
        if (StringUtils.isEmpty(cacheListKey)) {
            getDefaultCacheDisk().put(cacheKey, response, request.cacheTime());
        } else {
            getCacheDisk(cacheListKey).put(cacheKey, response, request.cacheTime());
        }
    }

    public static void setCachePath(String path) {
        cachePath = path;
    }
}
