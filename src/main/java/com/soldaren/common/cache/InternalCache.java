package com.soldaren.common.cache;

/**
 * A key/value cache kept by the process (see CacheMemory, MemoryCache).
 */
public interface InternalCache {
    void clear();

    boolean contains(String key);

    Object get(String key);

    void put(String key, Object object);

    void remove(String key);
}
