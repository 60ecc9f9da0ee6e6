/*
 * Launch helpers for lock-screen actions: taking a photo once the camera permission is granted,
 * opening the flashlight activity, and opening a separate wallpaper app by explicit component
 * name. Launch failures are caught and reported with a short toast instead of being thrown to the
 * caller.
 */
package com.soldaren.lockscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.ToastUtils;

import java.util.List;

public class Util {
    public static void requestCamera(final Activity activity) {
        PermissionUtils.requestCameraPermission(activity, PermissionDialog.ACTION_MESSAGE_TAKE_PHOTOS, new PermissionUtils.PermissionListener() {

            @Override
            public void onDenied(List<String> permissions, boolean isPermissionDeniedPermanent) {
                // Only a permanent denial shows the explanatory dialog; an ordinary denial does
                // nothing, so the permission can be requested again on a later call.
                if (isPermissionDeniedPermanent) {
                    new PermissionDeniedDialog.Builder(activity)
                            .setCancelable(false)
                            .permission(PermissionDeniedDialog.PERMISSTION_CAMERA)
                            .show();
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean isAllPermissionGranted) {
                // 打开相机
                startCamera(activity);
            }
        });
    }

    public static void startCamera(Activity activity) {
        try {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no installed app handles image capture, startActivity throws and the toast is
            // shown instead.
            activity.startActivity(camera);
        } catch (Exception e) {
            ToastUtils.showShort("打开照相机失败");
        }
    }

    public static void startLighter(Activity activity) {
        CameraFlashActivity.start(activity);
    }

    public static void startWallpaperApp(Activity activity) {
        // A destroyed activity is skipped and nothing is started. On success the calling activity
        // is finished. If the component cannot be started, for example because that package is not
        // installed, the caller stays open and a toast is shown.
        if (!ActivityUtils.isDestroy(activity)) {
            try {
                Intent it = new Intent();
                it.setComponent(new ComponentName("com.soldaren.wallpaper",
                        "com.soldaren.wallpaper.ui.SplashActivity"));
                activity.startActivity(it);
                activity.finish();
            } catch (Exception e) {
                ToastUtils.showShort("打开失败");
            }
        }
    }
}
