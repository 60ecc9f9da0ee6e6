package com.soldaren.tools.os;

import android.os.Build;
import android.text.TextUtils;

import com.soldaren.common.utils.DeviceUtils;
import com.soldaren.core.permissioncompat.utils.SystemPropertiesUtil;

import java.util.Locale;

/**
 * Which maker's system the phone runs, from the build's manufacturer/brand and system
 * properties.
 */
public final class OsUtil {
    /** The EMUI version property, e.g. "EmotionUI_11.0.0". */
    public static final String RO_EMUI = "ro.build.version.emui";

    private OsUtil() {
    }

    /**
     * A system property (android.os.SystemProperties), or def when unset or unreadable.
     */
    public static String getSystemProperties(String key, String def) {
        String value = SystemPropertiesUtil.get(key, def);
        return TextUtils.isEmpty(value) ? def : value;
    }

    private static boolean makerIs(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return DeviceUtils.isHuawei();
    }

    public static boolean isXiaomi() {
        return DeviceUtils.isXiaomi();
    }

    public static boolean isOppo() {
        return DeviceUtils.isOppo();
    }

    public static boolean isVivo() {
        return DeviceUtils.isVivo();
    }

    public static boolean isSamsung() {
        return makerIs("samsung");
    }

    public static boolean isMeizu() {
        return DeviceUtils.isMeizu();
    }

    public static boolean isGionee() {
        return makerIs("gionee");
    }

    public static boolean isTcl() {
        return makerIs("tcl");
    }

    public static boolean isQiku() {
        return makerIs("qiku", "360");
    }

    /**
     * ColorOS 11.3 or later (its settings keys carry the "oplus" prefix).
     */
    public static boolean isColorOsOver11_3() {
        if (!isOppo()) {
            return false;
        }
        String version = getSystemProperties("ro.build.version.oplusrom", "");
        if (TextUtils.isEmpty(version)) {
            version = getSystemProperties("ro.build.version.opporom", "");
        }
        // e.g. "V11.3" or "V12"
        String digits = version.replaceAll("[^0-9.]", "");
        if (TextUtils.isEmpty(digits)) {
            return false;
        }
        String[] parts = digits.split("\\.");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 && parts[1].length() > 0 ? Integer.parseInt(parts[1]) : 0;
            return major > 11 || (major == 11 && minor >= 3);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
