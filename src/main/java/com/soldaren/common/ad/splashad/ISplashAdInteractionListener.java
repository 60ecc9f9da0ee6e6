package com.soldaren.common.ad.splashad;

import com.soldaren.common.ad.EAdSource;

/**
 * Events of a loaded splash ad while it is shown.
 */
public interface ISplashAdInteractionListener {
    /**
     * @param adSource   the ad network that filled the splash
     * @param isNativeAd true when the splash is drawn from a native ad
     */
    void onAdPresent(EAdSource adSource, boolean isNativeAd);

    void onAdClick();

    void onAdDismissed();

    /** Time left in ms before the splash closes by itself. */
    void onADTick(long millisUntilFinished);
}
