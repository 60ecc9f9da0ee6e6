/*
 * Configures BaseNativeAd for the stream image-list native ad slot (AdNameIds.STREAM_AD). Each
 * tuning value is read from server config by a "streamad_" key with a built-in default. The
 * position list comes from AdManager, and AdUtilFactory builds the ad util for each position.
 * Whether the ad shows depends on a config switch plus the global hide and ad-free checks.
 */
package com.soldaren.wallpaper.ad.nativead;

import com.soldaren.common.ad.AdNameIds;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class ImageListNativeAdV2 extends BaseNativeAd {
    private AdSize adSize = null;

    public ImageListNativeAdV2(String preloadAdName) {
        super(preloadAdName);

    }

    /**
     * Returns null when no position data is given; otherwise the factory combines the position's
     * source, buffer length and request count with this ad's style and autoplay setting.
     */
    @Override
    public IADUtils getADUtil(NativeAdPosData posData) {
        IADUtils util = null;
        if (posData != null) {
            util = AdUtilFactory.getImageNativeAdUtil(posData.getAdSource(),
                    getAdStyle(),
                    posData.getBufLen(),
                    posData.getRequestCount(),
                    isAutoPlayVideoAd());
        }
        return util;
    }

    @Override
    public int getAdInterval() {
        return getServiceConfigInt("streamad_interval", 10);
    }

    @Override
    public AdSize getAdSize() {
        // The size is computed on the first call and cached for this instance: full screen width
        // by the fill-line image height dimension, truncated to int.
        if (adSize == null) {
            adSize = new AdSize(
                    ScreenUtils.getScreenWidth(),
                    (int)(CommonUtils.getAppContext().getResources()
                            .getDimension(R.dimen.wallpaperdd_native_fillline_ad_image_height))
            );
        }
        return adSize;
    }

    @Override
    public int getAdNameId() {
        return AdNameIds.STREAM_AD;
    }

    @Override
    public int getAdStartPos() {
        return getServiceConfigInt("streamad_startpos", 6);
    }

    @Override
    protected int getAdValidTimes() {
        return getServiceConfigInt("streamad_ad_valid_times", 0);
    }

    @Override
    protected int getBufferLen() {
        return getServiceConfigInt("streamad_buf_len", 8);
    }

    @Override
    protected int getBiddingBufferLen() {
        return getServiceConfigInt("streamad_bidding_buf_len", 2);
    }

    @Override
    protected int getMaxFailCount() {
        return getServiceConfigInt("streamad_max_fail_cnt", 5);
    }

    @Override
    protected int getSilenceTime() {
        return getServiceConfigInt("streamad_silence_time", 10);
    }

    @Override
    protected List<NativeAdPosData> getNativeAdPosList() {
        return AdManager.getInstance().getImageAdPosList();
    }

    /**
     * Boolean switches are config ints where only 1 means true; by default both this and
     * preloading are on.
     */
    @Override
    protected boolean isPriorityFloor() {
        return getServiceConfigInt("streamad_priority_floor", 1) == 1;
    }

    @Override
    protected boolean isPreload() {
        return getServiceConfigInt("streamad_preload", 1) == 1;
    }

    @Override
    public String getVideoAdPlayPolicy() {
        return getServiceConfigString("streamad_ad_play_video", "show");
    }

    /**
     * All three must hold: the streamad_enable switch is 1, the global strategy does not hide ads,
     * and the user is not exempt from native ads.
     */
    @Override
    public boolean isShowAd() {
        return getServiceConfigInt("streamad_enable", 1) == 1
                && !AdStrategy.shouldHideAd() && !AdFree.isFreeAd("native_free_ad");
    }
}
