package com.soldaren.wallpaper.utils;

import android.app.WallpaperManager;
import android.content.Context;

import com.soldaren.common.log.DDLog;

/**
 * 系统壁纸相关操作
 */
public class SetWallpaperUtils {
    private static final String TAG = "SetWallpaperUtils";

    /**
     * 清除当前壁纸，恢复为系统默认壁纸
     */
    public static void clearWallpaper(Context context) {
        if (context == null) {
            return;
        }
        try {
            WallpaperManager.getInstance(context).clear();
        } catch (Exception e) {
            DDLog.e(TAG, "clearWallpaper: " + e.getMessage());
        }
    }
}
