/*
 * Manages the helper plugin app: requestInstall decides from the installed plugin version whether
 * to install, tries a market install, and falls back to copying a bundled APK out of assets and
 * launching the installer. The singleton registers itself for package-added callbacks when it is
 * created. onPackageAdded reacts only to the plugin package at a usable version: it logs an event,
 * schedules an auto-login into the plugin, and notifies registered listeners. It also offers two
 * ways to bring this app back to the front.
 */
package com.soldaren.wallpaper.controller.video;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.InstallPackageManager;
import com.soldaren.wallpaper.utils.MarketInstallUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.video.ui.StackSwitchActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸小助手插件下载、安装、处理插件启动
 */

public class WPPluginInstall implements InstallPackageManager.OnPackageAddedListener {
    private static final String TAG = "WPPluginInstall";
    /**
     * Minimum plugin version treated as usable; installs below it are ignored by onPackageAdded
     * and may be reinstalled by requestInstall.
     */
    public static final int PLUGIN_VERSION_CODE = 100;
    public static final int PLUGIN_SUPPORT_IMAGE_VERSION_CODE = 6002130; // 插件支持图片壁纸的第一个版本
    public static final int PLUGIN_CURRENT_VERSION_CODE = 6002140;
    /**
     * Listeners are notified in the order they were added; duplicates are kept because addListener
     * does not check.
     */
    private List<OnPluginInstallListener> listeners;
    // assets 中的插件安装包，以 jpg 扩展名存放
    private static final String PLUGIN_ASSET_NAME = "wpplugin_2_1_4_0.jpg";

    /**
     * The holder class is initialised on the first call, so the JVM creates the single instance
     * lazily and only once.
     */
    public static WPPluginInstall getInstance() {
        return InstanceHolder.instance;
    }

    private WPPluginInstall() {
        InstallPackageManager.getInstance().addPackageAddedListener(this);
        listeners = new ArrayList<>();
    }

    public void addListener(OnPluginInstallListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 通过 StackSwitchActivity 返回当前的 app
     *
     * @param activity activity
     */
    public void backToCurrentApp(Activity activity) {
        StackSwitchActivity.start(activity);
    }

    /**
     * 使用 PendingIntent 返回当前的 app
     *
     * @param activity activity
     * @param clazz    class
     */
    public void backToCurrentApp2(Activity activity, Class<? extends Activity> clazz) {
        Intent intent = new Intent(activity, clazz);
        // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing instance of clazz
        // and passes it the intent, rather than creating a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, 0);
        try {
            // send can throw if the PendingIntent was cancelled; the catch then starts the
            // activity directly.
            pi.send();
        } catch (Exception e) {
            // 备用方案：
            activity.startActivity(intent);
        }
    }

    public boolean isPluginInstall() {
        return CommonUtils.isAppInstalled("com.soldaren.wpplugin");
    }

    public void installFromAssets() {
        // The same target path is reused on every attempt, so any earlier copy is deleted first
        // and never installed in place of the fresh asset.
        String downloadPath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.DOWNLOAD) + "plugin.apk";
        if (FileUtils.fileExists(downloadPath)) {
            FileUtils.deleteFile(new File(downloadPath));
        }

        Context context = AppDepend.Ins.provideContext();
        AssetManager assetManager = context.getAssets();
        try {
            // A failed copy is only logged; the existence check below then decides whether to
            // install.
            FileUtils.fileCopy(assetManager.open(PLUGIN_ASSET_NAME), new File(downloadPath));
        } catch (IOException e) {
            DDLog.e(TAG, "installFromAssets: 打开" + PLUGIN_ASSET_NAME + "失败");
        }
        if (FileUtils.fileExists(downloadPath)) {
            CommonUtils.installPackage(downloadPath);
        }
    }

    @Override
    public void onPackageAdded(@NonNull String packageName) {
        if (!packageName.equals("com.soldaren.wpplugin")) {
            return;
        }
        // A plugin below the minimum version gets no event, no auto-login and no listener
        // callbacks.
        if (PluginHelper.getPluginVersionCode() < PLUGIN_VERSION_CODE) {
            return;
        }
        UmengEvent.logInstallPlugin("install_finish");

        // User data is read when the task runs, five seconds later, so a logout inside that window
        // skips the login.
        CommonUtils.postDelayed(() -> {
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                //插件安装后自动登录
                UserData data = WallpaperLoginUtils.getInstance().getUserData();
                LiveWallpaperModule.userLoginFromPlugin(data.getUtoken(), String.valueOf(data.getSuid()), data.getFrom());
            }
        }, 5000);

        if (listeners != null) {
            for (OnPluginInstallListener listener : listeners) {
                listener.onPluginInstall();
            }
        }
    }

    public void removeListener(OnPluginInstallListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Example: plugin installed at version 50 with perFlag false returns silently; with perFlag
     * true it goes on to install; at version 100 or above it shows a toast and returns whatever
     * perFlag is.
     */
    public void requestInstall(boolean perFlag) {
        // 如果当前已经安装了，则不需要安装（除非 perFlag == true，这时即使版本过低也要安装）
        if (isPluginInstall()) {
            if (PluginHelper.getPluginVersionCode() >= PLUGIN_VERSION_CODE) {
                ToastUtils.showShort("您已经安装了桌面小助手");
                return;
            } else if (!perFlag) {
                return;
            }
        }

        UmengEvent.logInstallPlugin("request_install");
        // The market source comes from server config and defaults to an empty string; a false
        // return sends control to the asset fallback.
        if (!MarketInstallUtils.marketDownAndInstall("com.soldaren.wpplugin",
                ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("wpplugin_market"), ""))) {
            // 如果通过应用市场安装失败或者没有，则从 app 本地的 plugin.apk 进行安装
            installFromAssets();
            UmengEvent.logInstallPlugin("assets_install");
        } else {
            UmengEvent.logInstallPlugin("market_install");
        }
    }

    private void requestStoragePermission(Context context) {
        if (!PermissionUtils.hasStoragePermissions()) {
            AndPermission.with(context).runtime().permission(Permission.Group.STORAGE).start();
        }
    }

    public interface OnPluginInstallListener {
        /**
         * 桌面小助手安装的回调
         */
        void onPluginInstall();
    }

    private static class InstanceHolder {
        private static final WPPluginInstall instance = new WPPluginInstall();
    }
}
