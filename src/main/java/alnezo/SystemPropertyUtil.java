package alnezo;

import java.lang.reflect.Method;

class SystemPropertyUtil {

    private SystemPropertyUtil() {
    }

    /**
     * Reads a system property through android.os.SystemProperties; "" when it cannot be read.
     */
    static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
