package com.soldaren.common.cache;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;

/**
 * A text cache in one directory, bounded to maxSize bytes (least recently used entries go first).
 * Each entry keeps its text and the time it expires; an expired entry reads as null and is removed.
 * A new appVersion empties the directory.
 */
public class CacheDisk {
    private static final String TAG = "CacheDisk";
    private static final int INDEX_VALUE = 0;
    private static final int INDEX_EXPIRE = 1;

    private final File directory;
    private final int appVersion;
    private final long maxSize;
    private DiskLruCache diskLruCache;

    public CacheDisk(String path, int appVersion, long maxSize) {
        this.directory = new File(path);
        this.appVersion = appVersion;
        this.maxSize = maxSize;
    }

    private synchronized DiskLruCache getCache() throws IOException {
        if (diskLruCache == null || diskLruCache.isClosed()) {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            diskLruCache = DiskLruCache.open(directory, appVersion, 2, maxSize);
        }
        return diskLruCache;
    }

    /** The key may be any text (a URL); the file name is its MD5 in base 36. */
    private static String diskKey(String key) {
        byte[] md5 = Md5Utils.getMd5(String.valueOf(key).getBytes());
        return new BigInteger(1, md5).toString(36);
    }

    public synchronized String get(String key) {
        try {
            String k = diskKey(key);
            DiskLruCache.Value value = getCache().get(k);
            if (value == null) {
                return null;
            }
            long expire = Long.parseLong(value.getString(INDEX_EXPIRE));
            if (expire > 0 && expire < System.currentTimeMillis()) {
                getCache().remove(k);
                return null;
            }
            return value.getString(INDEX_VALUE);
        } catch (Exception e) {
            DDLog.e(TAG, "get: " + e.getMessage());
            return null;
        }
    }

    /**
     * @param cacheTime time to keep the entry in ms; 0 or less keeps it until it is evicted
     */
    public synchronized void put(String key, String value, long cacheTime) {
        if (value == null) {
            remove(key);
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = getCache().edit(diskKey(key));
            if (editor == null) {
                return;
            }
            long expire = cacheTime > 0 ? System.currentTimeMillis() + cacheTime : 0;
            editor.set(INDEX_VALUE, value);
            editor.set(INDEX_EXPIRE, String.valueOf(expire));
            editor.commit();
            getCache().flush();
        } catch (Exception e) {
            DDLog.e(TAG, "put: " + e.getMessage());
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    public synchronized void remove(String key) {
        try {
            getCache().remove(diskKey(key));
        } catch (Exception e) {
            DDLog.e(TAG, "remove: " + e.getMessage());
        }
    }

    /** Deletes every entry; the cache opens again empty on next use. */
    public synchronized void clear() {
        try {
            getCache().delete();
        } catch (Exception e) {
            DDLog.e(TAG, "clear: " + e.getMessage());
        }
        diskLruCache = null;
    }

    public synchronized void close() {
        if (diskLruCache != null) {
            try {
                diskLruCache.close();
            } catch (Exception e) {
                DDLog.e(TAG, "close: " + e.getMessage());
            }
            diskLruCache = null;
        }
    }
}
