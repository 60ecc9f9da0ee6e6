package com.soldaren.wallpaper.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.kernel.Constant;

/**
 * 壁纸插件（多多桌面小助手，com.soldaren.wpplugin）的版本查询与启动
 */
public class PluginHelper {
    private static final String TAG = PluginHelper.class.getSimpleName();

    /**
     * 低于该版本的插件视为不可用（未安装或版本太旧）
     */
    private static final int MIN_ENABLE_VERSION = 100;
    /**
     * 从该版本起插件支持图片壁纸（图片列表、下标、播放模式消息）
     */
    private static final int IMAGE_SUPPORT_VERSION = 6002130;
    /**
     * 应用内置的最新插件版本
     */
    private static final int LATEST_VERSION = 6002150;

    /**
     * 已安装插件的版本号，未安装返回0
     */
    public static int getPluginVersionCode() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(Constant.PLUGIN_PACKAGENAME, 0);
            return info != null ? info.versionCode : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 插件已安装且版本可用
     */
    public static boolean isPluginEnable() {
        return getPluginVersionCode() >= MIN_ENABLE_VERSION;
    }

    /**
     * 插件可用但还不支持图片壁纸，需要升级后才能设置图片
     */
    public static boolean checkPluginSupportImageUpdate() {
        int version = getPluginVersionCode();
        return version >= MIN_ENABLE_VERSION && version < IMAGE_SUPPORT_VERSION;
    }

    /**
     * 插件能否接收图片播放模式的消息
     */
    public static boolean checkPluginHasImagePlayModeMessage() {
        return getPluginVersionCode() >= IMAGE_SUPPORT_VERSION;
    }

    /**
     * 插件已安装且版本低于应用内置的版本
     */
    public static boolean checkPluginIsNeedUpdate() {
        int version = getPluginVersionCode();
        return version > 0 && version < LATEST_VERSION;
    }

    /**
     * 打开插件应用
     */
    public static void openPluginApp() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(Constant.PLUGIN_PACKAGENAME);
            if (intent == null) {
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            DDLog.e(TAG, "openPluginApp: " + e.getMessage());
        }
    }
}
