package com.soldaren.util;

import java.lang.reflect.Method;

/**
 * Reads system build properties (android.os.SystemProperties).
 */
public final class BuildProperties {
    private BuildProperties() {
    }

    public static BuildProperties newInstance() {
        return new BuildProperties();
    }

    /**
     * The property's value, or def when it is unset or cannot be read.
     */
    public String getProperty(String key, String def) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.length() == 0 ? def : value;
        } catch (Throwable e) {
            return def;
        }
    }
}
