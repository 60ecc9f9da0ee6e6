/*
 * Shows the video ad only when the server config flag converts to 1 (0 is passed as the fallback)
 * and AdStrategy does not ask to hide ads.
 */
package com.soldaren.wallpaper.kernel;

import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoConfig;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.utils.ConvertUtil;

public class YoukuConfig implements IYoukuVideoConfig {

    @Override
    public boolean isShowYoukuVideoAd() {
        int isAdOpen = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("youku_video_ad_enable"), 0);
        return isAdOpen == 1 && !AdStrategy.shouldHideAd();
    }
}
