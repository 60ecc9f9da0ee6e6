/*
 * Abstract cache of one value of type T, stored under the key path plus key and read and written
 * by subclasses through onReadCache and onWriteCache. Freshness does not come from the file
 * itself: writeCache, setForceNew, setForceOld and deleteCache keep a timestamp in preferences
 * under path + key + SUFFIX_TIME, and isCacheOutOfDate compares it with the current time. A value
 * of 0 means no valid cache. The forceOld flag makes the next staleness check report stale exactly
 * once.
 */
package com.soldaren.common.duoduolist;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtils;

import java.io.File;
import java.util.Date;

public abstract class MelnodexCache<T> {
    private static final String TAG = MelnodexCache.class.getSimpleName();

    protected String mCachePath;
    protected String mCacheKey;
    /**
     * Validity window in minutes used by the no-argument isCacheOutOfDate; the default of 120 is
     * two hours.
     */
    private int cacheValidTime = 120;
    /**
     * One-shot flag set by setForceOld and cleared by whichever isCacheOutOfDate call sees it
     * first.
     */
    private boolean forceOld = false;
    public static String SUFFIX_TIME = ".time";
    private static String defaultCachePath;

    public MelnodexCache(String cacheKey) {
        this(defaultCachePath, cacheKey);
    }

    /**
     * The one-argument constructor passes defaultCachePath, so setDefaultCachePath must be called
     * before it or this throws.
     */
    public MelnodexCache(String CachePath, String CacheKey) {
        if (CachePath == null) {
            throw new RuntimeException("The cache path can't be null!");
        }
        mCachePath = CachePath;
        mCacheKey = CacheKey;
    }

    public static String getDefaultCachePath() {
        return defaultCachePath;
    }

    public static void setDefaultCachePath(String defaultPath) {
        defaultCachePath = defaultPath;
    }

    protected abstract T onReadCache();

    protected abstract boolean onWriteCache(T t);

    /**
     * After deleting the file, the timestamp is reset to 0 so later staleness checks report stale.
     * It stays untouched if the delete fails.
     */
    protected boolean deleteCache(T t) {
        String filename = mCachePath + mCacheKey;
        if (filename.length() != 0) {
            File file = new File(filename);
            if (file.delete()) {
                SPUtils.savePrefLong(BaseApplication.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, 0);
                return true;
            }
        }
        return false;
    }

    //获取缓存时间
    public Date getCacheTime() {
        try {
            File file = new File(mCachePath + mCacheKey);
            long timestamp = file.lastModified();
            if (timestamp == 0) {
                return null;
            }
            Date d = new Date();
            d.setTime(timestamp);
            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isCacheOutOfDate() {
        if (forceOld) {
            forceOld = false;
            return true;
        }
        return isCacheOutOfDate(cacheValidTime);
    }

    //缓存是否过期
    public boolean isCacheOutOfDate(int minute) {
        // Consuming forceOld here means a caller of this overload also clears a pending
        // setForceOld.
        if (forceOld) {
            forceOld = false;
            return true;
        }

        long storedTime = SPUtils.loadPrefLong(BaseApplication.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, 0);
        // 0 is both the preference default and the value written by setForceOld and deleteCache,
        // so a cache that was never written, was forced old or was deleted is stale.
        if (storedTime == 0) {
            return true;
        }

        long passedTime = System.currentTimeMillis() - storedTime;
        long passedSeconds = passedTime / 1000;
        // Elapsed seconds are split into hours, minutes and seconds for the log, e.g. 3725 s gives
        // 1, 2 and 5.
        DDLog.d(TAG, "time since cached: " + passedSeconds / 3600 + "小时" + passedSeconds % 3600 / 60 + "分钟" + passedSeconds % 60 + "秒");

        // Strictly greater than: with minute = 120 the limit is 7,200,000 ms, so a cache exactly 2
        // hours old is still valid. The 1000L keeps the product in long arithmetic.
        if (passedTime > minute * 60 * 1000L) {
            DDLog.d(TAG, "cache out of date.");
            return true;
        } else {
            DDLog.d(TAG, "cache is valid. use cache.");
            return false;
        }
    }

    public T readCache() {
        return onReadCache();
    }

    public void setCacheKey(String CacheKey) {
        mCacheKey = CacheKey;
    }

    public void setCachePath(String CachePath) {
        mCachePath = CachePath;
    }

    /**
     * Negative values are ignored. Zero makes any cache older than 0 ms count as stale.
     */
    public void setCacheValidTime(int minute) {
        if (minute < 0) {
            return;
        }
        cacheValidTime = minute;
    }

    /**
     * Stamps the cache as just written without writing any data, so it is treated as fresh for the
     * next validity window.
     */
    public void setForceNew() {
        SPUtils.savePrefLong(BaseApplication.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, System.currentTimeMillis());
    }

    /**
     * Both marks are needed: the flag forces the next check to report stale, and the zero
     * timestamp keeps later checks stale until the next successful write.
     */
    public void setForceOld() {
        forceOld = true;
        SPUtils.savePrefLong(BaseApplication.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, 0);
    }

    /**
     * The timestamp is updated only when the subclass reports success, so a failed write leaves
     * the previous freshness unchanged.
     */
    public boolean writeCache(T data) {
        boolean success = onWriteCache(data);
        if (success) {
            SPUtils.savePrefLong(BaseApplication.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, System.currentTimeMillis());
        }
        return success;
    }
}
