/*
 * Shows interstitial ads on top of the real-time ad cache, and is shared by the launch, foreground
 * and tab placements. The public realShowAd(Activity, listener) checks a series of conditions
 * before storing the caller's listener and calling _showAd: the placement must be enabled, no load
 * may be running, enough time must have passed since the last show, and neither of the two other
 * ad surfaces may be showing. The cache-declared realShowAd(InterstitialAdData) override does the
 * actual display. Its callbacks update the static throttle state, run the adShow/adDismiss hooks
 * and forward events to the stored listener.
 */
package com.soldaren.wallpaper.ad.interstitial;

import android.app.Activity;
import android.os.SystemClock;

import com.soldaren.common.ad.AdLog;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.interstitial.InterstitialAdData;
import com.soldaren.common.ad.interstitial.InterstitialAdInteractionListener;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.ad.cache.RealTimeAdCache;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.ui.detail.WpDetailAdLayout;
import com.soldaren.wallpaper.view.dialog.QuitAppDialog;

public abstract class BaseInterstitialAd extends RealTimeAdCache<InterstitialAdPosData, InterstitialAdData> {
    private static final String TAG4 = "BaseInterstitialAd";
    /**
     * Static, so every subclass shares one minimum gap between interstitials. It uses
     * elapsedRealtime, so wall-clock changes don't affect it. Starting at 0 means the first check
     * measures time since boot.
     */
    private static volatile long lastShowTime = 0;
    /**
     * Static one-at-a-time flag across all placements. It is set just before display and cleared
     * only in onAdDismiss.
     */
    private static volatile boolean interstitialShowing = false;

    /**
     * Caller's listener for the current request. It is stored only after every gate in realShowAd
     * passes and is nulled after the dismiss notification, so dismiss reaches it at most once.
     */
    private InterstitialAdInteractionListener listener;

    @Override
    protected void dismissListener() {
        if (listener != null){
            listener.onAdDismiss();
            listener = null;
        }
    }

    @Override
    protected void adUtilLoadAd(IADUtils adUtils , InterstitialAdPosData adPosData, IRewardAdLoadListener listener) {
        // Only a ttNewAd value of exactly 1 becomes true; 0 or any other number passes false.
        adUtils.loadInterstitialAd(getActivity(), adPosData.getRatio(), adPosData.getTtNewAd() == 1, listener);
    }

    @Override
    protected IADUtils getAdUtil(InterstitialAdPosData adPosData) {
        // A null position gives a null util, so getConvertAdData also returns null for it.
        if (adPosData == null) {
            return null;
        }
        return AdUtilFactory.getInterstitialAdUtil(adPosData.getAdSource(), adPosData.getAdCpmType(),
                adPosData.getAdPosId(), getAdNameId());
    }

    @Override
    protected InterstitialAdData getConvertAdData(InterstitialAdPosData adPosData) {
        IADUtils adUtils = getAdUtil(adPosData);
        if (adUtils != null) {
            return adUtils.getInterstitialAdData();
        } else {
            return null;
        }
    }

    @Override
    public AdSize getAdSize() {
        return null;
    }

    public void realShowAd(Activity activity, InterstitialAdInteractionListener listener) {
        if (activity == null) {
            return;
        }
        // 检查广告是否可以展示，以及是否正在加载
        if (!isShowAd() || isAdLoading) {
            return;
        }
        // Whole seconds by integer division. For example, 119,999 ms since the last show gives
        // 119, which is below the default 120, so the request is dropped.
        long diff = (SystemClock.elapsedRealtime() - lastShowTime)/1000;
        // Falls back to 120 seconds when the server key is absent.
        long interval = ServerConfig.getInt("interstitial_ad_time_interval", 120);
        if (diff < interval) {
            DDLog.d(TAG4, "两次插屏广告显示的间隔太短");
            return;
        }
        // 如果退弹广告正在展示，直接返回
        if (QuitAppDialog.isQuitAdShowing) {
            DDLog.d(TAG4, "退弹广告正在展示");
            return;
        }

        // 如果详情页视频loading广告正在展示，直接返回
        if (WpDetailAdLayout.isVideoLoadingAdShowing) {
            DDLog.d(TAG4, "视频loading正在展示");
            return;
        }

        // Stored before _showAd so the display callbacks below can forward to it.
        this.listener = listener;
        _showAd(activity);
    }

    @Override
    protected void realShowAd(InterstitialAdData adData) {

        // These flags are checked again at display time because they can change between the
        // request and this call.
        if (QuitAppDialog.isQuitAdShowing) {
            DDLog.d(TAG4, "退弹广告正在展示");
            return;
        }


        if (WpDetailAdLayout.isVideoLoadingAdShowing) {
            DDLog.d(TAG4, "视频loading正在展示");
            return;
        }

        // Blocks a second interstitial from any subclass until the current one is dismissed.
        if (interstitialShowing) {
            DDLog.d(TAG4, "上次插屏还未加载显示完");
            return;
        }

        interstitialShowing = true;
        // The gap is stamped here, on show and on dismiss. The interval is therefore measured from
        // the latest of the three.
        lastShowTime = SystemClock.elapsedRealtime();
        adData.showInterstitialAd(getActivity(), new InterstitialAdInteractionListener() {
            @Override
            public void onAdDismiss() {
                // Runs the subclass hook before the shared flag is cleared and the caller is
                // notified.
                adDismiss();
                interstitialShowing = false;
                lastShowTime = SystemClock.elapsedRealtime();
                if (BaseInterstitialAd.this.listener != null) {
                    BaseInterstitialAd.this.listener.onAdDismiss();
                    BaseInterstitialAd.this.listener = null;
                }
            }

            @Override
            public void onAdShow() {
                adShow();
                AdLog.sendShowStatus( getAdNameId() , "展示成功");
                // Re-stamped when the ad actually appears, which can be later than the request.
                lastShowTime = SystemClock.elapsedRealtime();
                if (BaseInterstitialAd.this.listener != null) {
                    BaseInterstitialAd.this.listener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
            }
        });

    }

    /**
     * Empty hooks for subclasses. TabInterstitialAd uses adShow to update its own counters.
     */
    protected void adDismiss() {

    }

    protected void adShow() {

    }
}
