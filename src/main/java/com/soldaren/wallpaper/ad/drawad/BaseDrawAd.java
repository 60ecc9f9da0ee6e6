/*
 * Base for full-screen draw ads that draw from a DrawAdCache shared per ad name id. The
 * constructor configures that cache with the subclass's positions and buffer lengths, preloadAd
 * fills it when showing is allowed, getAdData takes an ad from it, and showFeedAd binds the ad
 * into the container for the page given at construction.
 */
package com.soldaren.wallpaper.ad.drawad;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.ad.AbsFeedAd;
import com.soldaren.wallpaper.ad.cache.DrawAdCache;
import com.soldaren.wallpaper.ad.nativead.NativeAdView;

import java.util.List;

/**
 * 描述：滑屏广告基类
 *
 */
public abstract class BaseDrawAd extends AbsFeedAd<DrawAdData> {
    protected String mPage = null;


    protected abstract List<DrawAdPosData> getAdPosList();

    protected abstract int getBufferLen();

    protected abstract int getBiddingBufferLen();

    public BaseDrawAd(String page) {
        // 初始化缓存类
        mPage = page;
        // These abstract getters run while the subclass is still being constructed, so overrides
        // must not depend on subclass instance fields.
        DrawAdCache.getInstance(getAdNameId()).setConfigData(getAdPosList(), getBufferLen(), getBiddingBufferLen());
    }

    /**
     * 滑屏广告使用全屏
     * @return AdSize
     */
    @Override
    public AdSize getAdSize() {
        return new AdSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    /**
     * @description 功能描述：预加载广告
     */
    public void preloadAd() {
        // Nothing is preloaded when ads are switched off for this slot.
        if (!isShowAd()) {
            return;
        }
        DrawAdCache.getInstance(getAdNameId()).preloadAd();
    }
    /**
     * 获取缓存的广告
     */
    @Override
    protected DrawAdData getAdData() {
        return DrawAdCache.getInstance(getAdNameId()).getAdData();
    }

    @Override
    protected void showFeedAd(Activity activity, ViewGroup adContainer, int clickPos, DrawAdData adData) {
        NativeAdView.bindDrawAdView(activity, adContainer, adData, mPage);
    }
}
