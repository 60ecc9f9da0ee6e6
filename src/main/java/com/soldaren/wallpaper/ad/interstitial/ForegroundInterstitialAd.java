/*
 * Provides a single lazily created interstitial for when the app returns to the foreground. The
 * static showAd skips splash and lock-screen activities and cases flagged by the permission and
 * call-show helpers. It shows only when the passed elapsed value exceeds the configured interval,
 * privacy has been accepted and the code runs in the main process. It then calls the base
 * realShowAd with no listener, so the shared throttle and one-at-a-time rules still apply.
 */
package com.soldaren.wallpaper.ad.interstitial;

import android.app.Activity;

import com.soldaren.callshow.CallShowHelper;
import com.soldaren.common.BaseApplication;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.lockscreen.LockScreenActivity;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class ForegroundInterstitialAd extends BaseInterstitialAd {
    private static volatile ForegroundInterstitialAd mInstance = null;

    /**
     * Double-checked locking. The volatile field makes the constructed instance visible to other
     * threads.
     */
    public static ForegroundInterstitialAd getInstance() {
        if (mInstance == null) {
            synchronized (ForegroundInterstitialAd.class) {
                if (mInstance == null) {
                    mInstance = new ForegroundInterstitialAd();
                }
            }
        }

        return mInstance;
    }

    public static boolean isShowInterstitialAd() {
        // All three must hold: the server flag is exactly 1 (absent means 0, so off), the strategy
        // doesn't hide id 1018, and "native_free_ad" ad-free mode is off.
        return (ServerConfig.getInt("foreground_interstitial_ad_enable", 0) == 1)
                && !AdStrategy.shouldHideAd(1018)
                && !AdFree.isFreeAd("native_free_ad");
    }

    public static void showAd(Activity activity, long lastShowMills) {
        // 开屏界面和锁屏界面不显示
        if ((activity instanceof SplashActivity)
                || (activity instanceof LockScreenActivity)) {
            return;
        }

        // 这些情况下不显示热启动广告
        if (PermissionCompat.noShowHotSplashAd(activity)) {
            return;
        }
        if (CallShowHelper.noShowHotSplashAd(activity)) {
            return;
        }
        // lastShowMills is compared directly with the configured number without unit conversion,
        // so the caller passes it in that setting's unit. An equal value does not show.
        if (lastShowMills > ServerConfig.getInt("foreground_interstitial_ad_time_interval", 120)) {
            if (!BaseApplication.getBaseApplication().isAgreePrivacy()) {
                // 隐私协议还未处理，就不显示广告
                return;
            }

            if (!CommonUtils.isMainProgress(BaseApplication.getContext())) {
                // 不要在别的进程显示广告
                return;
            }

            // 显示广告
            getInstance().realShowAd(activity, null);
        }
    }

    @Override
    public boolean isShowAd() {
        return isShowInterstitialAd();
    }

    @Override
    protected List<InterstitialAdPosData> getAdPosList() {
        return AdManager.getInstance().getForegroundInterstitialAdPosList();
    }

    @Override
    public int getAdNameId() {
        return 1018;
    }
}
