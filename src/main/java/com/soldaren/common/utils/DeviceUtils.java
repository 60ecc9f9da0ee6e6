package com.soldaren.common.utils;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 设备信息
 */
public class DeviceUtils {

    private static boolean manufacturerIs(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        for (String name : names) {
            if (manufacturer.equalsIgnoreCase(name) || brand.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return manufacturerIs("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return manufacturerIs("xiaomi", "redmi");
    }

    public static boolean isVivo() {
        return manufacturerIs("vivo");
    }

    public static boolean isOppo() {
        return manufacturerIs("oppo", "realme", "oneplus");
    }

    public static boolean isMeizu() {
        return manufacturerIs("meizu");
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** True when the device supports a 64-bit ABI. */
    public static boolean is64ABI() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /** The Settings.Secure value of the given name (ANDROID_ID). */
    public static String getAndroidId(ContentResolver contentResolver, String name) {
        if (contentResolver == null) {
            return "";
        }
        return Settings.Secure.getString(contentResolver, name);
    }

    /** True on MIUI 12 or later ("ro.miui.ui.version.code" 10 or more). */
    public static boolean isMIUIV12Up() {
        String code = getSystemProperty("ro.miui.ui.version.code");
        try {
            return code != null && Integer.parseInt(code.trim()) >= 10;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
