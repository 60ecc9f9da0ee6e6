/*
 * Asks the system to make this app the default phone dialer, and checks whether it already holds
 * that position. Both request methods send the system's change-default-dialer intent with this
 * package's name and report the answer through the caller's activity result for requestCode.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.soldaren.common.BaseApplication;
import com.soldaren.core.permissioncompat.PermissionCompat;

/** 默认拨号应用相关工具 */
public class InCallUiUtils {

    private InCallUiUtils() {

    }

    /** 请求设置为 Android 默认拨号应用 */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void asDefaultDialer(Activity activity, int requestCode) {
        try {
            // Any failure, such as no activity that handles the intent, is printed and swallowed,
            // so the caller gets no result callback.
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    activity.getPackageName());
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 判断是否为 Android 默认拨号应用 */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isDefaultDialer() {
        // Starts as true and becomes false only when the permission check runs and fails.
        boolean result = true;
        boolean dialerRoleAvailable = true;
        // On Q and later, the check is skipped if the dialer role is unavailable on the device.
        // Below Q, or with no RoleManager, the role counts as available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager)
                    BaseApplication.getContext().getSystemService(Context.ROLE_SERVICE);
            if (roleManager != null) {
                dialerRoleAvailable = roleManager.isRoleAvailable(RoleManager.ROLE_DIALER);
            }
        }
        if (dialerRoleAvailable) {
            // Code 101 is looked up through PermissionCompat. Anything other than
            // PERMISSION_GRANTED means this app is not treated as the default dialer.
            if (PermissionCompat.getInstance().checkPermission(101)
                    != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    /** fragment请求设置为 Android 默认拨号应用 */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void asDefaultDialer(Fragment fragment, int requestCode) {
        try {
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    fragment.getContext().getPackageName());
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
