/*
 * Static helpers for the lock screen. They read and write settings on the LockScreenParamsData
 * singleton, pick an image or video display view from the stored display type, cache the
 * lock-screen font, check whether the device keyguard is secure, and launch LockScreenActivity.
 * setLockScreen stores the enable flag, path and type together, and getDisplayView later reads
 * back the type it stored.
 */
package com.soldaren.lockscreen;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.soldaren.common.utils.FileUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LockScreenHelper {
    public static final int DISPLAY_TYPE_IMAGE = 0;
    public static final int DISPLAY_TYPE_VIDEO = 1;
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyAnnotation {
    }

    /**
     * Shared by every caller once loaded; stays null while loading has not yet succeeded.
     */
    private static Typeface font;

    /**
     * Any stored type other than 0 or 1 returns null, so callers must handle a missing view.
     */
    public static BaseDisplayView getDisplayView(Context context) {
        int type = LockScreenParamsData.getInstance().getDisplayType();
        if (type == DISPLAY_TYPE_IMAGE) {
            return new ImageDisplayView(context);
        } else if (type == DISPLAY_TYPE_VIDEO) {
            return new VideoDisplayView(context);
        }
        return null;
    }

    public static Typeface getLockScreenFont(Context context) {
        // A null context or an already-loaded font skips loading; after a failed load the font
        // stays null, so the next call with a context tries again.
        if (context != null && font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/lock_screen.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return font;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isKeyguardSecure(Context context) {
        try {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // Below API 16 no check is made and false is returned; any exception from the service
            // lookup also yields false.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                return km.isKeyguardSecure(); //获取是否存在屏幕锁屏密码或图案
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isLockScreenEnabled() {
        return LockScreenParamsData.getInstance().isEnable();
    }

    public static void setLockScreen(int type, String path) {
        // When no file exists at path nothing changes, so the previous enable flag, path and type
        // stay in force.
        if (FileUtils.fileExists(path)) {
            LockScreenParamsData.getInstance().setEnable(true);
            LockScreenParamsData.getInstance().setPath(path);
            LockScreenParamsData.getInstance().setDisplayType(type);
        }
    }

    public static void startLockScreenActivity(Context context, boolean slowOut) {
        LockScreenActivity.start(context, slowOut);
    }
}
