/*
 * Keeps one process-wide in-memory cache behind InternalCache, built lazily as a double-checked
 * singleton over an LruCache sized to one eighth of the maximum heap. Bitmaps are weighed by their
 * byte count and every other value by 1, so evicting least recently used entries keeps bitmap
 * memory within that limit.
 */
package com.soldaren.common.cache;

import androidx.collection.LruCache;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class MemoryCache implements InternalCache{
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile MemoryCache instance = null;
    private LruCache <String, Object> cache;
    private MemoryCache() {
        long maxMemory = Runtime.getRuntime().maxMemory(); //得到应用最大可用内存
        // For example, a 256 MB heap gives 268435456 / 8 = 33554432 units of capacity.
        int cacheSize = (int) (maxMemory / 8);  //这里取总内存的1/8用作缓存
        cache = new LruCache<String, Object>(cacheSize) {  //创建实例
            @Override
            protected int sizeOf(String key, Object value) {
                // A bitmap counts its bytes against the byte-sized limit; any other object counts as 1.
                return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : 1;
            }
        };
    }
    public static MemoryCache getInstance() {
        if (instance == null) {
            synchronized (MemoryCache.class) {
                if (instance == null) {
                    instance = new MemoryCache();
                }
            }
        }
        return instance;
    }

    @Override
    public void clear() {
        cache.evictAll();;
    }

    @Override
    public boolean contains(String id) {
        Object o = cache.get(id);
        return o!= null;
    }

    @Override
    public Object get(String id) {
        return cache.get(id);
    }

    @Override
    public synchronized void put(String id, Object obj) {
        // Null or empty ids are ignored without any error.
        if(TextUtils.isEmpty(id)){
            return;
        }
        Object o = cache.get(id);
        if(o != null){
            cache.remove(id);
        }
        cache.put(id, obj);
    }

    @Override
    public void remove(String id) {
        Object o = cache.get(id);
        if(o != null){
            cache.remove(id);
        }
    }

    /**
     * The cast is unchecked and tClass only fixes T, so a wrong type does not throw here; a
     * mismatch shows up where the caller uses the result.
     */
    public synchronized <T> T get(String id, Class<T> tClass){
        try{
            return (T)cache.get(id);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
