package com.soldaren.wallpaper.ad.nativead;

import com.soldaren.common.ad.AdNameIds;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

/**
 * Stream native ad in the image grids of the category lists. It is the stream ad (STREAM_AD), so it
 * reads the same "streamad_*" server keys and shares one ad cache with ListNativeAd; the placement
 * defaults are those of the image lists (first ad at row 6, then one every 10 rows).
 */
public class ImageListNativeAd extends AbsNativeAd {

    public ImageListNativeAd(String page) {
        super(page);
    }

    @Override
    public int getAdNameId() {
        return AdNameIds.STREAM_AD;
    }

    @Override
    public int getAdInterval() {
        return getServiceConfigInt("streamad_interval", 10);
    }

    @Override
    public int getAdStartPos() {
        return getServiceConfigInt("streamad_startpos", 6);
    }

    @Override
    public AdSize getAdSize() {
        // A full row: the screen width by the fill-line ad image height.
        return new AdSize(ScreenUtils.getScreenWidth(),
                (int) CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_native_fillline_ad_image_height));
    }

    @Override
    public boolean isShowAd() {
        return getServiceConfigInt("streamad_enable", 1) == 1 && !AdStrategy.shouldHideAd(getAdNameId())
                && !AdFree.isFreeAd("native_free_ad");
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
        return AdManager.getInstance().getNativeAdPosList();
    }

    @Override
    protected boolean isPriorityFloor() {
        return getServiceConfigInt("streamad_priority_floor", 1) == 1;
    }

    @Override
    protected boolean isPreload() {
        return getServiceConfigInt("streamad_preload", 1) == 1;
    }
}
