/*
 * Runs runtime permission requests through AndPermission. If all permissions are held, onGranted
 * fires at once. Otherwise an optional PermissionDialog shows the listener's reason text, and
 * confirming it starts the system request. Grants go to the listener; denials go to
 * DeniedPermissionAction, which may retry through requestPermissions without the reason dialog or
 * open the settings page. The audio, camera and storage helpers always show the reason dialog
 * first.
 */
package com.soldaren.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.permission.PermissionDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

/**
 * 权限申请工具类
 */

public class UserPermissionUtils {
    public static final int SETTING_REQUEST_CODE = 1002;

    /**
     * getReasonText fills the dialog shown before the request. An empty getDeniedText skips the
     * dialog shown after a denial.
     */
    public interface PermissionListener {
        void onGranted(List<String> permissions);
        String getReasonText();
        String getDeniedText();
        void onDenied(List<String> permissions);
    }

    /**
     * Null activity or listener returns silently, and no callback fires.
     */
    static void requestPermissions(Activity activity, boolean preDiaLog, PermissionListener permissionListener, String... perms) {
        if (activity == null || permissionListener == null)
            return;

        if (UserPermissionUtils.hasPermissions(perms)) {
            permissionListener.onGranted(Arrays.asList(perms));
        } else {
            // 弹出权限申请对话框
            PermissionDialog.OnConfirmListener listener = dialog -> {
                // If the activity is finishing when the request is confirmed, the request is
                // dropped and neither callback fires.
                if (!activity.isFinishing()) {
                    // Taken just before the request starts, so DeniedPermissionAction can time how
                    // quickly the denial arrives.
                    final long now = System.currentTimeMillis();
                    AndPermission.with(BaseApplication.getContext()).runtime()
                            .permission(perms)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    permissionListener.onGranted(permissions);
                                }
                            })
                            .onDenied(new DeniedPermissionAction(now, perms, permissionListener, activity))
                            .start();
                }
            };

            // Without the reason dialog, the confirm listener runs directly with null, which is
            // safe because it never uses its dialog argument.
            if (preDiaLog)
                new PermissionDialog.Builder(activity)
                        .permission(perms)
                        .setMessage(permissionListener.getReasonText())
                        .setOnConfirmListener(listener)
                        .show();
            else
                listener.onConfirm(null);

        }
    }

    /**
     * 判断是否拥有权限
     */
    public static boolean hasPermissions(String... perms) {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0, permissions are granted at install time, so every check passes.
            return true;
        }

        // 验证是否许可权限
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        // Also reached when no permissions are passed, so an empty request counts as granted.
        return true;
    }

    /**
     * 请求录音权限
     */
    public static void requestAudioPermission(Activity activity, PermissionListener permissionListener) {
        requestPermissions(activity, true, permissionListener, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 请求相机权限
     */
    public static void requestCameraPermission(Activity activity, PermissionListener permissionListener) {
        requestPermissions(activity, true, permissionListener, Manifest.permission.CAMERA);
    }

    /**
     * 请求存储权限
     */
    public static void requestStoragePermission(Activity activity, PermissionListener permissionListener) {
        requestPermissions(activity, true, permissionListener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
