/*
 * Tells the video component whether to show its ads, combining a server switch with the app's
 * global ad-hiding rule.
 */
package com.soldaren.wallpaper.kernel.moudle;

import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoConfig;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.kernel.ServerConfig;

public class YoukuVideoConfig implements IYoukuVideoConfig {

    @Override
    public boolean isShowYoukuVideoAd() {
        // Only the value 1 enables the ads, with 0 passed as convertToInt's fallback. Ads stay off
        // whenever AdStrategy.shouldHideAd() returns true.
        return (ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("youku_video_ad_enable"),0)==1)
                && !AdStrategy.shouldHideAd();
    }

}
