/*
 * Chooses how the permission guide is shown from two permission checks. If code 100 is granted it
 * returns an activity strategy; otherwise, if code 1 is granted, a window-based UI; otherwise a
 * toast. Each call returns a new instance that still needs init.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.soldaren.core.permissioncompat.check.PermissionCheckUtil;

class GuideStrategyFactory {

    private GuideStrategyFactory() {
    }

    static GuideStrategy createStrategy(@NonNull Context context) {
        int checkPermission = PermissionCheckUtil.getInstance(context).checkPermission(context, 100);
        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            return new ActivityGuideStrategy();
        } else {
            checkPermission = PermissionCheckUtil.getInstance(context).checkPermission(context, 1);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                return new WindowGuideUi();
            }
            return new ToastGuideStrategy();
        }
    }
}
