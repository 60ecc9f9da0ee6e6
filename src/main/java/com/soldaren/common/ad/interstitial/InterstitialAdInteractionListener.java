package com.soldaren.common.ad.interstitial;

/**
 * Events of an interstitial ad being shown.
 */
public interface InterstitialAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdDismiss();
}
