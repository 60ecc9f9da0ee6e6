/*
 * Declares what every ad-platform helper offers: loading and handing out draw, native,
 * interstitial, reward, banner and splash ads, plus settings for failure limits and sizes. Default
 * methods turn the older draw-initialisation and buffer-pool calls into no-ops. Another default
 * builds a single load-then-show reward flow from the two-step loadRewardAd and getRewardAdData
 * pair.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.interstitial.InterstitialAdData;
import com.soldaren.common.ad.nativead.INativeAdLoadListener;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdInteractionListener;
import com.soldaren.common.ad.rewardad.IRewardAdListener;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.ad.rewardad.RewardAdData;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;

public interface IADUtils {

    /**
     * 广告销毁
     */
    void destroy();

    /**
     * 获取广告平台
     *
     * @return 广告对应的广告平台
     */
    EAdSource getAdSource();

    /**
     * 获取广告代码位 ID
     */
    String getAdId();

    /**
     * 获取信息兰插屏广告信息
     */
    InterstitialAdData getInterstitialAdData();

    /**
     * 获取激励视频
     */
    RewardAdData getRewardAdData();

    /**
     * 获取信息流模板广告
     */
    void loadDrawAd(int count, INativeAdLoadListener<DrawAdData> adLoadListener);

    /**
     * 旧版滑屏广告的初始化。现在的 draw 广告在 loadDrawAd 时按需请求，无需单独初始化，
     * 所以默认视为已初始化，initDrawAd/setDrawAdSize 无需做事
     */
    default boolean hasInitDrawAd() {
        // Returning true tells callers they need no separate initialisation step before
        // loadDrawAd.
        return true;
    }

    default void initDrawAd() {
    }

    default void setDrawAdSize(AdSize adSize) {
    }

    /**
     * 加载插屏广告
     */
    void loadInterstitialAd(Activity activity, float density, boolean isVideo, IRewardAdLoadListener adLoadListener);

    /**
     * 获取信息流原生广告
     */
    void loadNativeAd(int count, INativeAdLoadListener<NativeAdData> adLoadListener);

    /**
     * 预加载 Banner 广告
     */
    void preloadBannerAd(Activity activity);

    /**
     * 加载激励视频
     */
    void loadRewardAd(Activity activity, IRewardAdLoadListener rewardLoadAdListener);

    /**
     * 加载激励视频，加载成功后直接播放；userId 供奖励校验，平台不支持时不传
     */
    default void loadRewardAd(final Activity activity, String userId, final IRewardAdListener listener) {
        // Adapts the load-only API: the inner listener waits for the load to succeed, then takes
        // the ad and shows it in the same activity, and forwards playback events to the single
        // listener.
        loadRewardAd(activity, new IRewardAdLoadListener() {
            @Override
            public void onAdFailed(String errorMsg) {
                listener.onAdFailed(errorMsg);
            }

            @Override
            public void onAdLoaded(int code, boolean isBidding) {
                // Taking the ad here empties the cache when the getter clears the stored ad, as
                // BaseAdUtil's does, so each loaded ad is shown only once; a null result is
                // reported as a failure.
                RewardAdData adData = getRewardAdData();
                if (adData == null) {
                    listener.onAdFailed("广告为空");
                    return;
                }
                adData.showRewardAd(activity, new IRewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onAdShow();
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdClose() {
                        listener.onAdClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        listener.onVideoComplete();
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error is reported as a failure with a null message, so the
                        // listener has to handle a null message.
                        listener.onAdFailed(null);
                    }

                    @Override
                    public void onRewardVerify() {
                        // Reward verification is always passed on as true.
                        listener.onRewardVerify(true);
                    }
                });
            }
        });
    }

    /**
     * 加载开屏广告
     */
    void loadSplashAd(Activity activity, ViewGroup adContainer, View skipView,
                      AdSize adSize, int adId, ISplashAdLoadListener adLoadListener);

    /**
     * 设置最大失败次数
     *
     * @param maxFailedCount         最大失败次数
     * @param blockIntervalInMinutes 超过最大失败次数后阻塞的时间
     */
    void setMaxFailedCount(int maxFailedCount, int blockIntervalInMinutes);

    /**
     * 设置原生广告的宽度，高度
     */
    void setNativeAdSize(AdSize adSize);

    /**
     * 旧版接口：原生广告缓冲池大小和视频自动播放。现在的工具按条数即时加载，不留缓冲池，默认不处理
     */
    default void setNativeAdBufferPool(int maxBuff, int minBuff) {
    }

    default void setIsAutoPlay(boolean isAutoPlay) {
    }

    /**
     * 展示 banner 广告
     *
     * @param adContainer banner 广告的容器
     */
    void showBannerAd(Activity activity, ViewGroup adContainer, IBannerAdListener adListener);

    /**
     * 开屏广告展示
     */
    void showSplashAd(ViewGroup adContainer, ISplashAdInteractionListener adListener);
}
