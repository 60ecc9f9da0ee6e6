/*
 * Reads and writes the system-wide screen brightness value and brightness mode through
 * Settings.System, and sets a brightness override on a single Activity window. The static methods
 * share no state, and the system-level ones take a ContentResolver or an Activity to reach the
 * settings provider. Read failures are caught and printed, so callers get 0 or false in place of
 * an exception, and write failures are swallowed the same way.
 */
package com.soldaren.lockscreen.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class BrightnessTools {

    /**
     * 获得当前屏幕亮度值 0--255
     */
    public static int getScreenBrightness(Activity activity) {
        // Starts at 0, so a failed read returns 0, which cannot be told apart from a real lowest
        // setting.
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            nowBrightnessValue = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 判断是否开启了自动亮度调节
     */
    public static boolean isAutoBrightness(ContentResolver aContentResolver) {
        // Stays false when the mode setting is missing, so a missing setting reads as manual mode.
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(aContentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * 关闭亮度自动调节
     */
    public static void stopAutoBrightness(Activity activity) {
        try {
            // Any exception from the write is printed and dropped, so the caller is not told
            // whether the mode actually changed.
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存亮度设置状态
     */
    public static void saveBrightness(ContentResolver resolver, int brightness) {
        try {
            Uri uri = Settings.System
                    .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            // The value is written as given, with no clamping to 0–255.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            // Let the system know
            resolver.notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置当前Activity的screenBrightness
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0–255 onto the window's 0.0–1.0 scale, e.g. 128 becomes about 0.502 and 255 becomes
        // 1.0; values outside 0–255 pass through unclamped.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        Log.d("lxy", "set  lp.screenBrightness == " + lp.screenBrightness);
        // The params must be set back on the window for the new brightness to be applied.
        activity.getWindow().setAttributes(lp);
    }
}
