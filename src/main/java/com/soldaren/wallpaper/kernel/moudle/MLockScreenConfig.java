/*
 * Gives the lock-screen component its app callbacks. Closing the lock screen turns the dynamic
 * lock-screen flag off in both the shared live-wallpaper params and the live wallpaper module. The
 * other two methods open app screens from whatever Context the component passes in.
 */
package com.soldaren.wallpaper.kernel.moudle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnodex.componentbase.lockscreen.config.ILockScreenConfig;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.ui.webview.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;

/**
 * 锁屏组件回调实现类
 */

public class MLockScreenConfig implements ILockScreenConfig {

	@Override
	public void onLockScreenClose() {
		//关闭动态锁屏功能
		CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(false);
		LiveWallpaperModule.changeLockScreenEnable(false);
	}

	@Override
	public void showGuideHelp(Context ctx) {
		// A destroyed Activity is not used to start a screen; a non-Activity context always passes
		// this check.
		if (ctx instanceof Activity && CommonUtils.isDestroy((Activity) ctx)) {
			return;
		}

		String root = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("help_domain"), "");
		String url = "http://" + root + "/wpshare/guide.php?brand=";
		try {
			Intent intent = new Intent(ctx, BdImgActivity.class);
			intent.putExtra("url", url);
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
			// startActivity throws.
			if (!(ctx instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startSplashActivity(Context ctx) {
		try {
			Intent intent = new Intent(ctx, SplashActivity.class);
			intent.putExtra("from_lockscreen", 1);
			// CLEAR_TOP together with SINGLE_TOP brings back an existing splash screen instead of
			// stacking a new one; NEW_TASK allows launching from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
