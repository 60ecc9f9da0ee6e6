package com.soldaren.common.advertisement.adutil;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.bannerad.IBannerAdData;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.interstitialad.InterstitialAdData;
import com.soldaren.common.ad.rewardad.WallpaperRewardAdListener;
import com.soldaren.common.ad.splashad.WallpaperSplashAdListener;
import com.soldaren.common.advertisement.drawad.DrawAdData;
import com.soldaren.common.advertisement.nativead.NativeAdData;

/**
 * Older ad util interface (before ad.adutil.IADUtils): each instance serves one ad position.
 * Native and draw ads are kept in a pool filled by initNativeAd/initDrawAd and handed out one at a
 * time by getNativeAd/getDrawAd, which return null while the pool is empty.
 */
public interface IADUtils {

    String getAdId();

    void setNativeAdSize(AdSize size);

    void setDrawAdSize(AdSize size);

    InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize size);

    void preloadInterstitialAd(Activity activity, @NonNull AdSize size);

    void preloadBannerAd(Activity activity);

    IBannerAdData getBannerAdData(Activity activity, IBannerAdListener listener);

    void initNativeAd();

    boolean hasInitNativeAd();

    NativeAdData getNativeAd();

    void initDrawAd();

    boolean hasInitDrawAd();

    DrawAdData getDrawAd();

    /**
     * 加载激励视频，加载成功后直接播放
     */
    void loadRewardAd(Activity activity, String token, WallpaperRewardAdListener listener);

    void showSplashAd(Activity activity, ViewGroup container, AdSize size, WallpaperSplashAdListener listener);

    /**
     * 释放广告资源；没有需要释放的平台不处理
     */
    default void destory() {
    }

    /**
     * 自渲染 2.0 广告；不支持的平台没有此类广告
     */
    default NativeAdData getNativeUnifiedAD() {
        return null;
    }

    default void initNativeUnifiedAd() {
    }

    default boolean hasInitNativeUnifiedAd() {
        return false;
    }

    /**
     * 视频自动播放和原生广告缓冲池大小；按平台默认值的工具不处理
     */
    default void setIsAutoPlay(boolean isAutoPlay) {
    }

    default void setNativeAdBufferPool(int minPoolSize, int maxPoolSize) {
    }
}
