/*
 * A single ad slot for post detail pages. It reuses the list ad's id and cache settings, but has
 * its own enable flag and a fixed start position, interval and valid-times value of 0. Once any
 * instance's ad is closed, the static hasClosedAd makes isShowAd false for every instance for the
 * rest of the process.
 */
package com.soldaren.wallpaper.ad.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.OnAdCloseListener;

public class PostDetailNativeAd extends ListNativeAd {
    private static boolean hasClosedAd;

    public PostDetailNativeAd(String page) {
        super(page);
    }

    @Override
    public int getAdInterval() {
        return 0;
    }

    @Override
    public int getAdStartPos() {
        return 0;
    }

    @Override
    public boolean isShowAd() {
        return getServiceConfigInt("post_detail_ad_enable", 0) == 1 && !AdStrategy.shouldHideAd(getAdNameId())
                && !AdFree.isFreeAd("native_free_ad") && !hasClosedAd;
    }

    @Override
    protected int getAdValidTimes() {
        return 0;
    }

    @Override
    public boolean isShowLeftEndPadding() {
        return false;
    }

    @Override
    protected void showFeedAd(Activity activity, ViewGroup adContainer, int position, NativeAdData adData) {
        // Skips the base class's per-position close set, so closing here only sets the static flag
        // and mCloseAdSet stays empty.
        NativeAdView.showPostDetailAd(activity, adContainer, adData, getAdSize(), mPage, new OnAdCloseListener() {
            @Override
            public void onClose(int position) {
                hasClosedAd = true;
            }
        });
    }
}
