package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileProviderUtils;

import java.io.File;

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

    /**
     * 打开系统的壁纸设置页设置图片 path；系统页不区分屏幕，screen 只是调用方的标记，可为 null。
     * 文件不存在或无法打开系统页时返回 false
     */
    public static boolean sysSetWallpaper(Context context, String path, String screen) {
        if (context == null || path == null || !new File(path).exists()) {
            return false;
        }
        try {
            Uri uri = FileProviderUtils.getUriForFile(new File(path));
            Intent intent;
            try {
                intent = WallpaperManager.getInstance(context).getCropAndSetWallpaperIntent(uri);
            } catch (IllegalArgumentException e) {
                // 没有可裁剪设置的系统页时，用通用的“设置为”
                intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent = Intent.createChooser(intent, "设置为");
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DDLog.e(TAG, "sysSetWallpaper: " + e.getMessage());
            return false;
        }
    }
}
