/*
 * Checks and requests Android runtime permissions, reading grant state through the application
 * context from BaseApplication. The public request helpers all funnel into
 * requestPermissionsOrShowDialog. That method reports through PermissionListener at once if every
 * permission is already held. Otherwise it can show a PermissionDialog first, and on confirmation
 * it starts an AndPermission runtime request whose grant or denial goes back to the listener.
 * Below API 23, hasPermissions reports true, so requests end immediately in onGranted.
 */
package com.soldaren.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.permission.PermissionDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    /**
     * The immediate flag in onGranted is false when the permissions were already held and no
     * request ran, and true when the runtime request granted them.
     */
    public interface PermissionListener {
        void onGranted(List<String> permissions, boolean immediate);

        /**
         * Called when permission get denied.
         *
         * @param permissions     denied permission list.
         * @param alwaysDenied true if get always denied. false otherwise.
         */
        void onDenied(List<String> permissions, boolean alwaysDenied);
    }

    // 存储卡是否已挂载
    public static boolean hasSDCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        return state != null && state.equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasStoragePermissions() {
        // Storage must be mounted and both read and write must be held; with only read granted,
        // this returns false.
        return hasSDCardMounted()
                && hasPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static boolean hasAudioPermissions() {
        return hasPermissions("android.permission.RECORD_AUDIO");
    }

    public static boolean hasCameraPermissions() {
        return hasPermissions("android.permission.CAMERA");
    }

    public static boolean hasReadPhoneStatePermissions() {
        return hasPermissions("android.permission.READ_PHONE_STATE");
    }

    public static boolean hasWriteSettingsPermission() {
        // WRITE_SETTINGS is checked with Settings.System.canWrite instead of hasPermissions, and
        // before Marshmallow it is treated as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(BaseApplication.getContext());
    }

    public static boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns false on the first permission that is not granted; an empty argument list falls
        // through to true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 请求存储卡访问权限
    public static void requestStoragePermission(Activity context, PermissionListener listener) {
        // Confirmation is on by default, so the dialog is shown with an empty message.
        requestStoragePermission(context, true, "", listener);
    }

    // 请求存储卡访问权限
    public static void requestStoragePermission(Activity context, String message,
                                                PermissionListener listener) {
        requestStoragePermission(context, true, message, listener);
    }

    // 请求存储卡访问权限
    public static void requestStoragePermission(Activity context, boolean needConfirm,
                                                String message, PermissionListener listener) {
        requestPermissionsOrShowDialog(context, needConfirm, message, listener,
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

    }

    public static void requestCameraPermission(Activity activity, String message,
                                               PermissionListener listener) {
        requestCameraPermission(activity, true, message, listener);
    }

    public static void requestAudioPermission(Activity activity, String message,
                                              PermissionListener listener) {
        // Audio requests always show the confirmation dialog first; unlike camera and storage,
        // there is no overload to skip it.
        requestPermissionsOrShowDialog(activity, true, message, listener, "android.permission.RECORD_AUDIO");
    }

    public static void requestCameraPermission(Activity activity, boolean needConfirm, String message,
                                               PermissionListener listener) {
        requestPermissionsOrShowDialog(activity, needConfirm, message, listener, "android.permission.CAMERA");
    }

    private static void requestPermissionsOrShowDialog(Activity activity, boolean needConfirm, String message,
                                                     final PermissionListener listener, final String... permissions) {
        // With no activity, the method returns without calling the listener at all.
        if (activity == null) {
            return;
        }

        // Already-held permissions skip both the dialog and the request, and immediate=false tells
        // the caller that nothing was asked.
        if (hasPermissions(permissions)) {
            if (listener != null) {
                listener.onGranted(Arrays.asList(permissions), false);
            }
            return;
        }

        PermissionDialog.OnConfirmListener onConfirmListener = new PermissionDialog.OnConfirmListener() {
            @Override
            public void onConfirm(PermissionDialog dialog) {
                // If the activity is finishing, no request starts and the listener is never
                // called.
                if (!activity.isFinishing()) {
                    // Taken just before the request starts, so the denial handler can measure how
                    // quickly the denial came back.
                    final long startRequestTime = System.currentTimeMillis();
                    AndPermission.with(BaseApplication.getContext())
                            .runtime()
                            .permission(permissions)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> result) {
                                    if (listener != null) {
                                        listener.onGranted(result, true);
                                    }
                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(@NonNull List<String> result) {
                                    long duration = System.currentTimeMillis() - startRequestTime;
                                    boolean alwaysDenied = false;
                                    // A denial counts as always denied only if it returns within
                                    // 500 ms and AndPermission also reports an always-denied
                                    // permission in the result. For example, a denial after 200 ms
                                    // with that flag set gives true, while one after 3000 ms gives
                                    // false.
                                    if (duration < 500 && AndPermission.hasAlwaysDeniedPermission(BaseApplication.getContext(), result)) {
                                        alwaysDenied = true;
                                    }

                                    if (listener != null) {
                                        listener.onDenied(result, alwaysDenied);
                                    }
                                }
                            }).start();
                }
            }
        };

        // With needConfirm false, the request starts straight away; onConfirm receives null
        // because there is no dialog, and its body never reads that argument.
        if (needConfirm) {
            new PermissionDialog.Builder(activity)
                    .permission(permissions)
                    .setMessage(message)
                    .setOnConfirmListener(onConfirmListener)
                    .show();
        } else {
            onConfirmListener.onConfirm(null);
        }
    }
}
