package com.soldaren.util;

import java.io.File;

/**
 * A data set cached in a file of the module's cache directory. Subclasses read and write the
 * file (mCachePath + mCacheFile); age is the file's modification time.
 */
public abstract class MelnodexCache<T> {
    /** Age in hours after which isCacheOutOfDate() reports the cache stale. */
    private static final int DEFAULT_VALID_HOURS = 4;

    protected String mCachePath;
    protected String mCacheFile;

    public MelnodexCache() {
        this("default.tmp");
    }

    public MelnodexCache(String cacheFile) {
        mCachePath = getCachePath();
        mCacheFile = cacheFile;
    }

    /**
     * The module's cache directory, ending with a separator.
     */
    public static String getCachePath() {
        return DirManager.getDir(DirManager.DIR_CACHE);
    }

    public boolean isCacheOutOfDate() {
        return isCacheOutOfDate(DEFAULT_VALID_HOURS);
    }

    /**
     * True when the cache file is missing or older than the given number of hours.
     */
    public boolean isCacheOutOfDate(int hours) {
        File file = new File(mCachePath + mCacheFile);
        if (!file.exists()) {
            return true;
        }
        long age = System.currentTimeMillis() - file.lastModified();
        return age < 0 || age > hours * 3600L * 1000L;
    }

    public abstract T readCache();

    public abstract void writeCache(T data);
}
