package com.soldaren.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.melnodex.componentbase.lockscreen.config.ILockScreenConfig;

/**
 * Opens the system and vendor settings pages the lock screen needs (system lock off, auto start,
 * floating window). Each open returns whether the page could be started. The vendor auto-start
 * pages come from the app's own {@link com.soldaren.wallpaper.utils.DDLockCommonUtils}.
 */
public class DDLockCommonUtils extends com.soldaren.wallpaper.utils.DDLockCommonUtils {

    private DDLockCommonUtils() {
    }

    private static boolean start(Context context, Intent intent) {
        try {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean startComponent(Context context, String pkg, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        return start(context, intent);
    }

    /**
     * Shows the host's guide (one page covering every topic: "syslock", "sysmgr", "floatwnd").
     */
    public static void openTutorial(Context context, String topic) {
        ILockScreenConfig config = App.getConfig().config();
        if (config != null) {
            config.showGuideHelp(context);
        }
    }

    public static boolean openSystemLockSettings(Context context) {
        return start(context, new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    public static boolean openDeveloperOptions(Context context) {
        return start(context, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    public static boolean openFlymeAppDetails(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        return start(context, intent);
    }

    public static boolean openHuaweiFloatingWindow(Context context) {
        return startComponent(context, "com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
    }

    public static boolean openHuaweiNotifManagement(Context context) {
        return startComponent(context, "com.huawei.systemmanager",
                "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
    }

    public static boolean opoenMIUIPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return start(context, intent);
    }
}
