package com.melnodex.componentbase.lockscreen.config;

import android.content.Context;

/**
 * What the lock screen module needs from the host app.
 */
public interface ILockScreenConfig {
    /** Tells the host to close its own (live-wallpaper) lock screen, as this one is switched on. */
    void onLockScreenClose();

    /** Shows the host's help on allowing the lock screen (permissions, auto start). */
    void showGuideHelp(Context context);

    /** Opens the host app from the lock screen. */
    void startSplashActivity(Context context);
}
