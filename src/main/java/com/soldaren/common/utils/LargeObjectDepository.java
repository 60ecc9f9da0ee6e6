package com.soldaren.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects too large for an Intent or Bundle in memory under an int key, so only the key has
 * to be passed between pages. take returns and removes; getObject returns and keeps.
 */
public class LargeObjectDepository {
    private static final Map<Integer, Object> sObjects = new HashMap<>();
    private static int sNextKey = 1;

    /** Stores the object and returns its key (never -1). */
    public static synchronized int save(Object object) {
        int key = sNextKey++;
        if (sNextKey == Integer.MAX_VALUE) {
            sNextKey = 1;
        }
        sObjects.put(key, object);
        return key;
    }

    public static int putObject(Object object) {
        return save(object);
    }

    /** Returns the object stored under key and removes it; null if there is none. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T take(int key) {
        return (T) sObjects.remove(key);
    }

    /** Returns the object stored under key, keeping it; null if there is none. */
    public static synchronized Object getObject(int key) {
        return sObjects.get(key);
    }
}
