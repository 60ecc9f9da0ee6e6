/*
 * Installs a companion plugin app and tells registered listeners when it arrives. A request checks
 * whether the plugin is installed and new enough, then tries an app market install and falls back
 * to copying a bundled asset into the cache directory as an APK and installing it. The singleton
 * registers with InstallPackageManager when built; its package-added callback filters for the
 * plugin package and the minimum version, fires listeners and, after a delay, forwards the
 * logged-in user's token, id and source to the plugin.
 */
package com.soldaren.wallpaper.video.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.AssetManager;
import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.InstallPackageManager;
import com.soldaren.wallpaper.utils.MarketInstallUtil;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.utils.ToastUtil;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.ui.StackSwitchActivity;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责桌面插件插件安装
 */
public class WPPluginInstall implements InstallPackageManager.OnPackageAddedListener{

    private static final String TAG = "WPPluginInstall";
    private static final String pluginAssetName = "wpplugin_2_0_8_1.jpg";
    /**
     * Installed plugins reporting a lower version are treated as the old helper: requestInstall
     * may reinstall over them and onPackageAdded ignores them.
     */
    public static final int minPluginVersion = 100;

    // 插件安装监听器
    private List<OnPluginInstallListener> listeners;
    /**
     * Private so only the holder creates it; registering here gives one package listener per
     * process, kept for the process lifetime.
     */
    private WPPluginInstall() {
        InstallPackageManager.getInstance().addOnPackageAddedListener(this);
        listeners = new ArrayList<>();
    }

    /**
     * 从assets安装内置的插件
     */
    private void installFromAssets() {
        // The name is appended straight to the directory string, so this relies on getDir ending
        // with a separator.
        String tempApk = DirManager.getInstance().getDir(EStorageDir.CACHE) + "plugin.apk";
        // 清除原有的文件，重新拷贝
        if (FileUtil.fileExists(tempApk)) {
            FileUtil.deleteFile(new File(tempApk));
        }

        AssetManager assetManager = AppDepend.Ins.getAppContext().getAssets();
        try {
            // A failure is only logged; whether installation proceeds is decided solely by the
            // existence check below.
            FileUtil.copyStreamToFile(assetManager.open(pluginAssetName), new File(tempApk));
        } catch (IOException e) {
            DDLog.e(TAG, "installFromAssets: 打开"+pluginAssetName+"失败");
        }
        if (FileUtil.fileExists(tempApk)) {
            CommonUtils.installApk(tempApk);
        }
    }

    public static WPPluginInstall getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, with thread safety from
     * JVM class initialisation.
     */
    private static class InstanceHolder {
        private final static WPPluginInstall INSTANCE = new WPPluginInstall();
    }

    /**
     * 插件安装完成的回调
     */
    @Override
    public void onPackageAdded(@NonNull String packageName) {
        if(!packageName.equals("com.soldaren.wpplugin")) {
            return;
        }

        // An old helper version gets no event, no user info and no listener calls.
        if (VideoLiveWallpaperService.getPluginVersion() < minPluginVersion) {
            // 如果旧版小助手
            return;
        }
        UmengEvent.onEvent("install_finish");

        // Login state is read when the task runs 5000 ms later, not when the package was added.
        CommonUtils.postDelayed(() -> {
            // 将用户信息告诉插件
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                VideoLiveWallpaperService.sendUserInfo(userData.getUtoken(), String.valueOf(userData.getSuid()), userData.getFrom());
            }
        }, 5000);

        // 调用监听器方法
        if (listeners != null) {
            // Every registered listener is called, in registration order.
            for (OnPluginInstallListener listener : listeners) {
                listener.onPluginInstalled();
            }
        }
    }

    public void openStackSwitchActivity(Activity activity) {
        StackSwitchActivity.start(activity);
    }

    /**
     * 插件是否已安装
     */
    public boolean isPluginInstalled() {
        return CommonUtils.isAppInstalled("com.soldaren.wpplugin");
    }

    /**
     * 添加插件安装监听器
     */
    public void addListener(OnPluginInstallListener listener) {
        // Null is ignored; adding the same listener twice makes it fire twice, and each remove
        // call drops one occurrence.
        if (listener != null)
            listeners.add(listener);
    }

    public void removeListener(OnPluginInstallListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    /**
     * 请求安装插件
     * @param isForce 已安装旧版插件时是否仍然安装
     */
    public void requestInstall(boolean isForce) {
        // Installed with version at least the minimum shows a toast and stops; installed but older
        // stops silently unless forced; not installed, or forced, continues to install.
        if(isPluginInstalled()) {
            if (VideoLiveWallpaperService.getPluginVersion() >= minPluginVersion) {
                // 如果新版小助手
                ToastUtil.showToast("您已经安装了桌面小助手");
                return;
            } else if (!isForce) {
                return;
            }
        }

        UmengEvent.onEvent("request_install");
        // 优先使用应用市场安装，打不开应用市场就直接安装内置apk
        String marketPkg = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("wpplugin_market"), "");
        boolean install_result = MarketInstallUtil.installFromMarket("com.soldaren.wpplugin", marketPkg);
        if (!install_result) {
            installFromAssets();
            UmengEvent.onEvent("assets_install");
        } else {
            UmengEvent.onEvent("market_install");
        }
    }

    /**
     * 插件安装接口
     */
    public interface OnPluginInstallListener {
        void onPluginInstalled();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a new one;
     * if sending the PendingIntent throws, the same intent is started directly.
     */
    public void launchActivity(Activity activity, Class<? extends Activity> activityClass) {
        Intent intent=new Intent(activity,activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, 0);
        try {
            pending.send();
        } catch (Exception e) {
            activity.startActivity(intent);
        }
    }
}
