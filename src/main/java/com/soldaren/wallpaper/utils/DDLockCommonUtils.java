package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开各厂商系统的"自启动管理"、"软件管理"等设置界面，引导用户允许应用常驻
 */
public class DDLockCommonUtils {

    /**
     * 小米"自启动管理"
     *
     * @return 打开成功返回true
     */
    public static boolean openMIUIAutoStartManagement(Activity activity) {
        Intent intent = new Intent("miui.intent.action.OP_AUTO_START");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return start(activity, intent)
                || startComponent(activity, "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    /**
     * 华为"自启动管理"（不同版本的手机管家界面不同）
     */
    public static boolean openHuaweiAutoStartManagement(Activity activity) {
        return startComponent(activity, "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
                || startComponent(activity, "com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")
                || startComponent(activity, "com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
    }

    /**
     * oppo"自启动管理"
     */
    public static boolean openOppoAutoStart(Activity activity) {
        return startComponent(activity, "com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity")
                || startComponent(activity, "com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity")
                || startComponent(activity, "com.oppo.safe",
                "com.oppo.safe.permission.startup.StartupAppListActivity")
                || startPackage(activity, "com.coloros.safecenter");
    }

    /**
     * vivo"i管家"
     */
    public static boolean openVivoCenter(Activity activity) {
        return startPackage(activity, "com.iqoo.secure")
                || startComponent(activity, "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
    }

    /**
     * 打开系统的应用列表
     *
     * @return 打开成功时返回引导文字，失败时返回null
     */
    public static String openSystemAppsList(Activity activity) {
        if (start(activity, new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))) {
            return "在列表中找到「" + CommonUtils.getAppName() + "」\n允许「自启动」和「后台运行」\n完成后按手机返回键";
        }
        return null;
    }

    private static boolean startComponent(Activity activity, String pkg, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        return start(activity, intent);
    }

    private static boolean startPackage(Activity activity, String pkg) {
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        return intent != null && start(activity, intent);
    }

    private static boolean start(Activity activity, Intent intent) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
