package com.soldaren.wallpaper.ad;

import com.soldaren.common.ad.AdSize;

/**
 * 广告位的基类：每个广告位有自己的广告名称id（用于日志和缓存）、展示开关和广告尺寸
 */
public abstract class AbsAd {

    /**
     * @return 广告名称id，见 AdNameIds
     */
    public abstract int getAdNameId();

    /**
     * @return 当前是否展示该广告位的广告
     */
    public abstract boolean isShowAd();

    /**
     * @return 请求广告时使用的尺寸
     */
    public abstract AdSize getAdSize();
}
