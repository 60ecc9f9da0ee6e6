package com.soldaren.common.utils;

/**
 * Older name of {@link PermissionUtils}, kept for the callers that use it.
 */
public class PermissionUtil {

    public static boolean hasPhoneStatePermission() {
        return PermissionUtils.hasReadPhoneStatePermissions();
    }
}
