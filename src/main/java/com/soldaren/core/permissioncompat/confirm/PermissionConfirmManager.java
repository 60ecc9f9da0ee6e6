package com.soldaren.core.permissioncompat.confirm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The answers the user gave in PermissionConfirmDialog for the permissions no API can read
 * (auto start 3, show when locked 32, background start 100), kept in preferences.
 */
public class PermissionConfirmManager {
    @SuppressLint("StaticFieldLeak")
    private static PermissionConfirmManager instance;
    private final Context context;

    private PermissionConfirmManager(Context context) {
        this.context = context;
    }

    public static synchronized PermissionConfirmManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionConfirmManager(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("permission_confirm", Context.MODE_PRIVATE);
    }

    public void savePermissionConfirmResult(int permissionType, boolean granted) {
        prefs().edit().putBoolean("confirm_" + permissionType, granted).apply();
    }

    private boolean isConfirmed(int permissionType) {
        return prefs().getBoolean("confirm_" + permissionType, false);
    }

    public boolean checkAutoStart() {
        return isConfirmed(3);
    }

    public boolean checkLockedDisplay() {
        return isConfirmed(32);
    }

    public boolean checkBgStartActivity() {
        return isConfirmed(100);
    }
}
