package com.soldaren.common.ad.bannerad;

/**
 * Events of a banner ad shown in a container.
 */
public interface IBannerAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String errMsg);
}
