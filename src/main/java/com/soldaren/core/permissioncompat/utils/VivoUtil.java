/*
 * Answers whether the app holds floating-window, auto-start, background-activity-start and
 * lock-screen permissions on one vendor's ROM by querying that ROM's permission content providers
 * for the app's own package name. Most checks try a permission-manager URI first and use a second
 * secure-provider URI only when the first query throws, reading a state column where 0 means
 * allowed. The floating-window check is first gated by SDK level or ROM version, then routed by
 * device model and SDK to a check that scans every row or one that filters by package. Device
 * detection combines Build fields with a ROM system property read through SystemPropertiesUtil.
 * Every opened cursor is closed in a finally block.
 */
package com.soldaren.core.permissioncompat.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * VIVO 适配工具类
 */

public class VivoUtil {

    private static final String TAG = "VivoUtil";

    /**
     * Private constructor: the class holds only static methods.
     */
    private VivoUtil() {
    }

    /**
     * 根据不同的手机区分不同的系统，然后做不同的版本适配。
     */
    private static boolean checkFloatWindowByModel(Context context) {
        String model = Build.MODEL;
        if ("vivo Y66".equalsIgnoreCase(model)) {
            // y66 单独处理：4.4及以上用 AppOps 检测，以下直接返回true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return CommonUtil.checkFloatWindowPermissionWithOps(context);
            } else {
                return true;
            }
        } else if ("vivo Y83A".equals(model) || "vivo NEX A".equals(model) || "vivo Y51A".equals(model)) {
            return checkFloatWindowBelowN(context);
        } else {
            // For every other model, below N uses only the older provider, while N and above tries
            // the newer provider, then the older one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return checkFloatWindowBelowN(context);
            } else {
                return checkFloatWindowOverN(context);
            }
        }
    }

    private static boolean checkFloatWindowBelowN(Context context) {
        Cursor cursor = null;
        try {
            // The query has no selection, so every row is returned and the loop below looks for
            // this app's package itself.
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return false;
            }
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop runs zero times
            // and the method returns false.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String pkgName = cursor.getString(cursor.getColumnIndex("pkgname"));
                // If the "currentlmode" column is absent, getColumnIndex gives -1 and getInt
                // throws; the catch below turns that into false.
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                // A match needs the same package name and a mode of 0; a row for this package with
                // any other mode is skipped and scanning continues.
                if (!TextUtils.isEmpty(pkgName) && pkgName.compareTo(context.getPackageName()) == 0
                        && currentmode == 0) {
                    // 权限开启
                    Log.i(TAG, "checkVivoFloatWindowBelowN: open");
                    return true;
                }
                cursor.moveToNext();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Log.d(TAG, "checkVivoFloatWindowBelowN: close");
        return false;
    }


    private static boolean checkFloatWindowOverN(Context context) {
        //新的Rom版本也可能是使用原来的URI的。
        Uri[] uris = new Uri[]{Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps"),
                Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp")};

        // Despite the name, these are column names paired by index with uris: "currentmode" is
        // read from the first URI, "currentlmode" from the second.
        String[] selectionArgs = new String[]{"currentmode", "currentlmode"};

        // A null or empty cursor, or any exception, moves on to the next URI; only when both fail
        // does the method return false.
        for (int i = 0; i < uris.length; i++) {
            Cursor cursor = null;
            Uri uri = uris[i];
            try {
                cursor = context.getContentResolver().query(uri, null, "pkgname=?", new String[]{context.getPackageName()}, null);
                if (cursor != null && cursor.getCount() != 0) {
                    // Only the first matching row is read.
                    if (cursor.moveToNext()) {
                        int currentmode = cursor.getInt(cursor.getColumnIndex(selectionArgs[i]));

                        Log.i(TAG, "checkVivoFloatWindowOverN: " + currentmode);
                        //0 是允许， 1 是拒绝
                        return currentmode == 0;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        Log.i(TAG, "checkVivoFloatWindowOverN: close ");
        return false;
    }


    /**
     * vivo  Check auto start permission
     * 先查询第一个接口，查询出错时再查询第二个接口。
     *
     * @param context context
     * @return true 已经获得权限，false 表示无权限不允许
     */
    public static boolean checkAutoStartPermission(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The second URI is queried only when this call throws; if it returns a null cursor
            // there is no fallback, and the method returns false.
            cursor = contentResolver.query(
                    Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps"), new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (Exception ignore) {
            try {
                cursor = contentResolver.query(
                        Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"), new String[]{"currentstate"}, "pkgname=?",
                        new String[]{context.getPackageName()}, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 0 is "currentstate" because it is the only column projected.
                int result = cursor.getInt(0);
                return result == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }


    /**
     * 判断后台启动界面权限是否开启
     */
    public static boolean checkBgStartActivityPermission(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Same pattern as the auto-start check: a throwing first query triggers the
            // secure-provider query, and a state of 0 means granted.
            cursor = contentResolver.query(
                    Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"), new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (Exception ignore) {
            try {
                cursor = contentResolver.query(
                        Uri.parse("content://com.iqoo.secure.provider.secureprovider/start_bg_activity"), new String[]{"currentstate"}, "pkgname=?",
                        new String[]{context.getPackageName()}, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int result = cursor.getInt(0);
                return result == 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * VIVO 判断悬浮窗权限
     *
     * @param context context
     * @return true 表示开启，false 表示关闭
     */
    public static boolean checkFloatWindow(Context context) {
        // The model-based check runs only when the SDK level or ROM version calls for it;
        // otherwise the permission is assumed granted.
        if (needsVivoFloatWindowCheck()) {
            return checkFloatWindowByModel(context);
        } else {
            // 低于版本的返回true
            return true;
        }
    }

    public static boolean checkLockDisplayPermission(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Lock-screen action permission follows the same two-URI pattern; a missing row or any
            // failure yields false.
            cursor = contentResolver.query(
                    Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"), new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (Exception ignore) {
            try {
                cursor = contentResolver.query(
                        Uri.parse("content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action"), new String[]{"currentstate"}, "pkgname=?",
                        new String[]{context.getPackageName()}, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int result = cursor.getInt(0);
                return result == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * 判断 rom 版本是否不低于 2.5
     * "ro.vivo.rom.version"     "rom_4.0"
     *
     * @return true 表示2.5及以上， false 表示低于2.5
     */
    private static boolean isVivoRomVersionSupported() {
        boolean result = false;
        try {
            // With the "unknow" default, a missing property splits into the single item
            // ["unknow"], fails the length test and yields false.
            String version = SystemPropertiesUtil.get("ro.vivo.rom.version", "unknow");
            String brand = Build.BRAND;
            if (brand != null && version != null) {
                if (brand.toLowerCase().equalsIgnoreCase("vivo")) {
                    final String romVersionTag = "rom";
                    // 以_为分隔符，一般是 {"rom", "4.0"}
                    String[] items = version.split("\\_");
                    // "rom_4.0" splits into ["rom", "4.0"], and the first item passes the "rom"
                    // prefix test.
                    if (items.length >= 2 && items[0].toLowerCase().startsWith(romVersionTag)) {
                        // 以.为分隔符，按理说至少是两段
                        String[] subItems = items[1].split("\\.");
                        if (subItems.length < 2) {
                            return false;
                        }
                        // A non-numeric part throws NumberFormatException, which is caught below
                        // and leaves result false.
                        int versionMajor = Integer.parseInt(subItems[0]);
                        int versionMini = Integer.parseInt(subItems[1]);

                        // Accepts 2.5 and later: 2.5 and 3.0 give true, while 2.4 and 1.9 give
                        // false.
                        result = (versionMajor >= 2 && !(versionMajor == 2 && versionMini < 5));
                        return result;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return result;
    }

    private static boolean needsVivoFloatWindowCheck() {
        // True on SDK 22 and above regardless of ROM, or on older SDKs whose ROM version is at
        // least 2.5.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP || isVivoRomVersionSupported();
    }

    /**
     * 判断系统是否提供后台启动界面权限的查询（能否取得查询结果）
     */
    public static boolean hasBgStartActivityPermission(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"), new String[]{"currentstate"}, "pkgname=?",
                    new String[]{context.getPackageName()}, null);
        } catch (Exception ignore) {
            try {
                cursor = contentResolver.query(
                        Uri.parse("content://com.iqoo.secure.provider.secureprovider/start_bg_activity"), new String[]{"currentstate"}, "pkgname=?",
                        new String[]{context.getPackageName()}, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only whether a cursor came back is checked, not its rows, so a provider that answers
        // with zero rows still counts as available.
        boolean result = cursor != null;
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * 判断是否vivo手机
     *
     * @return vivo rom的判断
     */
    public static boolean isVivoDevice() {
        String manufacturer = Build.MANUFACTURER;
        // Any one match is enough: manufacturer containing either string, brand containing the
        // first, or the ROM version property being set to anything other than the "unknow"
        // default.
        return manufacturer.toLowerCase().contains("vivo")
                || manufacturer.toLowerCase().contains("bbk")
                || Build.BRAND.toLowerCase().contains("vivo")
                || !SystemPropertiesUtil.get("ro.vivo.rom.version", "unknow").equals("unknow");
    }
}
