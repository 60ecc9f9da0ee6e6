/*
 * Tab-switch interstitial, kept as a singleton, with its own frequency rules layered over the base
 * throttle. showAd counts calls. It requests a show only when the count exceeds the configured
 * interval, more seconds than the time interval have passed since this tab's last show, and the
 * total show count is under the cap. The adShow hook resets the count, stamps the time and
 * increments the total, so these move only on a real display, not on a request.
 */
package com.soldaren.wallpaper.ad.interstitial;

import android.app.Activity;
import android.os.SystemClock;

import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.util.List;

public class TabInterstitialAd extends BaseInterstitialAd {
    private static volatile TabInterstitialAd mInstance = null;
    /**
     * Separate from the base lastShowTime and updated only in adShow.
     */
    private static long lastShowTime2 = 0;
    private static int countSinceLastShow = 0;
    /**
     * Static, so the cap counts shows for the life of the process.
     */
    private static int showCount = 0;

    public static TabInterstitialAd getInstance() {
        if (mInstance == null) {
            synchronized (TabInterstitialAd.class) {
                if (mInstance == null) {
                    mInstance = new TabInterstitialAd();
                }
            }
        }

        return mInstance;
    }

    @Override
    public boolean isShowAd() {
        return isShowTabInterstitialAd();
    }

    @Override
    protected List<InterstitialAdPosData> getAdPosList() {
        return AdManager.getInstance().getTabInterstitialAdPosList();
    }

    @Override
    public int getAdNameId() {
        return 1019;
    }

    public static boolean isShowTabInterstitialAd() {
        return (ServerConfig.getInt("tab_interstitial_ad_enable", 0) == 1)
                && !AdStrategy.shouldHideAd(1019)
                && !AdFree.isFreeAd("native_free_ad");
    }

    public static void showAd(Activity activity) {
        // Incremented before the check, so with the default 10 the 11th call is the first that
        // qualifies. If the base gates refuse, the count keeps growing and each later call
        // retries.
        countSinceLastShow++;
        int countInterval = ServerConfig.getInt("tab_interstitial_ad_count_interval", 10);
        long timeInterval = ServerConfig.getInt("tab_interstitial_ad_time_interval", 30);
        // Integer seconds with a strict greater-than. With lastShowTime2 at 0, the time condition
        // holds once uptime exceeds the interval.
        if (countSinceLastShow > countInterval
                && (SystemClock.elapsedRealtime() - lastShowTime2)/1000 > timeInterval
                && showCount < ServerConfig.getInt("tab_interstitial_ad_show_times", 100)) {
            getInstance().realShowAd(activity, null);
        }
    }

    @Override
    protected void adDismiss() {
        super.adDismiss();
    }

    @Override
    protected void adShow() {
        super.adShow();
        // Reached from the base onAdShow callback, after the ad has actually appeared.
        showCount++;
        countSinceLastShow = 0;
        lastShowTime2 = SystemClock.elapsedRealtime();
    }
}
