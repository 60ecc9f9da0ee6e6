/*
 * Answers whether a numeric permission type is granted, returning 0 when it is and -1 or a
 * caller-chosen default when it is not. A single process-wide instance picks a vendor checker
 * once, from build fields and system properties. checkPermission sends the floating-window,
 * lock-screen, background-start and auto-start types to that checker. Other types are answered by
 * static helpers that query platform services or secure settings. The checker keeps the context
 * from the first getInstance call, while the static helpers use the context passed to each call.
 */
package com.soldaren.core.permissioncompat.check;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.soldaren.core.accessibility.AccessibilityHelper;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.core.permissioncompat.utils.SystemPropertiesUtil;

public class PermissionCheckUtil {
    private static final String NOTIFICATION_LISTENERS_SETTING = "enabled_notification_listeners";

    private static volatile PermissionCheckUtil instance;

    /**
     * Chosen once in the constructor and never replaced, so the vendor decision holds for the life
     * of the instance.
     */
    private final PermissionChecker checker;

    private PermissionCheckUtil(@NonNull Context context) {
        // Xiaomi is tested first, so a device matching both the Xiaomi and Vivo rules gets
        // MiuiChecker. Every other device gets AppOpsChecker.
        if (isXiaomiDevice()) {
            checker = new MiuiChecker(context);
        } else if (isVivoDevice()) {
            checker = new VivoChecker(context);
        } else {
            checker = new AppOpsChecker(context);
        }
    }

    private boolean isVivoDevice() {
        final String MANUFACTURER = Build.MANUFACTURER;
        // Matches when the manufacturer contains "vivo" or "bbk", or the brand contains "vivo". It
        // also matches when ro.vivo.rom.version is set, seen by its value differing from the
        // "unknow" default passed to SystemPropertiesUtil.get.
        return MANUFACTURER.toLowerCase()
                           .contains("vivo") || MANUFACTURER.
                                                                    toLowerCase()
                                                                    .contains("bbk") || Build.BRAND.toLowerCase()
                                                                                                   .contains("vivo") || !SystemPropertiesUtil.get("ro.vivo.rom.version", "unknow")
                                                                                                                                                             .equals("unknow");
    }

    private boolean isXiaomiDevice() {
        // Uses the same scheme for Xiaomi, with the ro.miui.ui.version.name property.
        return Build.MANUFACTURER.toLowerCase()
                                 .contains("xiaomi") || Build.BRAND
                                                                     .toLowerCase()
                                                                     .contains("xiaomi") || !SystemPropertiesUtil.get(
                "ro.miui.ui.version.name",
                "unknow").equals(
                "unknow");
    }

    /** 是否打开了当前应用的辅助功能 */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkAccessibilityEnable(@NonNull Context context) {
        return AccessibilityHelper.accessibilityEnable(context);
    }

    /**  判断当前应用是否是默认拨号应用 */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean checkDefaultDialer(@NonNull Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Compares this app's package with the default dialer package, and a missing
        // TelecomManager counts as not default.
        return (telecomManager != null) && context.getPackageName()
                                                  .equals(telecomManager.getDefaultDialerPackage());
    }

    /** 检测应用 {@code ACTION_MANAGE_OVERLAY_PERMISSION} 权限 */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean checkDrawOverlaysPermission(@NonNull Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** 判断应用是否开启了通知权限的判断 */
    public static boolean checkNotificationEnable(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        return manager.areNotificationsEnabled();
    }

    /**
    *
    * 判断 NotificationListenerService 是否已授权
    * <p>
    * see also {@link #checkNotificationListenerEnable(Context, Class)}
    * </p>
    */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean checkNotificationListenerEnable(@NonNull Context context) {
        boolean result = false;
        try {
            String packageName = context.getPackageName();
            // The setting is read through SecureSettingsProxy. The result is a plain substring
            // test on the package name, and a null setting or any exception gives false.
            final String flat = SecureSettingsProxy.getSecureSetting(context.getContentResolver(),
                    NOTIFICATION_LISTENERS_SETTING);
            if (flat != null) {
                result = flat.contains(packageName);
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /** 检测修改系统设置权限 */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean checkWriteSettingsPermission(@NonNull Context context) {
        return Settings.System.canWrite(context);
    }

    /** 获得实例 */
    public static PermissionCheckUtil getInstance(@NonNull Context context) {
        // Double-checked locking on the volatile field creates the instance once. The first
        // caller's context is the one the checker keeps.
        if (instance == null) {
            synchronized (PermissionCheckUtil.class) {
                if (instance == null) {
                    instance = new PermissionCheckUtil(context);
                }
            }
        }
        return instance;
    }

    /**
    *
    * 检测权限是否授权
    * @see PermissionCompat
    * @param context 上下文
    * @param permissionType 权限类型
    * @return 已授权时返回 0; 尚未授权时返回 -1
    */
    public int checkPermission(@NonNull Context context, int permissionType) {
        // Passes -1 as the default, so apart from the exception thrown for type 2, results are 0
        // or -1.
        return checkPermission(context, permissionType, -1);
    }

    /**
    *
    * 检测权限是否授权
    * @see PermissionCompat
    * @param context 上下文
    * @param permissionType 权限类型
    * @param defaultStatus 未授权或类型未知时返回的结果
    * @return 已授权时返回 0; 否则返回 -1 或 {@code defaultStatus}
    */
    public int checkPermission(@NonNull Context context, int permissionType, int defaultStatus) {
        // Outcomes differ by branch. Direct checks on a recent enough API return 0 or
        // defaultStatus, and types checked on too-old API levels return -1. Disabled notifications
        // return -1. The four checker types return the checker's 0 or -1, whatever defaultStatus
        // is. An unknown type returns defaultStatus unchanged.
        switch (permissionType) {
            case 2: // 通知监听服务
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Type 2 needs a NotificationListenerService class registered with
                    // PermissionCompat first. Without one, this throws IllegalArgumentException
                    // instead of returning a status.
                    Class serviceClass = PermissionCompat.getInstance()
                                                         .getNotificationListenerServiceClass();
                    if (serviceClass == null) {
                        throw new IllegalArgumentException(
                                "Should register NotificationListenerService first !");
                    } else {
                        return checkNotificationListenerEnable(context, serviceClass)
                                       ? 0 : defaultStatus;
                    }
                } else {
                    return -1;
                }
            case 1: // 悬浮窗
                return checker.checkStatus(permissionType);
            case 13: // 显示在其他应用上层
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return checkDrawOverlaysPermission(context) ? 0
                                   : defaultStatus;
                } else {
                    return -1;
                }
            case 12: // 辅助功能
                return checkAccessibilityEnable(context) ? 0
                               : defaultStatus;
            case 10: // 通知
                return checkNotificationEnable(context) ? 0
                               : -1;
            case 101: // 默认拨号应用
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return checkDefaultDialer(context) ? 0
                                   : defaultStatus;
                } else {
                    return -1;
                }
            case 32: // 锁屏显示
            case 100: // 后台启动界面
            case 3: // 自启动
                // The context argument is not used here, because the checker answers with the
                // context it was built with.
                return checker.checkStatus(permissionType);
            case 31: // 修改系统设置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return checkWriteSettingsPermission(context) ? 0
                                   : defaultStatus;
                } else {
                    return -1;
                }
            default:
                return defaultStatus;
        }
    }

    /**
    *
    * 判断 NotificationListenerService 是否已授权
    * @param serviceClass 不可为空
    */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean checkNotificationListenerEnable(@NonNull Context context,
                                                                 @NonNull Class serviceClass) {
        NotificationManager manager
            = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 27 the platform call checks the exact component. Earlier releases fall back to
        // the secure-setting string test, which matches on package name only and ignores
        // serviceClass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return (manager != null) && manager.isNotificationListenerAccessGranted(
                    new ComponentName(context, serviceClass));
        } else {
            return checkNotificationListenerEnable(context);
        }
    }
}
