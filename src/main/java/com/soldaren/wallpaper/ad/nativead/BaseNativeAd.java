/*
 * Base for feed native ads whose data comes from the NativeAdCache instance selected by
 * getAdNameId(). The constructor pushes the subclass's buffer, failure, silence and priority
 * settings into that cache. getAdData draws ads from it, and preloadAd fills it when isPreload()
 * allows. showFeedAd renders through NativeAdView with a shared close listener that records closed
 * positions in mCloseAdSet, so those positions later render the empty layout instead of an ad.
 */
package com.soldaren.wallpaper.ad.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.wallpaper.ad.AbsFeedAd;
import com.soldaren.wallpaper.ad.OnAdCloseListener;
import com.soldaren.wallpaper.ad.cache.NativeAdCache;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseNativeAd extends AbsFeedAd<NativeAdData> {
    protected OnAdCloseListener mOnAdCloseListener;
    /**
     * Positions the user has closed. It is filled only by the listener from getAdCloseListener and
     * never cleared here, so a closed position stays empty for this object's lifetime.
     */
    protected Set<Integer> mCloseAdSet;
    protected String mPage;

    public BaseNativeAd(String page) {
        mPage = page;
        mCloseAdSet = new HashSet<>();
        // The abstract getters run during superclass construction, before the subclass constructor
        // body, so overrides must not depend on subclass fields.
        NativeAdCache.getInstance(getAdNameId()).setConfigData(getNativeAdPosList(),
                getBufferLen(), getBiddingBufferLen(), getMaxFailCount(),
                getSilenceTime(), isPriorityFloor());
    }

    /**
     * Lazily creates one listener and reuses it, so every ad shown by this object reports closes
     * into the same set.
     */
    public OnAdCloseListener getAdCloseListener() {
        if (mOnAdCloseListener == null) {
            mOnAdCloseListener = new OnAdCloseListener() {
                @Override
                public void onClose(int position) {
                    if (mCloseAdSet != null) {
                        mCloseAdSet.add(position);
                    }
                }
            };
        }

        return mOnAdCloseListener;
    }

    protected int getServiceConfigInt(String key, int defValue) {
        return ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig(key), defValue);
    }

    /**
     * 预加载广告
     */
    public void preloadAd() {
        if (isPreload()) {
            NativeAdCache.getInstance(getAdNameId()).preloadAd();
        }
    }

    @Override
    protected NativeAdData getAdData() {
        return NativeAdCache.getInstance(getAdNameId()).getAdData();
    }

    @Override
    protected void showFeedAd(Activity activity, ViewGroup adContainer, int position, NativeAdData adData) {
        NativeAdData finalAdData = null;
        // A closed position gets null data, which makes NativeAdView replace the container's
        // content with its empty layout.
        if (mCloseAdSet == null || !mCloseAdSet.contains(position)) {
            finalAdData = adData;
        }

        NativeAdView.showListAd(activity, adContainer, finalAdData, getAdSize(), mPage, isShowLeftEndPadding(), position, getAdCloseListener());
    }

    protected boolean isShowLeftEndPadding() {
        return true;
    }

    protected abstract int getBufferLen();

    protected abstract int getBiddingBufferLen();

    protected abstract int getMaxFailCount();

    protected abstract int getSilenceTime();

    protected abstract List<NativeAdPosData> getNativeAdPosList();

    protected abstract boolean isPriorityFloor();

    protected abstract boolean isPreload();
}
