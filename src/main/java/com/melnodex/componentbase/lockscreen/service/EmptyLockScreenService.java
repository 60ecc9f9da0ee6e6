package com.melnodex.componentbase.lockscreen.service;

import android.app.Activity;
import android.content.Context;

/**
 * Stands in while the lock screen module is not installed: nothing starts.
 */
public class EmptyLockScreenService implements ILockScreenService {

    @Override
    public void startLockScreenService(Activity activity, String lockPic) {
    }

    @Override
    public void splashStartLockScreenService(Context context) {
    }

    @Override
    public void closeLockScreenService(Context context) {
    }

    @Override
    public void startLockScreenActivity(Context context) {
    }

    @Override
    public void startLockSettingsActivity(Context context) {
    }

    @Override
    public void startCameraFlashActivity(Context context) {
    }

    @Override
    public boolean isLockScreenActivity(Activity activity) {
        return false;
    }

    @Override
    public void showFloatingTextWnd(Context context, String text) {
    }
}
