package com.soldaren.core.permissioncompat.lockscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the settings page of each special permission, the vendor page where the vendor has one,
 * else the app's details page.
 */
public class PermissionSettingUtil {

    private PermissionSettingUtil() {
    }

    private static boolean start(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean startComponent(Context context, String pkg, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        intent.putExtra("packageName", context.getPackageName());
        return start(context, intent);
    }

    private static Uri packageUri(Context context) {
        return Uri.parse("package:" + context.getPackageName());
    }

    /** The app's details page: the last resort of every other page. */
    public static void finalStartSetting(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context)));
    }

    /** The vendor permission editor (MIUI, vivo), else the app's details. */
    private static void manageVendorPermissions(Context context) {
        if (RomUtil.isMiui()) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (start(context, intent)) {
                return;
            }
        } else if (RomUtil.isVivo()) {
            if (startComponent(context, "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")) {
                return;
            }
        }
        finalStartSetting(context);
    }

    public static void manageFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && start(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context)))) {
            return;
        }
        manageVendorPermissions(context);
    }

    public static void manageAutoStartPermission(Context context) {
        boolean started = false;
        if (RomUtil.isMiui()) {
            started = startComponent(context, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (RomUtil.isEmui()) {
            started = startComponent(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (RomUtil.isOppo()) {
            started = startComponent(context, "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (RomUtil.isVivo()) {
            started = startComponent(context, "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        } else if (RomUtil.isFlyme()) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", context.getPackageName());
            started = start(context, intent);
        }
        if (!started) {
            finalStartSetting(context);
        }
    }

    public static void manageDisplayWhenLocked(Context context) {
        manageVendorPermissions(context);
    }

    public static void manageBackgroundStartActivity(Context context) {
        manageVendorPermissions(context);
    }

    public static void manageNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            if (start(context, intent)) {
                return;
            }
        }
        finalStartSetting(context);
    }

    public static void managerNotificationListenerPermission(Context context) {
        if (!start(context, new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))) {
            finalStartSetting(context);
        }
    }

    public static void managerWriteSettingsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !start(context, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri(context)))) {
            finalStartSetting(context);
        }
    }

    /** The system screen-lock settings, where the system lock can be turned off. */
    public static void manageLockPass(Context context) {
        if (!start(context, new Intent(Settings.ACTION_SECURITY_SETTINGS))) {
            start(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
