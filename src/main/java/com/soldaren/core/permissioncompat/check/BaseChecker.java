/*
 * Base class for the device-specific checkers. It keeps the context and maps a numeric permission
 * type to one of four abstract status methods, each returning 0 when granted.
 */
package com.soldaren.core.permissioncompat.check;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

abstract class BaseChecker implements PermissionChecker {

    protected final Context context;

    BaseChecker(@NonNull Context context) {
        this.context = context;
    }

    protected boolean canDrawOverlays() {
        // Below API 23 this is always false, so the decision falls to each subclass's fallback
        // check.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(context);
    }

    @Override
    public int checkStatus(int permissionType) {
        switch (permissionType) {
            case 1:
                return floatWindowStatus();
            case 32:
                return lockedDisplayStatus();
            case 100:
                return bgStartStatus();
            case 3:
                return autoStartStatus();
            default:
                // Any type other than 1, 32, 100 or 3 is reported as not granted (-1).
                return -1;
        }
    }

    abstract int floatWindowStatus();

    abstract int bgStartStatus();

    abstract int autoStartStatus();

    abstract int lockedDisplayStatus();
}
