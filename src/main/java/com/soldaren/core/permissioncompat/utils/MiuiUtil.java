/*
 * Produces a permission result for the running app, chosen from Build fields and the
 * ro.miui.ui.version.name and ro.build.version.incremental system properties.
 * checkFloatWindowPermission is the entry point: when needsFloatWindowCheck applies, it calls
 * checkMiuiFloatWindow. That method filters by device and version, then either queries AppOps
 * through reflection or tests bits in the app's ApplicationInfo flags. The version tests combine
 * the version-name property with isIncrementalVersionNewer, which compares the incremental build
 * string against BASELINE_VERSION.
 */
package com.soldaren.core.permissioncompat.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiUtil {

    /**
     * A dot-separated baseline for isIncrementalVersionNewer. Only segments that are all digits in
     * both strings are compared.
     */
    private static final String BASELINE_VERSION = "3.3.29";

    private MiuiUtil() {
    }

    /**
     * 通过AppOps检查悬浮窗权限.
     *
     * @param ctx 上下文
     * @param uid uid
     * @param op  应用包名
     * @return 是否允许该权限
     */
    private static boolean checkOpAllowed(Context ctx, int uid, String op) {

        // Reaches APP_OPS_SERVICE, MODE_ALLOWED and checkOp only through reflection, so a platform
        // without them lands in the catch and gives false. The op code passed is 24, and op is
        // passed as the package name.
        try {
            Class<?> contextClazz = Class.forName("android.content.Context");
            Field field = contextClazz.getDeclaredField("APP_OPS_SERVICE");
            field.setAccessible(true);
            Object value = field.get(contextClazz);
            if (value instanceof String) {
                Method method = contextClazz.getMethod("getSystemService", String.class);
                Object appOpsObj = method.invoke(ctx, value);
                Class<?> appOpsClazz = Class.forName("android.app.AppOpsManager");
                Field valueFiled = appOpsClazz.getDeclaredField("MODE_ALLOWED");
                valueFiled.setAccessible(true);
                int mode = valueFiled.getInt(appOpsClazz);
                Method checkOp = appOpsClazz.getMethod("checkOp", int.class, int.class, String.class);
                int result = (Integer) checkOp.invoke(appOpsObj, 24, uid, op);
                if (mode == result) {
                    return true;
                }
            }
        } catch (Exception ignore) {

        }

        return false;
    }

    /**
     * Null or empty input gives false, and a single letter anywhere gives true. For example,
     * "JLB22.0" gives true and "3.3.29" gives false.
     */
    private static boolean containsLetter(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLetter(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null context gives false, as does a device that passes neither the Build-field test nor
     * the V5 to V7 version test.
     */
    private static boolean checkMiuiFloatWindow(Context context) {
        if (context == null) {
            return false;
        }

        // 只处理小米设备或MIUI v5~v7系统
        if (!(isXiaomiDevice() || isMiuiV5Through7())) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        String pkgName = appContext.getPackageName();
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            int uid = appInfo.uid;

            // V6 and V7 with a newer incremental version rely only on AppOps. Other accepted
            // devices fall through to the SDK and flags checks.
            if (isMiuiV6Or7()) {
                return checkOpAllowed(appContext, uid, pkgName);
            }
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.M) {
                // SDK >= 23 一律返回false
                return false;
            }
            // SDK < 23 根据应用flags判断
            if (sdkInt >= Build.VERSION_CODES.KITKAT && (appInfo.flags & 0x2000000) == 0) {
                return true;
            }
            // Reached below API 23 when the previous test did not grant, that is, below KitKat or
            // with bit 0x2000000 set. If 0x8000000 is also set, the method ends with false.
            if ((appInfo.flags & 0x8000000) == 0) {
                return true;
            }
        } catch (Exception e) {
            // A missing package info or any other failure is printed and gives false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否系统是MIUI v6和v7, 通过ro.miui.ui.version.name判断.
     *
     * @return 是否是MIUI V6和V7系统
     */
    private static boolean isMiuiV6Or7() {
        // The default used when the property is absent matches neither V6 nor V7, so a missing
        // property gives false. equalsIgnoreCase also accepts lowercase "v6".
        String versionName = SystemPropertiesUtil.get("ro.miui.ui.version.name", "unkonw");
        return (versionName.equalsIgnoreCase("V6") || versionName.equalsIgnoreCase("V7")) && isIncrementalVersionNewer();
    }

    /**
     * 判断是否系统是MIUI v5, v6和v7, 通过ro.miui.ui.version.name判断.
     *
     * @return 是否是MIUI v5, v6和v7
     */
    private static boolean isMiuiV5Through7() {
        String versionName = SystemPropertiesUtil.get("ro.miui.ui.version.name", "unknow");
        return (versionName.equalsIgnoreCase("V5")
                || versionName.equalsIgnoreCase("V6")
                || versionName.equalsIgnoreCase("V7")) && isIncrementalVersionNewer();
    }

    /**
     * True for V8 or V9 by name alone, or whenever isMiuiV5Through7 is true. Unlike that method,
     * V8 and V9 skip the incremental-version check.
     */
    private static boolean isMiuiV8OrLater() {
        String majorVersion = SystemPropertiesUtil.get("ro.miui.ui.version.name", "unknow");

        return majorVersion.equalsIgnoreCase("V9")
                || majorVersion.equalsIgnoreCase("V8")
                || isMiuiV5Through7();
    }

    /**
     * Returns true without any check when needsFloatWindowCheck is false, that is, on API 21 or
     * lower with a version name other than V8 or V9 that also fails the V5 to V7 test.
     */
    public static boolean checkFloatWindowPermission(Context context) {
        if (needsFloatWindowCheck()) {
            return checkMiuiFloatWindow(context);
        }
        return true;
    }

    private static boolean needsFloatWindowCheck() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP || isMiuiV8OrLater();
    }

    /**
     * 判断ro.build.version.incremental是否比基线版本新.
     * 不含字母时按点分段与基线版本比较; 含字母时以JLB开头的版本要求其后的数值不小于22.
     *
     * @return 是否是新版本
     */
    private static boolean isIncrementalVersionNewer() {
        // An empty property, or a numeric one equal to the baseline in every shared segment, gives
        // false. A parse failure, such as a non-numeric remainder after JLB, is caught and gives
        // true.
        try {
            String incrementalVersion = SystemPropertiesUtil.get("ro.build.version.incremental", "unknow");
            if (TextUtils.isEmpty(incrementalVersion)) {
                return false;
            }
            if (!containsLetter(incrementalVersion)) {
                // The first shared segment that differs numerically from the baseline's decides:
                // greater gives true, smaller gives false. For example, "3.4.0" is true at the second segment. "3.3.29" is
                // equal everywhere and gives false.
                String[] currentVersions = incrementalVersion.split("\\.");
                String[] startVersions = BASELINE_VERSION.split("\\.");

                int shorterLengthOfVersions = currentVersions.length > startVersions.length ? startVersions.length : currentVersions.length;
                for (int i = 0; i < shorterLengthOfVersions; i++) {
                    String currentVersion = currentVersions[i];
                    String startVersionNum = startVersions[i];

                    // Segments with any non-digit, such as a minus sign, are skipped rather than
                    // compared.
                    if (!TextUtils.isEmpty(currentVersion)
                            && TextUtils.isDigitsOnly(currentVersion)
                            && !TextUtils.isEmpty(startVersionNum)
                            && TextUtils.isDigitsOnly(startVersionNum)
                            && (Integer.parseInt(currentVersion) != Integer.parseInt(startVersionNum))) {
                        return Integer.parseInt(currentVersion) > Integer.parseInt(startVersionNum);
                    }
                }
            } else {
                // A value with letters passes unless it starts with JLB. Otherwise the rest is
                // parsed as a float, so "JLB22.0" passes and "JLB21.5" fails.
                return !incrementalVersion.startsWith("JLB") || Float.valueOf(incrementalVersion.substring(3)) >= 22;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * DISPLAY, BRAND and MANUFACTURER are matched ignoring case, while MODEL, DEVICE and PRODUCT
     * are matched case-sensitively. One hit is enough, and null fields are skipped.
     */
    public static boolean isXiaomiDevice() {
        if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("MIUI")) {
            return true;
        }
        if (Build.BRAND != null && Build.BRAND.toLowerCase().contains("xiaomi")) {
            return true;
        }
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            return true;
        }
        if (Build.MODEL != null && Build.MODEL.contains("MI-ONE")) {
            return true;
        }
        if (Build.DEVICE != null && Build.DEVICE.contains("mione")) {
            return true;
        }
        if (Build.PRODUCT != null && Build.PRODUCT.contains("mione")) {
            return true;
        }

        return false;
    }
}
