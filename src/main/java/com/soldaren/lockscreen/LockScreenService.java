/*
 * Lets other components control the lock screen. It turns the lock screen on or off by writing the
 * "PREF_ENABLE_DDLOCKSCREEN" preference and starting or stopping DDLockScreenService. It also
 * launches the lock-screen, settings, flashlight and floating-text screens. The preference is
 * shared state: startLockScreenService sets it to 1, closeLockScreenService sets it to 0, and
 * splashStartLockScreenService starts the service only when it is 1. Most launches catch
 * exceptions so that a failed start does not crash the caller.
 */
package com.soldaren.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnodex.componentbase.lockscreen.service.ILockScreenService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;

public class LockScreenService implements ILockScreenService {

    @Override
    public void closeLockScreenService(Context context) {
        // The flag is cleared before the stop, so even if stopping throws, later splash and boot
        // checks will not restart the service.
        SPUtils.savePrefInt(context, "PREF_ENABLE_DDLOCKSCREEN", 0);
        try {
            Intent serviceIntent = new Intent(context, DDLockScreenService.class);
            context.stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLockScreenActivity(Activity activity) {
        // Subclasses of DDLockScreenActivity also count as the lock-screen activity.
        if (activity != null && (activity instanceof DDLockScreenActivity)) {
            return true;
        }
        return false;
    }

    @Override
    public void showFloatingTextWnd(Context context, String text) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TopWindowTextService.class);
        // The text travels in the "text" extra, which TopWindowTextService reads in onStart.
        intent.putExtra("text", text);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void splashStartLockScreenService(Context context) {
        if (context == null) {
            return;
        }
        // Nothing happens unless the enabled flag is 1.
        if (SPUtils.loadPrefInt(context, "PREF_ENABLE_DDLOCKSCREEN", 0) == 1) {
            String lockpic = SPUtils.loadPrefString(context, "pref_current_ddlock_picture", "");
            // The picture is chosen from the stored preference first, then the remote config value
            // "default_lockscreen_pic_url", then a hard-coded URL. The result is saved, so later
            // calls skip this block, and loadImage with a null listener starts fetching it ahead
            // of display.
            if(lockpic == null || lockpic.length() == 0){
                lockpic = StatisticsHelper.getConfigParams(context, "default_lockscreen_pic_url");
                if (lockpic == null || lockpic.length() == 0) {
                    lockpic = "http://cdn.example/wallpaper/20160225/pic/1391841.jpg";
                }
                SPUtils.savePrefString(context, "pref_current_ddlock_picture", lockpic);
                ImageLoader.getInstance().loadImage(lockpic, null);
            }

            try {
                Intent startIntent = new Intent(context, DDLockScreenService.class);
                context.startService(startIntent);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void startCameraFlashActivity(Context context) {
        try {
            Intent intent = new Intent(context, CameraFlashActivity.class);
            // NEW_TASK is needed because the context passed in may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("打开手电筒失败");
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void startLockScreenActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DDLockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This launch is not wrapped in a try, so a failure propagates to the caller.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
    }

    @Override
    public void startLockScreenService(Activity activity, String lockpic) {
        // The enabled flag and the picture are saved before the start, so the service and later
        // splash or boot checks see them.
        SPUtils.savePrefInt(activity, "PREF_ENABLE_DDLOCKSCREEN", 1);
        SPUtils.savePrefString(activity, "pref_current_ddlock_picture", lockpic);
        int unlocker = SPUtils.loadPrefInt(activity, "pref_current_ddlock_unlocker", 0);
        // The unlocker preference is set to 1 only when it is unset or 0, which keeps any other
        // value already chosen.
        if (unlocker == 0) {
            SPUtils.savePrefInt(activity, "pref_current_ddlock_unlocker", 1);
        }

        try {
            Intent startIntent = new Intent(activity, DDLockScreenService.class);
            activity.startService(startIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void startLockSettingsActivity(Context context) {
        if(context != null){
            // No NEW_TASK flag is added, so the context should be an activity.
            context.startActivity(new Intent(context, DDLockSettingsActivity.class));
        }
    }

}
