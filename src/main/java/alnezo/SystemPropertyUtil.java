package alnezo;

import com.soldaren.core.permissioncompat.utils.SystemPropertiesUtil;

class SystemPropertyUtil {

    private SystemPropertyUtil() {
    }

    /**
     * Reads a system property (android.os.SystemProperties); "" when it cannot be read.
     */
    static String get(String key) {
        return SystemPropertiesUtil.get(key, "");
    }
}
