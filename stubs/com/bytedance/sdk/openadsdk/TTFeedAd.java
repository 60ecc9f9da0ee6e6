// Stand-in for the Pangle (bytedance) ad SDK (not served here): a loaded feed ad (none loads here).
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.view.View;

public interface TTFeedAd extends TTNativeAd, TTClientBidding {
    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    View getAdView();

    Bitmap getAdLogo();

    void setVideoAdListener(VideoAdListener listener);
}
