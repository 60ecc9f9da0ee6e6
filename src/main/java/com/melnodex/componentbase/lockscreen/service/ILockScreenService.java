package com.melnodex.componentbase.lockscreen.service;

import android.app.Activity;
import android.content.Context;

/**
 * What the lock screen module offers the app.
 */
public interface ILockScreenService {
    /** Starts the lock screen service with the picture to show (path or URL). */
    void startLockScreenService(Activity activity, String lockPic);

    /** Starts the service at app start if the user turned the lock screen on. */
    void splashStartLockScreenService(Context context);

    void closeLockScreenService(Context context);

    void startLockScreenActivity(Context context);

    void startLockSettingsActivity(Context context);

    void startCameraFlashActivity(Context context);

    boolean isLockScreenActivity(Activity activity);

    /** Shows a short floating text over other apps. */
    void showFloatingTextWnd(Context context, String text);
}
