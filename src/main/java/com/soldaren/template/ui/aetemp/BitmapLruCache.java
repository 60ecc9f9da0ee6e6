package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory, up to an eighth of the heap. When that is exceeded the least recently
 * used ones are dropped, and get returns null for them.
 */
public class BitmapLruCache implements IBitmapCache {

    private final LruCache<Integer, Bitmap> cache;
    private int count;

    public BitmapLruCache() {
        cache = new LruCache<Integer, Bitmap>(getMaxCacheSize()) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * The memory budget in bytes: an eighth of the maximum heap.
     */
    public static int getMaxCacheSize() {
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }

    @Override
    public synchronized Bitmap get(int index) {
        return cache.get(index);
    }

    @Override
    public synchronized void add(Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(count, bitmap);
        }
        count++;
    }

    @Override
    public synchronized void clear() {
        cache.evictAll();
        count = 0;
    }

    @Override
    public synchronized int size() {
        return count;
    }
}
