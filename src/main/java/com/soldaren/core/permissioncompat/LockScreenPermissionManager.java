/*
 * Builds the list of special permissions that the lock-screen feature needs on this device,
 * reports whether all of them are granted, and opens the system settings page for a given
 * permission type. The list depends on the SDK level and on which vendor ROM RomUtil detects. It
 * is built on the first call to getLockScreenPermissions and cached in the single shared instance.
 * scanSpecialPermissions runs each listed type through PermissionCheckUtil, and startSettings maps
 * the same type codes to PermissionSettingUtil calls.
 */
package com.soldaren.core.permissioncompat;

import android.content.Context;
import android.os.Build;

import com.soldaren.core.permissioncompat.auto.model.IntentBean;
import com.soldaren.core.permissioncompat.auto.model.PermissionBean;
import com.soldaren.core.permissioncompat.check.PermissionCheckUtil;
import com.soldaren.core.permissioncompat.lockscreen.PermissionSettingUtil;
import com.soldaren.core.permissioncompat.lockscreen.RomUtil;

import java.util.ArrayList;
import java.util.List;

public class LockScreenPermissionManager {

    /**
     * Null until the first getLockScreenPermissions call, then reused for the life of the
     * singleton.
     */
    private List<PermissionBean> permissionList;

    /**
     * Each bean carries only its type code and an empty IntentBean, with no action or extras set.
     */
    private PermissionBean createPermissionBean(int type) {
        PermissionBean bean = new PermissionBean();
        bean.setType(type);
        bean.setIntent(new IntentBean());
        return bean;
    }

    public static LockScreenPermissionManager getInstance() {
        // The holder class is loaded only on the first call, so the instance is created lazily,
        // once, by class initialization.
        return InstanceHolder.INSTANCE;
    }

    private LockScreenPermissionManager() {
    }

    public List<PermissionBean> getLockScreenPermissions() {
        // The conditions below are evaluated only once. Example: MIUI at SDK 29 gives types 3, 1,
        // 32, 100, while OPPO at SDK 28 gives only 3 and 1, because OPPO gets type 32 only from
        // SDK 29.
        if (permissionList == null) {
            permissionList = new ArrayList<PermissionBean>();
            // 自启动
            permissionList.add(createPermissionBean(3));
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= 23) {
                // 6.0及以上系统需要额外判断设置SYSTEM_ALERT_WINDOW
                permissionList.add(createPermissionBean(1));
            }
            if (RomUtil.isMiui() || RomUtil.isVivo() || RomUtil.isFlyme() || (RomUtil.isOppo() && sdkVersion >= 29)) {
                // 锁屏显示
                permissionList.add(createPermissionBean(32));
            }
            if (RomUtil.isMiui() || RomUtil.isVivo()) {
                // 后台弹出界面
                permissionList.add(createPermissionBean(100));
            }
        }

        // Returns the cached list object itself, so any change a caller makes to it is seen by
        // later calls.
        return permissionList;
    }

    public boolean scanSpecialPermissions(Context context) {
        List<PermissionBean> permissionList = getLockScreenPermissions();
        if (permissionList == null) {
            return false;
        }

        // Stops at the first type whose check result is not 0, so true means every listed type
        // returned 0.
        for (PermissionBean item: permissionList) {
            if (PermissionCheckUtil.getInstance(context).checkPermission(context, item.getType()) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same type codes as getLockScreenPermissions, plus 10 for notification settings; any
     * other code does nothing.
     */
    public void startSettings(Context context, int type) {
        if (type == 3) {
            PermissionSettingUtil.manageAutoStartPermission(context);
        } else if (type == 1) {
            PermissionSettingUtil.manageFloatWindowPermission(context);
        } else if (type == 32) {
            PermissionSettingUtil.manageDisplayWhenLocked(context);
        } else if (type == 100) {
            PermissionSettingUtil.manageBackgroundStartActivity(context);
        } else if (type == 10) {
            PermissionSettingUtil.manageNotificationPermission(context);
        }
    }

    private static class InstanceHolder {
        private static final LockScreenPermissionManager INSTANCE = new LockScreenPermissionManager();
    }
}
