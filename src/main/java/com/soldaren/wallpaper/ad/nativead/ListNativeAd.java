/*
 * Configures the general list feed ad. Each tunable (interval, start position, buffer sizes,
 * failure limit, silence time, preload, floor priority) is read from a server config key prefixed
 * "streamad_" with a hard-coded default, and the ad positions come from AdManager. The getters
 * read the config on each call, so a config change affects later calls. The cache settings are
 * fixed when the BaseNativeAd constructor pushes them.
 */
package com.soldaren.wallpaper.ad.nativead;

import com.soldaren.common.ad.AdSize;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class ListNativeAd extends BaseNativeAd {

    public ListNativeAd(String page) {
        super(page);
    }

    @Override
    public int getAdInterval() {
        return getServiceConfigInt("streamad_interval", 7);
    }

    @Override
    public AdSize getAdSize() {
        // Full screen width by a fixed dimension-resource height. NativeAdView uses it to size the
        // media view only when it inflates a new holder.
        return new AdSize(ScreenUtils.getScreenWidth(),
                (int) CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_native_fillline_ad_image_height));
    }

    @Override
    public int getAdStartPos() {
        return getServiceConfigInt("streamad_startpos", 3);
    }

    @Override
    public boolean isShowAd() {
        // All three conditions must hold: the server flag equals 1 (off by default), AdStrategy
        // does not hide this ad id, and there is no ad-free grant for native ads.
        return getServiceConfigInt("streamad_enable", 0) == 1 && !AdStrategy.shouldHideAd(getAdNameId())
                && !AdFree.isFreeAd("native_free_ad");
    }

    @Override
    protected int getAdValidTimes() {
        // Defaults to 0 here. PostListNativeAd overrides this with a default of 2, and
        // PostDetailNativeAd fixes it at 0.
        return getServiceConfigInt("streamad_ad_valid_times", 0);
    }

    @Override
    public int getAdNameId() {
        // PostListNativeAd and PostDetailNativeAd inherit this id, so all three share one
        // NativeAdCache instance, and each constructor pushes its config into it again.
        return 1002;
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
        return AdManager.getInstance().getNativeAdPosList();
    }

    @Override
    protected boolean isPriorityFloor() {
        // Only the value 1 counts as true; any other number turns the flag off.
        return getServiceConfigInt("streamad_priority_floor", 1) == 1;
    }

    @Override
    protected boolean isPreload() {
        return getServiceConfigInt("streamad_preload", 1) == 1;
    }
}
