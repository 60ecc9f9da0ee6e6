package com.soldaren.host;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for MMKV (served, but its native store cannot load on the JVM): under
 * Robolectric each MMKV instance keeps its values in memory. Registered in robolectric.properties.
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    private static final Map<String, MMKV> STORES = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String initialize(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    protected static MMKV mmkvWithID(String id, int mode) {
        synchronized (STORES) {
            MMKV store = STORES.get(id);
            if (store == null) {
                store = ReflectionHelpers.callConstructor(MMKV.class, ReflectionHelpers.ClassParameter.from(long.class, 0L));
                STORES.put(id, store);
            }
            return store;
        }
    }

    private boolean put(String key, Object value) {
        values.put(key, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) value;
    }

    @Implementation protected boolean encode(String key, boolean value) { return put(key, value); }
    @Implementation protected boolean encode(String key, int value) { return put(key, value); }
    @Implementation protected boolean encode(String key, long value) { return put(key, value); }
    @Implementation protected boolean encode(String key, float value) { return put(key, value); }
    @Implementation protected boolean encode(String key, double value) { return put(key, value); }
    @Implementation protected boolean encode(String key, String value) { return put(key, value); }
    @Implementation protected boolean decodeBool(String key) { return get(key, false); }
    @Implementation protected boolean decodeBool(String key, boolean defaultValue) { return get(key, defaultValue); }
    @Implementation protected int decodeInt(String key) { return get(key, 0); }
    @Implementation protected int decodeInt(String key, int defaultValue) { return get(key, defaultValue); }
    @Implementation protected long decodeLong(String key) { return get(key, 0L); }
    @Implementation protected long decodeLong(String key, long defaultValue) { return get(key, defaultValue); }
    @Implementation protected float decodeFloat(String key) { return get(key, 0f); }
    @Implementation protected float decodeFloat(String key, float defaultValue) { return get(key, defaultValue); }
    @Implementation protected double decodeDouble(String key) { return get(key, 0d); }
    @Implementation protected double decodeDouble(String key, double defaultValue) { return get(key, defaultValue); }
    @Implementation protected String decodeString(String key) { return get(key, null); }
    @Implementation protected String decodeString(String key, String defaultValue) { return get(key, defaultValue); }
}
