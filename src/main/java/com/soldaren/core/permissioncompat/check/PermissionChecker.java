package com.soldaren.core.permissioncompat.check;

/**
 * A vendor's way of reading the special permissions: 0 granted, -1 not granted or unknown.
 */
interface PermissionChecker {
    int checkStatus(int permissionType);
}
