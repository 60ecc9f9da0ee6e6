/*
 * A post list feed variant of ListNativeAd with its own "post_streamad_" keys and defaults for
 * interval, start position, enable flag and valid times. Buffering, ad id and ad positions stay
 * those of ListNativeAd.
 */
package com.soldaren.wallpaper.ad.nativead;

import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdStrategy;

public class PostListNativeAd extends ListNativeAd {
    public PostListNativeAd(String page) {
        super(page);
    }

    @Override
    public int getAdInterval() {
        return getServiceConfigInt("post_streamad_interval", 6);
    }

    @Override
    public int getAdStartPos() {
        return getServiceConfigInt("post_streamad_startpos", 2);
    }

    @Override
    public boolean isShowAd() {
        return getServiceConfigInt("post_streamad_enable", 0) == 1 && !AdStrategy.shouldHideAd(getAdNameId())
                && !AdFree.isFreeAd("native_free_ad");
    }

    @Override
    protected int getAdValidTimes() {
        // Defaults to 2 here, where ListNativeAd defaults to 0.
        return getServiceConfigInt("post_streamad_ad_valid_times", 2);
    }
}
