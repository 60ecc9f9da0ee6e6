package com.soldaren.wallpaper.ad.nativead;

import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdStrategy;

/**
 * Stream native ad in the image grids of the category lists. It is the stream ad (STREAM_AD), so it
 * reads the same "streamad_*" server keys and shares one ad cache with ListNativeAd; the placement
 * defaults are those of the image lists (first ad at row 6, then one every 10 rows, on unless the
 * server turns it off).
 */
public class ImageListNativeAd extends AbsNativeAd {

    public ImageListNativeAd(String page) {
        super(page);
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
    public boolean isShowAd() {
        return getServiceConfigInt("streamad_enable", 1) == 1 && !AdStrategy.shouldHideAd(getAdNameId())
                && !AdFree.isFreeAd("native_free_ad");
    }
}
