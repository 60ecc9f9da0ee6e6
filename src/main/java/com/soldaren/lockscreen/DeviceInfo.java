/*
 * Detects the device vendor and reads vendor version strings for the settings screen. Some checks
 * compare Build.BRAND, others ask whether a given package answers the home intent, and isOppo
 * needs both to match. Version reads go through getSystemProperty, which runs the getprop command
 * and returns its first output line, or null when that fails.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.soldaren.common.log.DDLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    /**
     * Returns the first line the command prints, or null if exec or the read throws IOException or
     * there is no output. The finally block closes the reader and destroys the process on both
     * paths.
     */
    private static String getSystemProperty(Context context, String propertyName) {
        String property = null;
        Process p = null;
        BufferedReader in = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propertyName);

            in = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            property = in.readLine();
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            DDLog.e(TAG, "Unable to read sysprop " + propertyName);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DDLog.d(TAG, "Exception while closing InputStream");
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return property;
    }

    /**
     * queryIntentActivities lists every installed activity that handles MAIN with category HOME,
     * so the package only has to offer a home screen, not be the default one. The package name is
     * compared ignoring case.
     */
    private static boolean isHomeLauncherPackage(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
            if (packageName != null && packageName.equalsIgnoreCase(targetPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when the property is missing or cannot be parsed. For example, "EmotionUI_3.1" has
     * its prefix stripped and parses to 3.1f, while "abc" gives 0.
     */
    public static float getEMUIVersion(Context context) {
        String version = getSystemProperty(context, "ro.build.version.emui");
        if (version == null) {
            return 0f;
        }
        if (version.startsWith("EmotionUI_")) {
            version = version.replace("EmotionUI_", "");
        }
        float versionFloat = 0.0f;
        try {
            versionFloat = Float.parseFloat(version);
        } catch (NumberFormatException e) {
            versionFloat = 0f;
        }
        return versionFloat;
    }

    /**
     * Returns the raw property string, which may be null; callers parse it themselves.
     */
    public static String getMIUIVersion(Context context) {
        return getSystemProperty(context, "ro.miui.ui.version.code");
    }

    public static boolean isEMUI(Context context) {
        return isHomeLauncherPackage(context, "com.huawei.android.launcher");
    }

    public static boolean isMIUI(Context context) {
        return isHomeLauncherPackage(context, "com.miui.home");
    }

    public static boolean isMeizuDevice() {
        if ("meizu".equalsIgnoreCase(Build.BRAND)) {
            return true;
        }
        return false;
    }

    public static boolean isOppo(Context context) {
        boolean isOPPOBrand = "OPPO".equalsIgnoreCase(Build.BRAND);
        // Because of short-circuit evaluation, the package query runs only when the brand matches,
        // so the result is true only when both tests pass.
        boolean isOppoLauncher = isOPPOBrand && isHomeLauncherPackage(context, "com.oppo.launcher");
        return isOPPOBrand && isOppoLauncher;
    }

    public static boolean isVivo() {
        if ("vivo".equalsIgnoreCase(Build.BRAND)) {
            return true;
        }
        return false;
    }
}
