/*
 * Adapts the kwad ad SDK to the app's common ad interfaces. It loads interstitial, reward-video
 * and native ads and wraps each result in an InterstitialAdData, RewardAdData or NativeAdData
 * subclass. That subclass forwards the SDK's show, click, close and reward callbacks to the app's
 * listeners and reports them through the sendLog/sendShowLog helpers. Each load resets its loading
 * flag and reports to the load listener exactly once, on success, SDK error or a thrown exception.
 * Splash and banner calls do nothing, and draw ads fail at once.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.Utils;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.interstitial.InterstitialAdData;
import com.soldaren.common.ad.interstitial.InterstitialAdInteractionListener;
import com.soldaren.common.ad.nativead.INativeAdLoadListener;
import com.soldaren.common.ad.nativead.IVideoAdListener;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdInteractionListener;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.ad.rewardad.RewardAdData;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds one ad position and reuses the base class's listener fields and loading flags. Each
 * realLoad method must be followed by a wrap step before anything can be shown.
 */
public class KSAdUtil extends BaseAdUtil {
    /**
     * Log tag passed to DDLog here and from the anonymous callback classes, which reach it as
     * KSAdUtil.TAG.
     */
    private static final String TAG = "KSAdUtil";

    /**
     * Latest loaded interstitial, shared by the load path, the wrapper's show and close callbacks,
     * and destroy. A null value means there is nothing to show.
     */
    private KsInterstitialAd interstitialAd = null;

    /**
     * Passes every argument straight to BaseAdUtil and adds no state of its own.
     */
    public KSAdUtil(Context context, EAdCpmType eAdCpmType, String func, String posId, int showTime) {
        super(context, eAdCpmType, func, posId, showTime);
    }

    /**
     * Every data object built here is tagged with this source value.
     */
    @Override
    public EAdSource getAdSource() {
        return EAdSource.KS;
    }

    /**
     * Does nothing: the splash load listener is never called, so callers get neither success nor
     * failure from this class.
     */
    @Override
    public void loadSplashAd(Activity activity, ViewGroup container, View skipContainer, AdSize adSize, int duration, ISplashAdLoadListener loadListener) {}

    /**
     * Requests a single interstitial. The perRequestExpire and forSplash arguments are not read in
     * this body.
     */
    @Override
    protected void realLoadInterstitialAd(Activity activity, float perRequestExpire, boolean forSplash) {
        sendLog("请求");
        try {
            // The scene id comes from mPosId through Utils.convertToLong, with 0L as the second
            // argument, and asks for one ad.
            KsScene scene = new KsScene.Builder(Utils.convertToLong(mPosId, 0L)).adNum(1).build();
            KsLoadManager loadManager = KsAdSDK.getLoadManager();
            // If the SDK returns no load manager, this throws NullPointerException, and the catch
            // block below reports the failure.
            Objects.requireNonNull(loadManager);
            loadManager.loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
                @Override
                public void onRequestResult(int i) {

                }

                @Override
                public void onError(int i, String s) {
                    sendLog("请求失败");
                    String errorStr = "onError: i = " + i + " s = " + s;
                    sendFailLog(errorStr);

                    // The listener is cleared after its first callback, so one request notifies it
                    // at most once.
                    if (mInterstitialAdLoadListener != null) {
                        mInterstitialAdLoadListener.onAdFailed(s);
                        mInterstitialAdLoadListener = null;
                    }
                    // The loading flag is reset on every exit path: error, load with or without an
                    // ad, and exception.
                    isInterstitialLoading = false;
                }

                @Override
                public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> ads) {
                    KsInterstitialAd ad = null;
                    // Only the first list entry is used. A null list, an empty list or a null
                    // first element all take the failure branch below.
                    if (ads != null && ads.size() > 0 && ads.get(0) != null) {
                        ad = ads.get(0);
                    }

                    if (ad != null) {
                        sendLog("请求成功");

                        // Wrapping comes before onAdLoaded, so a listener that shows the ad
                        // straight away finds mInterstitialAdData ready.
                        wrapInterstitialAd(ad);

                        if (mInterstitialAdLoadListener != null) {
                            // The ad's eCPM is passed through as the price. The second argument is
                            // always false here.
                            mInterstitialAdLoadListener.onAdLoaded(ad.getECPM(), false);
                            mInterstitialAdLoadListener = null;
                        }
                    } else {
                        sendLog("请求失败-ads null");
                        sendFailLog("请求失败-ads null");

                        if (mInterstitialAdLoadListener != null) {
                            mInterstitialAdLoadListener.onAdFailed("ads == null");
                            mInterstitialAdLoadListener = null;
                        }
                    }
                    isInterstitialLoading = false;
                }
            });
        } catch (Exception e) {
            // Covers synchronous failures such as a missing load manager. Asynchronous errors
            // arrive through onError instead.
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());

            if (mInterstitialAdLoadListener != null) {
                mInterstitialAdLoadListener.onAdFailed("请求失败-异常");
                mInterstitialAdLoadListener = null;
            }
            isInterstitialLoading = false;
        }
    }

    /**
     * Stores the ad in the shared field and replaces mInterstitialAdData with a wrapper that reads
     * that field when it is shown.
     */
    private void wrapInterstitialAd(KsInterstitialAd ad) {
        interstitialAd = ad;
        mInterstitialAdData = new InterstitialAdData(getAdSource(), mAdCpmType, getAdId()) {
            private InterstitialAdInteractionListener interactionListener;

            // Availability depends only on age from getRequestTime. For example, a request at
            // elapsed time 1,000,000 ms is still valid at 4,500,000 (a difference of 3,500,000,
            // under 3,600,000) but not at 4,700,000.
            @Override
            public boolean isAdAvailable() {
                // 有效期为1小时
                return SystemClock.elapsedRealtime() - getRequestTime() < 1 * 60 * 60 * 1000;
            }

            // Reads the outer interstitialAd field at show time, so it shows whatever ad that
            // field holds at that moment.
            @Override
            public void showInterstitialAd(Activity activity, InterstitialAdInteractionListener listener) {
                // With no ad, because it was closed, destroyed or never loaded, the caller gets
                // onAdDismiss at once, so its flow still ends.
                if (interstitialAd == null) {
                    if (listener != null) {
                        listener.onAdDismiss();
                    }
                    return;
                }

                // Stored before the SDK listener is attached, so callbacks fired during
                // showInterstitialAd already reach the caller.
                interactionListener = listener;
                // Captures the ad being shown, so the close callbacks can tell whether the shared
                // field still holds it.
                final KsInterstitialAd shownAd = interstitialAd;

                // The SDK listener is set again on each show. The four video callbacks at the end
                // are left empty.
                interstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        KSAdUtil.this.sendLog("点击");
                        DDAdSdk.Ins.showClickTip();
                        if (interactionListener != null) {
                            interactionListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        KSAdUtil.this.sendLog("展示");
                        KSAdUtil.this.sendShowLog();
                        if (interactionListener != null) {
                            interactionListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        KSAdUtil.this.sendLog("广告关闭");
                        // The field is cleared only if it still holds this ad, so an interstitial
                        // loaded while this one was open is kept.
                        if (interstitialAd == shownAd) {
                            interstitialAd = null;
                        }

                        // Both onAdClosed and onPageDismiss can end a show. Nulling the listener
                        // after the first one prevents a second onAdDismiss.
                        if (interactionListener != null) {
                            interactionListener.onAdDismiss();
                            interactionListener = null;
                        }
                    }

                    @Override
                    public void onPageDismiss() {
                        KSAdUtil.this.sendLog("页面关闭");
                        if (interstitialAd == shownAd) {
                            interstitialAd = null;
                        }

                        if (interactionListener != null) {
                            interactionListener.onAdDismiss();
                            interactionListener = null;
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {

                    }

                    @Override
                    public void onVideoPlayError(int i, int i1) {

                    }

                    @Override
                    public void onSkippedAd() {

                    }

                    @Override
                    public void onVideoPlayStart() {

                    }
                });

                // Video sound is off and skipThirtySecond is on, the same config the reward path
                // uses.
                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(false)//设置视频是否有声音
                        .skipThirtySecond(true)
                        .build();
                interstitialAd.showInterstitialAd(activity, config);

            }
        };
    }

    /**
     * Does nothing, so no splash interaction callback is ever made.
     */
    @Override
    public void showSplashAd(ViewGroup container, ISplashAdInteractionListener interactionListener) {}

    /**
     * Requests one reward video. Unlike the interstitial path, it takes the scene id from
     * getAdId().
     */
    @Override
    protected void realLoadRewardAd(Activity activity) {
        sendLog("请求");
        try {
            // Besides the count, sets a back URL and a screen orientation on the scene, each
            // passed to the SDK as written.
            KsScene scene = new KsScene.Builder(Utils.convertToLong(getAdId(), 0L))
                    .adNum(1)
                    .setBackUrl("ksad://returnback")
                    .screenOrientation(1)
                    .build();
            KsLoadManager loadManager = KsAdSDK.getLoadManager();
            // A null load manager throws here and lands in the catch block, which fails the
            // listener and clears isRewardLoading.
            Objects.requireNonNull(loadManager);
            loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onRequestResult(int i) {
                    DDLog.d(TAG, "onRequestResult: " + i);
                }

                @Override
                public void onError(int i, String s) {
                    // Cleared first, so the flag is reset before listeners run, even if a listener
                    // throws.
                    isRewardLoading = false;

                    String errorStr = "onError: i = " + i + " s = " + s;
                    DDLog.d(TAG, errorStr);
                    sendLog("请求失败");
                    sendFailLog(errorStr);

                    if (mRewardAdLoadListener != null) {
                        mRewardAdLoadListener.onAdFailed(errorStr);
                        mRewardAdLoadListener = null;
                    }
                }

                @Override
                public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> ksRewardVideoAds) {
                    // Reset on every load callback, including one whose list holds no usable ad.
                    isRewardLoading = false;
                    sendLog("请求成功");
                    DDLog.d(TAG, "onRewardVideoAdLoad");
                    KsRewardVideoAd ad = null;
                    // As with interstitials, only a non-null first element counts. Anything else
                    // fails with a fixed message.
                    if (ksRewardVideoAds != null && ksRewardVideoAds.size() > 0 && ksRewardVideoAds.get(0) != null) {
                        ad = ksRewardVideoAds.get(0);
                    }

                    if (ad != null) {
                        wrapRewardVideoAd(ad);
                        if (mRewardAdLoadListener != null) {
                            // Reports success with -1 as the first argument rather than a price
                            // read from the ad.
                            mRewardAdLoadListener.onAdLoaded(-1, false);
                            mRewardAdLoadListener = null;
                        }
                    } else {
                        if (mRewardAdLoadListener != null) {
                            mRewardAdLoadListener.onAdFailed("TTRewardVideoAd == null");
                            mRewardAdLoadListener = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());

            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onAdFailed("请求失败-异常");
                mRewardAdLoadListener = null;
            }
            isRewardLoading = false;
        }
    }

    /**
     * Builds the reward wrapper around rewardVideoAd. The wrapper works through the inherited
     * mKsRewardVideoAd, which showRewardAd nulls after a single show.
     */
    private void wrapRewardVideoAd(KsRewardVideoAd rewardVideoAd) {
        mRewardAdData = new RewardAdData(getAdSource(), mAdCpmType, getAdId(), rewardVideoAd) {
            private IRewardAdInteractionListener interactionListener;

            // Turns false after a show, because showRewardAd nulls mKsRewardVideoAd. It is also
            // false when the SDK ad reports itself not enabled.
            @Override
            public boolean isAdAvailable() {
                return mKsRewardVideoAd != null && mKsRewardVideoAd.isAdEnable();
            }

            // Drops the caller's listener, so later SDK callbacks for this ad are logged but not
            // forwarded.
            @Override
            public void removeListener() {
                interactionListener = null;
            }

            // Each wrapper can be shown only once. A second call, or a call after the ad was
            // dropped, gets onAdClose straight away.
            @Override
            public void showRewardAd(Activity activity, IRewardAdInteractionListener listener) {
                if (mKsRewardVideoAd == null) {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                    return;
                }
                // Every callback logs through the outer util. Only page dismiss clears the
                // caller's listener, so errors, completion and reward can all still arrive before
                // it.
                KsRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener =
                        new KsRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onPageDismiss() {
                                KSAdUtil.this.sendLog("广告关闭");
                                if (interactionListener != null) {
                                    interactionListener.onAdClose();
                                    interactionListener = null;
                                }
                            }

                            @Override
                            public void onVideoPlayError(int i, int i1) {
                                KSAdUtil.this.sendLog("视频播放错误");
                                if (interactionListener != null) {
                                    interactionListener.onVideoError();
                                }
                            }

                            @Override
                            public void onVideoPlayEnd() {
                                KSAdUtil.this.sendLog("视频播放完成");
                                if (interactionListener != null) {
                                    interactionListener.onVideoComplete();
                                }
                            }

                            @Override
                            public void onVideoSkipToEnd(long l) {
                                KSAdUtil.this.sendLog("跳过视频");
                            }

                            @Override
                            public void onVideoPlayStart() {
                                KSAdUtil.this.sendLog("视频播放开始");
                                KSAdUtil.this.sendShowLog();
                                if (interactionListener != null) {
                                    interactionListener.onAdShow();
                                }
                            }

                            @Override
                            public void onRewardVerify() {
                                KSAdUtil.this.sendLog("奖励回调");
                                if (interactionListener != null) {
                                    interactionListener.onRewardVerify();
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                KSAdUtil.this.sendLog("广告点击");
                                DDAdSdk.Ins.showClickTip();
                                if (interactionListener != null) {
                                    interactionListener.onAdClick();
                                }
                            }

                            @Override
                            public void onRewardStepVerify(int taskType, int currentTaskStatus) {
                                DDLog.d(KSAdUtil.TAG, "onRewardStepVerify taskType: " + taskType + " currentTaskStatus: " + currentTaskStatus);
                            }

                        };

                // Set after the SDK listener is built but before it is attached and shown, so no
                // early callback is missed.
                interactionListener = listener;

                // Attached before showRewardVideoAd, because the SDK calls this listener during
                // and after the show.
                mKsRewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);

                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(false)//设置视频是否有声音
                        .skipThirtySecond(true)
                        .build();
                mKsRewardVideoAd.showRewardVideoAd(activity, config);

                // Clearing the reference makes isAdAvailable false and sends any later
                // showRewardAd to the onAdClose branch. The SDK listener set above keeps
                // forwarding callbacks.
                mKsRewardVideoAd = null;
            }
        };
    }

    /**
     * Draw ads always fail at once with a fixed message, and no request is made.
     */
    @Override
    public void loadDrawAd(int count, INativeAdLoadListener<DrawAdData> loadListener) {
        if (loadListener != null) {
            loadListener.onAdFailed("不支持该广告");
        }
    }

    /**
     * Requests adCount native ads. The loadListener parameter is captured by the callbacks and is
     * not cleared, unlike the interstitial and reward listeners.
     */
    @Override
    public void realLoadNativeAd(int adCount, INativeAdLoadListener<NativeAdData> loadListener) {
        // The scene id comes from mPosId, as in the interstitial path, and the requested count
        // goes into the builder.
        KsScene scene = new KsScene.Builder(Utils.convertToLong(mPosId, 0L)).adNum(adCount).build();
        if (scene == null) {
            if (loadListener != null) {
                loadListener.onAdFailed("");
            }
            return;
        }

        sendLog("请求");

        try {
            scene.setAdNum(adCount);
            KsLoadManager loadManager = KsAdSDK.getLoadManager();
            Objects.requireNonNull(loadManager);
            loadManager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                @Override
                public void onError(int i, String s) {
                    // Both load callbacks reset isLoading and call loadNativeAdResult before
                    // notifying anyone: false on error, true on any load, even an empty one.
                    isLoading = false;
                    loadNativeAdResult(false);
                    String error = "onError: i = " + i + " s = " + s;
                    DDLog.e(TAG, error);

                    sendLog("请求失败");
                    sendFailLog(error);

                    if (loadListener != null) {
                        loadListener.onAdFailed(error);
                    }
                }

                @Override
                public void onNativeAdLoad(@Nullable List<KsNativeAd> ads) {
                    isLoading = false;
                    loadNativeAdResult(true);
                    // A null or empty list fails the listener, but loadNativeAdResult(true) has
                    // already been recorded above.
                    if (ads == null || ads.isEmpty()) {
                        DDLog.d(TAG, "onNativeAdLoad: ad is null");
                        sendLog("请求失败-返回广告个数0");
                        sendFailLog("返回广告个数0");
                        if (loadListener != null) {
                            loadListener.onAdFailed("无广告返回");
                        }
                        return;
                    }

                    sendLog("请求成功");

                    DDLog.d(TAG, "onFeedAdLoad: ad size == " + ads.size());
                    // Conversion also delivers the result, so the listener is notified from inside
                    // convertNativeAds.
                    convertNativeAds(ads, loadListener);
                }
            });
        } catch (Exception e) {
            // Synchronous failures, such as a null load manager, are reported here.
            // loadNativeAdResult is not called on this path.
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());
            if (loadListener != null) {
                loadListener.onAdFailed("请求失败-异常");
            }
            isLoading = false;
        }

    }

    /**
     * Banner showing does nothing, and its listener is never called.
     */
    @Override
    public void showBannerAd(Activity activity, ViewGroup container, IBannerAdListener interactionListener) {}

    /**
     * Does nothing.
     */
    @Override
    public void preloadBannerAd(Activity activity) {}

    /**
     * Maps each SDK native ad to a NativeAdData, keeping list order, and hands the whole list to
     * onAdLoaded once.
     */
    private void convertNativeAds(List<KsNativeAd> ksNativeAds, INativeAdLoadListener<NativeAdData> loadListener) {
        List<NativeAdData> newAds = new ArrayList<>(ksNativeAds.size());
        for (final KsNativeAd ad : ksNativeAds) {
            // Null entries are skipped, so the result can be shorter than the input. If every
            // entry is null, onAdLoaded receives an empty list.
            if (ad == null) {
                continue;
            }
            // Each wrapper captures its own SDK ad, so its video view and click registration act
            // on that ad alone.
            NativeAdData newNativeAdData = new NativeAdData(getAdSource(), mAdCpmType, mPosId) {

                @Override
                public View getAdVideoView() {
                    // Builds a new muted video view on each call, using the outer util's mContext.
                    KsAdVideoPlayConfig config = new KsAdVideoPlayConfig.Builder()
                            .videoSoundEnable(false)//设置视频是否有声音
                            .build();
                    return ad.getVideoView(KSAdUtil.this.mContext, config);
                }

                @Override
                public void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull View clickView, AdInteractionListener adInteractionListener) {
                    // Logged every time the app registers a view, before the SDK reports an actual
                    // show.
                    KSAdUtil.this.sendLog("展示机会");
                    // Only clickView is registered as clickable inside the container.
                    List<View> views = new ArrayList<>(1);
                    views.add(clickView);
                    ad.registerViewForInteraction(activity, container, views, new KsNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                            DDLog.d(KSAdUtil.TAG, "onAdClicked: ");
                            KSAdUtil.this.sendLog("点击");
                            DDAdSdk.Ins.showClickTip();
                            if (adInteractionListener != null) {
                                adInteractionListener.onAdClicked(view);
                            }
                        }

                        @Override
                        public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                            return false;
                        }

                        @Override
                        public void onAdShow(KsNativeAd ksNativeAd) {
                            DDLog.d(KSAdUtil.TAG, "onAdShow: ");
                            KSAdUtil.this.sendLog("展示");
                            KSAdUtil.this.sendShowLog();
                            if (adInteractionListener != null) {
                                adInteractionListener.onAdShow();
                            }
                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {
                            DDLog.i(KSAdUtil.TAG, "onDownloadTipsDialogShow");
                        }

                        @Override
                        public void onDownloadTipsDialogShow() {
                            DDLog.i(KSAdUtil.TAG, "onDownloadTipsDialogShow");
                        }
                    });
                    // Runs after the SDK has registered the container, acting on the container in
                    // its registered state.
                    KSAdUtil.this.removeGdtNativeAdLogo(container);
                }

                @Override
                public void setVideoAdListener(IVideoAdListener videoAdListener) {
                }
            };
            // Material type 1 becomes VIDEO, 3 becomes GROUP_IMAGE, and any other value becomes
            // IMAGE.
            if (ad.getMaterialType() == 1) {
                newNativeAdData.setAdDataType(EAdDataType.VIDEO);
            } else if (ad.getMaterialType() == 3) {
                newNativeAdData.setAdDataType(EAdDataType.GROUP_IMAGE);
            } else {
                newNativeAdData.setAdDataType(EAdDataType.IMAGE);
            }

            // 交互类型 1 为下载类广告
            String title = ad.getInteractionType() == 1 ? ad.getAppName() : ad.getProductName();
            // For example, an ad with interaction type 1 takes its title from getAppName, while
            // one with type 2 uses getProductName.
            newNativeAdData.setTitle(title);
            // Uses the same interaction-type test as the title, so the download flag and the
            // app-name title always agree.
            newNativeAdData.setDownloadApp(ad.getInteractionType() == 1);
            String desc = ad.getAdDescription();
            newNativeAdData.setDesc(desc);
            newNativeAdData.setIcon(ad.getAppIconUrl());
            newNativeAdData.setSource(ad.getAdSource());
            newNativeAdData.setButtonText(ad.getActionDescription());
            // Collects URLs of valid, non-null images only. The list may be empty and is never
            // null.
            List<String> urlList = new ArrayList<>();
            List<KsImage> imgList = ad.getImageList();
            int w = 0;
            int h = 0;
            // Images missing from the SDK leave the width and height at 0.
            if (imgList != null && !imgList.isEmpty()) {
                for (KsImage img : imgList) {
                    if (img != null && img.isValid()) {
                        urlList.add(img.getImageUrl());
                        // The size comes from the first valid image with both sides non-zero. For
                        // images of 0x0, 640x360 and 320x180, the result is 640x360, because a 0
                        // side keeps the search going.
                        if (!(w != 0 && h != 0)) {
                            w = img.getWidth();
                            h = img.getHeight();
                        }
                    }
                }
            }
            // All valid image URLs are kept, even though one width and height describe them all.
            newNativeAdData.setImageUrlList(urlList);
            newNativeAdData.setImageWidth(w);
            newNativeAdData.setImageHeight(h);

            // Order follows the SDK list, minus the skipped nulls.
            newAds.add(newNativeAdData);
        }
        // A null listener means the converted ads are built and then dropped.
        if (loadListener != null) {
            loadListener.onAdLoaded(newAds);
        }
    }

    /**
     * Runs the base cleanup first, then drops the interstitial, after which any earlier
     * interstitial wrapper answers show with onAdDismiss.
     */
    @Override
    public void destroy() {
        super.destroy();

        interstitialAd = null;
    }

}
