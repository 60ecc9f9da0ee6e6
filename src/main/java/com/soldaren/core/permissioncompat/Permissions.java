package com.soldaren.core.permissioncompat;

/**
 * The special permission types and how the fix pages show them: 1 floating window, 2
 * notification listener, 3 auto start, 10 notifications, 12 accessibility, 13 show over other
 * apps, 31 modify system settings, 32 show when locked, 100 start pages from the background,
 * 101 default dialer.
 */
public class Permissions {

    private Permissions() {
    }

    public static String getPermissionName(int type) {
        switch (type) {
            case 1:
                return "悬浮窗";
            case 2:
                return "通知使用权";
            case 3:
                return "自启动";
            case 10:
                return "通知";
            case 12:
                return "无障碍";
            case 13:
                return "显示在其他应用上层";
            case 31:
                return "修改系统设置";
            case 32:
                return "锁屏显示";
            case 100:
                return "后台弹出界面";
            case 101:
                return "默认拨号应用";
            default:
                return "权限";
        }
    }

    public static int getPermissionIconRes(int type) {
        switch (type) {
            case 1:
            case 13:
                return R.drawable.permissioncompat_icon_float_window;
            case 2:
            case 10:
                return R.drawable.permissioncompat_icon_notification;
            case 3:
                return R.drawable.permissioncompat_icon_auto_start;
            case 32:
                return R.drawable.permissioncompat_icon_lock_screen;
            case 100:
                return R.drawable.permissioncompat_icon_background_start;
            case 101:
                return R.drawable.permissioncompat_icon_dialer;
            default:
                return R.drawable.permissioncompat_icon_settings;
        }
    }

    /** What the permission is for on the call-show fix page. */
    public static String getPermissionUsage(int type) {
        switch (type) {
            case 1:
            case 13:
                return "开启悬浮窗，来电时显示来电秀";
            case 2:
                return "开启通知使用权，在来电秀上接听电话";
            case 3:
                return "允许自启动，保证来电秀正常显示";
            case 10:
                return "开启通知，保持来电秀服务运行";
            case 12:
                return "开启无障碍，一键修复所需权限";
            case 31:
                return "允许修改系统设置，设置来电铃声";
            case 32:
                return "开启锁屏显示，锁屏时也能显示来电秀";
            case 100:
                return "允许后台弹出界面，来电时弹出来电秀";
            case 101:
                return "设为默认拨号应用，接管来电界面";
            default:
                return "开启" + getPermissionName(type) + "权限";
        }
    }

    /** What the permission is for on the lock-screen fix page. */
    public static String getLockPermissionUsage(int type) {
        switch (type) {
            case 1:
                return "开启悬浮窗，锁屏才能显示在最上层";
            case 3:
                return "允许自启动，开机后锁屏依然生效";
            case 10:
                return "开启通知，保持锁屏服务运行";
            case 32:
                return "开启锁屏显示，熄屏后显示锁屏";
            case 100:
                return "允许后台弹出界面，亮屏时弹出锁屏";
            default:
                return getPermissionUsage(type);
        }
    }

    /**
     * Types no system API can read: the user is asked whether they turned it on.
     */
    public static boolean isNeedConfirmType(int type) {
        return type == 3 || type == 32 || type == 100;
    }
}
