/*
 * Launch-time interstitial with name id 1017, enabled by its own server flag. showAd builds a new
 * instance on every call and passes the caller's listener through the base gates. The throttle and
 * showing flag are static in the base class, so a fresh instance is still limited by earlier shows
 * from any placement.
 */
package com.soldaren.wallpaper.ad.interstitial;

import android.app.Activity;

import com.soldaren.common.ad.interstitial.InterstitialAdInteractionListener;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.util.List;

public class LaunchInterstitialAd extends BaseInterstitialAd {
    public static boolean isShowInterstitialAd() {
        // Needs the flag to be exactly 1, the strategy not to hide id 1017, and ad-free mode off.
        return (ServerConfig.getInt("launch_interstitial_ad_enable", 0) == 1)
                && !AdStrategy.shouldHideAd(1017)
                && !AdFree.isFreeAd("native_free_ad");
    }

    public static void showAd(Activity activity, InterstitialAdInteractionListener listener) {
        // A new instance per call, so its stored listener belongs to this request alone.
        LaunchInterstitialAd ad = new LaunchInterstitialAd();
        ad.realShowAd(activity, listener);
    }

    @Override
    public boolean isShowAd() {
        return isShowInterstitialAd();
    }

    @Override
    protected List<InterstitialAdPosData> getAdPosList() {
        return AdManager.getInstance().getLaunchInterstitialAdPosList();
    }

    @Override
    public int getAdNameId() {
        return 1017;
    }
}
