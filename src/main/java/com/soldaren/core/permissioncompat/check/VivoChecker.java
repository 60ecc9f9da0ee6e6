/*
 * Vivo checker that turns each VivoUtil check into 0 when granted and -1 when not.
 */
package com.soldaren.core.permissioncompat.check;

import android.content.Context;

import androidx.annotation.NonNull;

import com.soldaren.core.permissioncompat.utils.VivoUtil;

class VivoChecker extends BaseChecker{

    VivoChecker(@NonNull Context context) {
        super(context);
    }

    @Override
    int floatWindowStatus() {
        // Returns -1 only when both the standard overlay check and VivoUtil's floating-window
        // check fail.
        return (!canDrawOverlays() && !VivoUtil.checkFloatWindow(context)) ?
                       -1 : 0;
    }

    @Override
    int bgStartStatus() {
        return VivoUtil.checkBgStartActivityPermission(context) ? 0
                       : -1;
    }

    @Override
    int autoStartStatus() {
        return VivoUtil.checkAutoStartPermission(context) ? 0
                       : -1;
    }

    @Override
    int lockedDisplayStatus() {
        return VivoUtil.checkLockDisplayPermission(context) ? 0
                       : -1;
    }
}
