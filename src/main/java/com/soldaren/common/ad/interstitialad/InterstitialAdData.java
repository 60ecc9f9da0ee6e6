/*
 * Abstract base for an interstitial ad that a subclass reports readiness for and shows inside a
 * given activity and root layout. It keeps a single listener of the nested callback type, which
 * covers failure, ready, dismissed, presented and clicked events.
 */
package com.soldaren.common.ad.interstitialad;

import android.app.Activity;
import android.widget.RelativeLayout;

public abstract class InterstitialAdData {
    public boolean isReady = false;
    private InterstitialAdListener listener;

    public abstract void showAd(Activity activity, RelativeLayout rootView);

    public abstract boolean isAdReady();

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public interface InterstitialAdListener {

        void onAdFailed(String msg);

        void onAdReady();

        void onAdDismissed();

        void onAdPresent();

        void onAdClick();
    }
}
