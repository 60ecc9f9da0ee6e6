/*
 * Process-wide in-memory cache backed by an LruCache and reached through getInstance. Bitmaps are
 * sized by their byte count and every other value counts as one unit. Once the total passes an
 * eighth of the maximum heap, the least recently used entries are evicted.
 */
package com.soldaren.common.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;

/**
 * 缓存到内存当中
 */
public class CacheMemory implements InternalCache {
    /**
     * The limit is in bytes: a bitmap counts its bytes, any other object counts as 1.
     */
    private LruCache<String, Object> lruCache;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed
     * instance.
     */
    private static volatile CacheMemory instance;

    private CacheMemory() {
        // Example: a 268435456-byte heap gives 33554432 bytes.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Object>(maxSize) {
            @Override
            protected int sizeOf(String key, Object value) {
                return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : 1;
            }
        };
    }

    public static CacheMemory getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (CacheMemory.class) {
                if (instance == null) {
                    instance = new CacheMemory();
                }
            }
        }
        return instance;
    }

    @Override
    public void clear() {
        lruCache.evictAll();
    }

    @Override
    public boolean contains(String key) {
        // The lookup also marks the entry as recently used, so calling contains changes eviction
        // order.
        return lruCache.get(key) != null;
    }

    @Override
    public Object get(String key) {
        return lruCache.get(key);
    }

    @Override
    public synchronized void put(String key, Object object) {
        // Null or empty keys are ignored without storing anything.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Removing an existing entry first means its old size is subtracted before the new value
        // is added.
        if (lruCache.get(key) != null) {
            lruCache.remove(key);
        }
        lruCache.put(key, object);
    }

    @Override
    public void remove(String key) {
        if (lruCache.get(key) != null) {
            lruCache.remove(key);
        }
    }

    public synchronized <T> T get(String key, Class<T> tClass) {
        try {
            // The cast is unchecked because of type erasure, so a mismatched type surfaces at the
            // caller's assignment rather than inside this method.
            return (T) lruCache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
