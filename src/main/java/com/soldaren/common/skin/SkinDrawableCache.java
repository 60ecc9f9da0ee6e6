package com.soldaren.common.skin;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.soldaren.common.log.DDLog;

/**
 * Caches skin {@link BitmapDrawable}s by their path. Use {@code get()} to retrieve
 * instances, and {@code put()} to add new instances.
 */
class SkinDrawableCache {
    private static final String TAG = "SkinDrawableCache";

    private static final int MAX_CACHE_SIZE = 12 * 1024 * 1024; // 12M;

    private static volatile SkinDrawableCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private SkinDrawableCache() {
        // For example, a 256 MB max heap gives 13,421,772 bytes, which is above the
        // 12,582,912-byte cap, so the cap applies. At 128 MB the limit is 6,710,886 bytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 20);
        DDLog.i(TAG, "cacheSize: " + cacheSize);
        DDLog.i(TAG, "MAX_CACHE_SIZE: " + MAX_CACHE_SIZE);

        // 取最大内存的二十分之一作为皮肤缓存，且不超过已定义的大小
        cache = new LruCache<String, BitmapDrawable>(Math.min(cacheSize, MAX_CACHE_SIZE)) {
            @Override
            protected int sizeOf(@NonNull String key, @NonNull BitmapDrawable value) {
                // Sizes are bitmap byte counts, so the limit is in bytes. A drawable without a
                // bitmap counts as 0 and never pushes others out.
                if (value.getBitmap() != null) {
                    return value.getBitmap().getByteCount();
                }

                return 0;
            }
        };
    }

    public static SkinDrawableCache getInstance() {
        if (instance == null) {
            synchronized (SkinDrawableCache.class) {
                if (instance == null) {
                    instance = new SkinDrawableCache();
                }
            }
        }

        return instance;
    }

    /**
     * Removes all known cached drawables from the cache.
     */
    public void clear() {
        if (cache != null) {
            cache.evictAll();
            DDLog.i(TAG, "clear size: " + cache.size());
        }
    }

    /**
     * @return true if we have a cached drawable for the given path.
     */
    public boolean contains(String key) {
        // This goes through get, so checking an entry also marks it as recently used.
        return cache != null && cache.get(key) != null;
    }

    /**
     * Return a cached drawable. The returned drawable is directly returned as a result of this
     * method, so mutating it may have unfavorable results on further calls.
     *
     * @return The cached drawable, or null if we don't have a cached drawable.
     */
    public BitmapDrawable get(String key) {
        if (cache != null) {
            return cache.get(key);
        }

        return null;
    }

    /**
     * Adds a new drawable to the cache.
     *
     * @param path     皮肤绘制资源的路径
     * @param drawable The drawable to cache.
     */
    public synchronized void put(String path, BitmapDrawable drawable) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (cache != null) {
            // Any earlier drawable stored for the same path is replaced.
            if (cache.get(path) != null) {
                cache.remove(path);
            }

            cache.put(path, drawable);

            DDLog.i(TAG, "put size: " + cache.size());
        }
    }

    /**
     * Remove any drawable from the cache for the given path.
     */
    public void remove(String key) {
        if (cache != null) {
            if (cache.get(key) != null) {
                cache.remove(key);

                DDLog.i(TAG, "remove size: " + cache.size());
            }
        }
    }
}
