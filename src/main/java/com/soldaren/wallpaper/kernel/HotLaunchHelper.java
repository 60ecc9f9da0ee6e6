/*
 * Decides, each time the app returns to the foreground, whether to refresh the login and whether
 * to reopen SplashActivity to show a splash ad. The checks run in a fixed order, and any failed
 * check ends the call. The login refresh comes before the app-type check, so it applies to both
 * app types. The ad only shows after network, ad, server-config, current-screen and permission
 * checks all pass and the app was in the background longer than the configured interval.
 */
package com.soldaren.wallpaper.kernel;

import android.app.Activity;
import android.content.Intent;

import com.soldaren.callshow.CallShowHelper;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.NetUtils;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.lockscreen.LockScreenActivity;
import com.soldaren.wallpaper.ad.splashad.SplashAd;
import com.soldaren.wallpaper.data.global.GlobalData;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class HotLaunchHelper {
    private static final String TAG = "HotLaunchHelper";

    public HotLaunchHelper() {

    }

    public static void hotLaunchSplashAd(Activity activity) {
        if (activity == null) {
            return;
        }
        // Nothing runs unless MainActivity.getInstance() returns an instance.
        if (MainActivity.getInstance() == null) {
            return;
        }
        DDLog.d(TAG, "切到前台");

        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_HOT_LAUNCHER");

        //超过3分钟并且是登录状态时重新登录
        if ((System.currentTimeMillis() - GlobalData.mLastLoginTime > 180000) && WallpaperLoginUtils.getInstance().isLogin()) {
            // 180000 ms is three minutes since GlobalData.mLastLoginTime. The request is enqueued
            // with a null callback.
            AppDepend.Ins.provideDataManager().userLogin(WallpaperLoginUtils.getInstance().getUserData()).enqueue(null);
        }

        if (!BaseApplication.isWallpaperApp()) {
            return;
        }

        if (!NetUtils.isNetworkAvailable(BaseApplication.getContext())) {
            return;
        }

        if (!SplashAd.showSplashAd()) {
            return;
        }

        // A missing or non-numeric config value converts to the default 0, which leaves the
        // hot-start splash ad turned off.
        if (ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("splashad_hot_enable"), 0) != 1) {
            //由服务端配置 splashad_hot_enable 控制是否开启热启动开屏广告
            return;
        }

        //在开屏页或锁屏页时不展示开屏广告
        if (activity instanceof SplashActivity || activity instanceof LockScreenActivity) {
            return;
        }

        if (PermissionCompat.noShowHotSplashAd(activity) || CallShowHelper.noShowHotSplashAd(activity)) {
            return;
        }

        // The interval is in seconds and defaults to 90. For example, with 90, a return 100 s
        // after going to the background gives 100000 > 90000 ms, so the ad shows.
        int interval = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("splashad_hot_time"), 90);
        long appGoBackgroundTime = AppDepend.Ins.provideDataManager().getAppGoBackgroundTime();
        // Multiplying by 1000L does the arithmetic as long, so a large configured interval cannot
        // overflow int. A background time of 0 blocks the ad, so the interval is only measured
        // from a recorded background time.
        if (System.currentTimeMillis() - appGoBackgroundTime > interval * 1000L && appGoBackgroundTime != 0) {
            DDLog.d(TAG, "显示开屏广告");
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.putExtra(Constant.KEY_ACTION, Constant.ACTION_FOREGROUND_SPLASH_AD);
            activity.startActivity(intent);
            // Passing 0 for both animations makes the splash screen appear without a transition.
            activity.overridePendingTransition(0, 0);
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_HOT_LAUNCHER_SPLASH_AD_SHOW");
        }
    }
}
