package com.soldaren.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in access order holding at most maxSize entries. When a put goes over the limit, the
 * least recently used entry is dropped through remove(key), so a subclass overriding remove sees
 * every eviction.
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public LruMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        if (size() > maxSize) {
            remove(eldest.getKey());
        }
        // The entry, if any, has already been removed above.
        return false;
    }
}
