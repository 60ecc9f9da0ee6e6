package com.soldaren.core.permissioncompat.lockscreen;

import android.os.Build;
import android.text.TextUtils;

import com.soldaren.core.permissioncompat.utils.MiuiUtil;
import com.soldaren.core.permissioncompat.utils.VivoUtil;

/**
 * Which vendor system the device runs, for the lock screen permission pages.
 */
public class RomUtil {

    private RomUtil() {
    }

    public static boolean isMiui() {
        return MiuiUtil.isXiaomiDevice();
    }

    public static boolean isVivo() {
        return VivoUtil.isVivoDevice();
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(com.soldaren.core.permissioncompat.utils.RomUtil.getDisplayValue("ro.build.version.emui", ""))
                || "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return com.soldaren.core.permissioncompat.utils.RomUtil.OPPO.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return com.soldaren.core.permissioncompat.utils.RomUtil.FLAYME.equals(com.soldaren.core.permissioncompat.utils.RomUtil.getRomName());
    }
}
