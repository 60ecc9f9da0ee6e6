package com.soldaren.core.incallui.utils;

import java.lang.reflect.Method;

public class OsUtil {
    /** The EMUI version property, e.g. "EmotionUI_11.0.0". */
    public static final String RO_EMUI = "ro.build.version.emui";

    private OsUtil() {
    }

    /** A system property, or defValue when unset or unreadable. */
    public static String getSystemProperties(String key, String defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defValue);
        } catch (Throwable t) {
            return defValue;
        }
    }
}
