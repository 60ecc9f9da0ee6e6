package com.soldaren.common.ad.splashad;

/**
 * Result of loading a splash ad.
 */
public interface ISplashAdLoadListener {
    /** @param isTimeOut true when the load is given up because it took too long */
    void onAdLoaded(boolean isTimeOut);

    void onAdFailed(String failInfo);
}
