// Stand-in for the Pangle (bytedance) ad SDK (not served here): an ad loader; every request reports onError (no ad) on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    /** Code for "no ad to show": the only outcome of a request here. */
    private static final int NO_AD = 20001;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        /** Newer SDK callback; listeners written for older SDK versions leave it out. */
        default void onRewardVideoCached(TTRewardVideoAd ad) {
        }
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    /** Reports "no ad" to the request's onError on the main thread. */
    private interface ErrorSink {
        void onError(int code, String message);
    }

    private static void noAd(final ErrorSink sink) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sink.onError(NO_AD, "no ad");
            }
        });
    }

    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        if (listener != null) {
            noAd(listener::onError);
        }
    }

    public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
        if (listener != null) {
            noAd(listener::onError);
        }
    }

    public void loadExpressDrawFeedAd(AdSlot slot, final NativeExpressAdListener listener) {
        if (listener != null) {
            noAd(listener::onError);
        }
    }

    public void loadInteractionExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        if (listener != null) {
            noAd(listener::onError);
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        if (listener != null) {
            noAd(listener::onError);
        }
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        if (listener != null) {
            noAd(listener::onError);
        }
    }

    public void loadDrawFeedAd(AdSlot slot, final DrawFeedAdListener listener) {
        if (listener != null) {
            noAd(listener::onError);
        }
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        if (listener != null) {
            noAd(listener::onError);
        }
    }
}
