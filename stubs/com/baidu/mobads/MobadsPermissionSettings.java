// Stand-in for the Baidu ads SDK (not served here): which device data the SDK may read; kept, nothing reads it.
package com.baidu.mobads;

public class MobadsPermissionSettings {
    private static boolean sAppList = true;
    private static boolean sLocation = true;

    public static void setPermissionAppList(boolean allowed) {
        sAppList = allowed;
    }

    public static void setPermissionLocation(boolean allowed) {
        sLocation = allowed;
    }
}
