/*
 * Xiaomi checker that reads auto-start, background-start and lock-screen display directly from
 * their app ops. Below API 19, where checkAppOp cannot run, it reports 0.
 */
package com.soldaren.core.permissioncompat.check;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.soldaren.core.permissioncompat.utils.MiuiUtil;

class MiuiChecker extends AppOpsChecker {

    MiuiChecker(@NonNull Context context) {
        super(context);
    }

    @Override
    int autoStartStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? checkAppOp(AUTO_START_OP) : 0;
    }

    @Override
    int bgStartStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? checkAppOp(BG_START_ACTIVITY_OP) : 0;
    }

    @Override
    int lockedDisplayStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? checkAppOp(SHOW_WHEN_LOCKED_OP) : 0;
    }

    @Override
    int floatWindowStatus() {
        // Returns -1 only when both the standard overlay check and MiuiUtil's check fail.
        return (!canDrawOverlays() && !MiuiUtil.checkFloatWindowPermission(context))
                       ? -1 : 0;
    }
}
