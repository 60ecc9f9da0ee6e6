/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class, falling back to the caller's default (or null) whenever reflection fails, and collects
 * app and device details. The app version code is cached in a static field after the first
 * successful package lookup. The device info is a four-slot array built from the first line of
 * /proc/version and from Build fields. The methods share no state besides that cache and may be
 * called in any order.
 */
package com.soldaren.core.permissioncompat.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 系统参数工具类
 */

public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    /**
     * Zero doubles as "not loaded yet", so a package whose versionCode really is 0 is looked up
     * again on every call; volatile makes a stored value visible to other threads.
     */
    private static volatile int cachedVersionCode;

    /**
     * 获取系统参数
     */
    public static String get(String key) {
        // Stays null when the class lookup, method lookup or invocation throws, because the
        // exception is swallowed.
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class);
            value = (String) method.invoke(null, key);
        } catch (Exception ignored) {

        }
        return value;
    }

    /**
     * 获取系统参数
     */
    public static String get(String key, String defValue) {
        // Starting from defValue means any reflection failure returns the caller's default
        // unchanged.
        String value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class, String.class);
            value = (String) method.invoke(null, key, defValue);
        } catch (Exception ignored) {

        }
        return value;
    }

    public static int getInt(String key, int defValue) {
        int value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("getInt", String.class, int.class);
            // invoke returns the int boxed as an Integer, which this cast unboxes.
            value = (Integer) method.invoke(null, key, defValue);
        } catch (Exception ignored) {

        }
        return value;
    }

    public static long getLong(String key, long defValue) {
        long value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("getLong", String.class, long.class);
            value = (Long) method.invoke(null, key, defValue);
        } catch (Exception ignored) {

        }
        return value;
    }

    /**
     * 获取 应用程序的版本号
     */
    public static int getVersionCode(Context context) {
        // After the first successful lookup, no further PackageManager calls are made.
        if (cachedVersionCode != 0) {
            return cachedVersionCode;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                // A null PackageInfo leaves the cache at 0, so the next call tries the lookup
                // again.
                return cachedVersionCode;
            }
            cachedVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedVersionCode;
    }

    /**
     * get device info
     * 0 - kernel version
     * 1 - android version
     * 2 - device's model name
     * 3 - device's build display id
     *
     * @return info result
     */
    public static String[] getDeviceInfo() {
        // The literal "null" strings mark slots that could not be filled, for example when
        // /proc/version cannot be opened.
        String[] result = new String[]{"null", "null", "null", "null"};
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/version");
            bufferedReader = new BufferedReader(fileReader, 8192);
            // Splitting on whitespace makes the kernel release the third token: "Linux version
            // 4.14.117 (...)" gives index 2 = "4.14.117".
            String[] infoArray = bufferedReader.readLine().split("\\s+");
            if (infoArray.length > 2) {
                result[0] = infoArray[2];
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Catching NoSuchFieldError leaves slot 1 as "null" if the field cannot be resolved at run
        // time.
        try {
            result[1] = Build.VERSION.RELEASE;
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
        result[2] = Build.MODEL;
        result[3] = Build.DISPLAY;
        Log.d(TAG, "getDeviceInfo: " + Arrays.toString(result));
        return result;
    }
}
