/*
 * Installs a companion package and reacts when it appears. requestInstall returns early with a
 * toast when the plugin is already at PLUGIN_VERSION_CODE or above. Otherwise it tries a market
 * download using a server-configured value, and falls back to copying a bundled asset to
 * plugin.apk and installing that. The constructor registers the singleton with
 * InstallPackageManager, so onPackageAdded runs for every added package. For the matching package
 * at a high enough version, it reports the install, notifies listeners, and later pushes the
 * current login to the plugin; listeners are weak references in one list guarded by the instance
 * lock.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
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
import com.soldaren.wallpaper.video.ui.StackSwitchActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton that watches for the package "com.soldaren.wpplugin" being added and
 * forwards that event to weakly held listeners.
 */
public class WPPluginInstall implements InstallPackageManager.OnPackageAddedListener {
	private static final String TAG = WPPluginInstall.class.getSimpleName();
	private static final String pluginAssetName = "wpplugin_2_2_1_0.jpg";
	public static final int PLUGIN_VERSION_CODE = 100;
	public static final int PLUGIN_CURRENT_VERSION_CODE = 6002150;
	public static final int PLUGIN_SUPPORT_IMAGE_VERSION_CODE = 6002130;
	// 图片切换模式
	public static final int PLUGIN_SUPPORT_IMAGE_PLAY_MODE_VERSION_CODE = 6002150;
	// 引导界面
	public static final int PLUGIN_SUPPORT_GUIDE_VERSION_CODE = 6002200;
	/**
	 * Assigned in the constructor; every listener method returns early while it is null.
	 */
	private List<WeakReference<OnPluginInstallListener>> listeners = null;

	/**
	 * Holder idiom: class initialization builds the instance, and registers the package listener,
	 * exactly once, on the first getInstance call.
	 */
	private static class InstanceHolder {
		private static final WPPluginInstall INSTANCE = new WPPluginInstall();
	}

	public static WPPluginInstall getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private WPPluginInstall() {
		InstallPackageManager.getInstance().addPackageAddedListener(this);
		listeners = new ArrayList<>();
	}

	public interface OnPluginInstallListener {
		void onPluginInstall();
	}

	public boolean isPluginInstall() {
		return CommonUtils.isAppInstalled("com.soldaren.wpplugin");
	}

	public void backToCurrentApp(Activity activity) {
		StackSwitchActivity.start(activity);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing cls instance and finishes the activities above
	 * it. If sending the PendingIntent throws, the same intent is started directly.
	 */
	public void backToCurrentApp2(Activity activity, Class<? extends  Activity> cls) {
		Intent intent = new Intent(activity, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, 0);
		try {
			pi.send();
		} catch (Exception e) {
			activity.startActivity(intent);
		}
	}

	public void requestInstall(boolean force) {
		// 已安装低版本插件时，仅在force为true时重新安装

		if (isPluginInstall()) {
			// 如果当前已是指定版本及以上，那么就不安装了
			if (PluginHelper.getPluginVersionCode() >= PLUGIN_VERSION_CODE) {
				ToastUtils.showShort("您已经安装了桌面小助手");
				return;
			}

			// When the plugin is absent, force has no effect and installation always goes ahead.
			// Example: installed version 50 with force false returns here; with force true it
			// reinstalls.
			if (!force) {
				return;
			}
		}

		UmengEvent.logInstallPlugin("request_install");

		// 1. 市场安装
		boolean isMarketInstall = MarketInstallUtils.marketDownAndInstall("com.soldaren.wpplugin",
				ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("wpplugin_market"), ""));
		if (isMarketInstall) {
			UmengEvent.logInstallPlugin("market_install");
			return;
		}

		// 2. 市场安装失败，采用assets目录下的包安装
		installFromAssets();
		// Logged even when the copy or install did not happen, because installFromAssets returns
		// no result.
		UmengEvent.logInstallPlugin("assets_install");
	}

	/**
	 * The path is built by plain concatenation with no separator added. An old copy is deleted
	 * first, so a failed copy cannot leave a stale APK to install. The install is attempted only
	 * if the file exists after copying.
	 */
	public void installFromAssets() {
		String fileSaveRoot = DirManager.getInstance().getExternalFileDir(EExternalFileDir.DOWNLOAD);
		String filePath = fileSaveRoot + "plugin.apk";
		if (FileUtils.fileExists(filePath)) {
			FileUtils.deleteFile(new File(filePath));
		}
		AssetManager am = AppDepend.Ins.provideContext().getAssets();
		try {
			FileUtils.fileCopy(am.open(pluginAssetName), new File(filePath));
		} catch (IOException e) {
			DDLog.e(TAG, "installFromAssets: 打开" + pluginAssetName + "失败");
		}

		if (FileUtils.fileExists(filePath)) {
			CommonUtils.installPackage(filePath);
		}
	}

	@Override
	public void onPackageAdded(@NonNull String packageName) {
		if (!packageName.equals("com.soldaren.wpplugin")) {
			return;
		}

		// 当前安装的插件小于指定版本
		if (PluginHelper.getPluginVersionCode() < PLUGIN_VERSION_CODE) {
			return;
		}

		// Reported with no callback, so the server result is ignored.
		AppDepend.Ins.provideDataManager().logInstallDeskApp(true).enqueue(null);
		UmengEvent.logInstallPlugin("install_finish");

		// Runs after 5000 ms and checks login at that moment, not when the package was added;
		// listeners are notified before it runs.
		CommonUtils.postDelayed(() -> {
			if (WallpaperLoginUtils.getInstance().isLogin()) {
				UserData userData = WallpaperLoginUtils.getInstance().getUserData();
				LiveWallpaperModule.userLoginFromPlugin(userData.getUtoken(), String.valueOf(userData.getSuid()), userData.getFrom());
			}
		}, 5000);

		notifyListeners();
	}

	/**
	 * Duplicates are detected by identity (==), and cleared references met during the scan are
	 * dropped. A new listener is appended at the end, so it is notified first.
	 */
	public synchronized void addListener(OnPluginInstallListener l) {
		if (l == null || listeners == null) {
			return;
		}

		Iterator<WeakReference<OnPluginInstallListener>> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next().get();
			if (obj != null) {
				if (obj == l) {
					return;
				}
			} else {
				iterator.remove();
			}
		}

		listeners.add(new WeakReference<>(l));
	}

	/**
	 * Removes every entry for l by identity, plus any cleared references; an unknown listener
	 * changes nothing else.
	 */
	public synchronized void removeListener(OnPluginInstallListener l) {
		if (l == null || listeners == null) {
			return;
		}

		Iterator<WeakReference<OnPluginInstallListener>> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next().get();
			if (obj != null) {
				if (obj == l) {
					iterator.remove();
				}
			} else {
				iterator.remove();
			}
		}
	}

	/**
	 * Walking from the end lets remove(i) drop cleared entries without shifting indices still to
	 * visit. Example: [A, cleared, C] calls C, removes index 1, then calls A. Callbacks run while
	 * the instance lock is held.
	 */
	public synchronized void notifyListeners() {
		if (listeners == null) {
			return;
		}

		// 先通知最新注册的
		for (int i = listeners.size() - 1; i >= 0; i--) {
			OnPluginInstallListener listener = listeners.get(i).get();
			if (listener == null) {
				listeners.remove(i);
			} else {
				listener.onPluginInstall();
			}
		}
	}

}
