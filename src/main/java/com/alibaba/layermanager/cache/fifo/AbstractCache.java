package com.alibaba.layermanager.cache.fifo;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the fixed-size caches: the entries sit in an array of capacity slots, each entry keeping
 * its slot index, and a table maps each key to its entry. Slots are handed out in order 0, 1, 2...
 * (counted by _numEntries) until the cache is full; which slot is reused after that is up to the
 * subclass.
 */
public abstract class AbstractCache {
    protected final CacheEntry[] cacheArray;
    protected final Map<Object, CacheEntry> _table;
    protected int _numEntries = 0;

    public AbstractCache(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException("capacity must be at least 1: " + capacity);
        }
        cacheArray = new CacheEntry[capacity];
        for (int i = 0; i < capacity; i++) {
            cacheArray[i] = new CacheEntry(i);
        }
        _table = new HashMap<>(capacity);
    }

    /**
     * 缓存的所有位置是否都已使用
     */
    public boolean isFull() {
        return _numEntries >= cacheArray.length;
    }

    public abstract void addElement(Object key, Object value);

    public abstract Object getElement(Object key);

    /**
     * One slot of the cache; the index never changes, the key and value are replaced when the slot
     * is reused.
     */
    protected static class CacheEntry {
        public final int index;
        public Object key;
        public Object value;

        CacheEntry(int index) {
            this.index = index;
        }
    }
}
