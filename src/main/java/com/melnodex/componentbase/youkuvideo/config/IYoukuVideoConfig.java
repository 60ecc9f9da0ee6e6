package com.melnodex.componentbase.youkuvideo.config;

/**
 * What the Youku video module needs from the host app.
 */
public interface IYoukuVideoConfig {
    boolean isShowYoukuVideoAd();
}
