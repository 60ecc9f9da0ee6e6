/*
 * Adapts the com.qq.e ad SDK to the app's common ad interfaces for splash, native, banner,
 * interstitial and rewarded video ads, and refuses draw ads. The load methods build an SDK object
 * (native ads reuse theirs), register an anonymous SDK listener, and turn its callbacks into
 * sendLog/sendFailLog events and calls on the app's load and interaction listeners. Interstitial
 * and rewarded loads report through base-class fields (load listeners, loading flags, ad data),
 * and each of these load listeners is nulled once it has been answered. Splash and rewarded ads
 * must load before they can be shown: showSplashAd acts only after onADLoaded, and rewarded ads
 * are shown through the RewardAdData built in onADLoad. destroy releases the SDK objects this
 * instance still holds.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.Utils;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.dialog.DownloadConfirmHelper;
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
import java.util.Map;

/**
 * One instance serves one placement id (mPosId) and keeps at most one live SDK object per ad
 * format in the fields below, so a new load of a format replaces the previous object of that
 * format.
 */
public class GDTAdUtil extends BaseAdUtil {
    private static final String TAG = "GDTAdUtil";

    /**
     * Set by showSplashAd and read by the splash SDK callbacks, so splash show, click, tick and
     * dismiss events only reach a listener after a show has been requested.
     */
    private ISplashAdInteractionListener splashInteractionListener;
    /**
     * Read by the shared native SDK listener when results arrive, so the listener from the most
     * recent realLoadNativeAd call receives them, even for a request started earlier.
     */
    private INativeAdLoadListener<NativeAdData> nativeLoadListener;

    private SplashAD splashAd;
    /**
     * True only between the SDK's onADLoaded and the next show attempt, failure or new load;
     * showSplashAd checks it before showing.
     */
    private boolean splashLoaded;
    private NativeUnifiedAD nativeAd;
    private UnifiedBannerView bannerView;
    private UnifiedInterstitialAD interstitialAd;
    private RewardVideoAD rewardVideoAd;


    // reward ad
    private static IRewardAdInteractionListener rewardInteractionListener;

    /**
     * Passes all settings to the base class, which supplies the mPosId, mContext and mAdCpmType
     * fields used throughout.
     */
    public GDTAdUtil(Context context, EAdCpmType cpmType, String appId, String posId, int adCount) {
        super(context, cpmType, appId, posId, adCount);
    }

    /**
     * Convenience form using the SDK-wide context, the NORMAL cpm type and an ad count of 0.
     */
    public GDTAdUtil(String appId, String posId) {
        this(DDAdSdk.Ins.getContext(), EAdCpmType.NORMAL, appId, posId, 0);
    }

    @Override
    public EAdSource getAdSource() {
        return EAdSource.TENCENT;
    }

    /**
     * Banner ads are not preloaded here; showBannerAd creates and loads the banner when it is
     * shown.
     */
    @Override
    public void preloadBannerAd(Activity context) {
    }

    /**
     * preloadCpm and isBidding are not read here; the eCPM is taken from the SDK object once the
     * ad arrives.
     */
    @Override
    protected void realLoadInterstitialAd(Activity activity, float preloadCpm, boolean isBidding) {
        // Any earlier interstitial is closed and destroyed first, because the field can hold only
        // one ad and the old object would otherwise be lost without being released.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        sendLog("请求");
        // A one-element array lets the anonymous listener know which ad it was created for,
        // because the ad is constructed with the listener and cannot be captured as a final local
        // before that. onADClosed compares it with the field so that it only tears down its own
        // ad.
        final UnifiedInterstitialAD[] ownAd = new UnifiedInterstitialAD[1];
        interstitialAd = new UnifiedInterstitialAD(activity, mPosId, new UnifiedInterstitialADListener() {
            // Stored per load by showInterstitialAd and used for show, click and dismiss
            // callbacks; it stays null until the ad is shown, so earlier events reach no listener.
            private InterstitialAdInteractionListener interactionListener;
            @Override
            public void onADReceive() {
                sendLog("请求成功");
                DDLog.d(TAG, "onADReceive id " + getAdId() + " hashCode: " + this.hashCode());
                // The base-class loading flag is cleared on every outcome (receive, no ad,
                // exception), so a new load can start after any of them.
                isInterstitialLoading = false;

                // The field can be emptied between the request and this callback, for example by
                // destroy or by a newer load closing it, so the waiting listener gets a failure
                // instead of an ad it cannot use.
                if (interstitialAd == null) {
                    if (mInterstitialAdLoadListener != null) {
                        mInterstitialAdLoadListener.onAdFailed("mInterstitialAd == null");
                        mInterstitialAdLoadListener = null;
                    }
                    return;
                }
                interstitialAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);

                // The ad data wraps the field's current ad; showing it does nothing once the field
                // is null, as after close or destroy.
                mInterstitialAdData = new InterstitialAdData(getAdSource(), mAdCpmType, getAdId(), interstitialAd) {
                    @Override
                    public void showInterstitialAd(Activity activity, InterstitialAdInteractionListener listener) {
                        DDLog.d(TAG, "showInterstitialAd id " + getAdPosId());
                        if (interstitialAd != null) {
                            interactionListener = listener;
                            interstitialAd.show(activity);
                        }
                    }
                };

                // eCPM comes from the exact value in bidding mode, or from the level string in
                // multi-step mode: if the level converts to 5 the stored eCPM is 50, and a level
                // that cannot be converted gives 0. In other modes the data's eCPM is not set
                // here.
                if (mInterstitialAdData.isBidding()) {
                    mInterstitialAdData.setECpm(interstitialAd.getECPM());
                } else if (mInterstitialAdData.isMultiStep()) {
                    mInterstitialAdData.setECpm(Utils.convertToInt(interstitialAd.getECPMLevel(), 0) * 10);
                }
                // The listener always receives the raw getECPM value, whatever the mode, and is
                // nulled so that it is answered only once per load.
                if (mInterstitialAdLoadListener != null) {
                    mInterstitialAdLoadListener.onAdLoaded(interstitialAd.getECPM(), false);
                    mInterstitialAdLoadListener = null;
                }
            }

            @Override
            public void onVideoCached() {
                sendLog("视频已缓存");
            }

            @Override
            public void onNoAD(AdError error) {
                sendLog("请求失败");
                // A null error still yields a readable message, with code 0 and an empty text.
                String s = "onNoAD: i = " + (error != null ? error.getErrorCode() : 0) + " s = " + (error != null ? error.getErrorMsg() : "");
                sendFailLog(s);
                isInterstitialLoading = false;
                if (mInterstitialAdLoadListener != null) {
                    mInterstitialAdLoadListener.onAdFailed(s);
                    mInterstitialAdLoadListener = null;
                }
            }

            // Open and click are passed to the interaction listener. Exposure, render and cache
            // events are only logged.
            @Override
            public void onADOpened() {
                sendLog("展示");
                sendShowLog();
                DDLog.d(TAG, "onADOpened id " + getAdId() + " hashCode: " + this.hashCode());
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }
            @Override
            public void onRenderSuccess() {
                sendLog("渲染成功");
            }

            @Override
            public void onRenderFail() {
                sendLog("渲染失败");
            }

            @Override
            public void onADExposure() {
                sendLog("曝光");
                DDLog.d(TAG, "onADExposure id " + getAdId() + " hashCode: " + this.hashCode());
            }

            @Override
            public void onADClicked() {
                sendLog("点击");
                DDAdSdk.Ins.showClickTip();
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }

            @Override
            public void onADLeftApplication() {
                sendLog("点击离开应用");
            }

            @Override
            public void onADClosed() {
                sendLog("关闭");
                // The ad is closed and destroyed after it is dismissed, so showInterstitialAd on
                // the same data does nothing from then on. A newer ad held in the field is kept.
                if (interstitialAd != null && interstitialAd == ownAd[0]) {
                    interstitialAd.close();
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                if (interactionListener != null) {
                    interactionListener.onAdDismiss();
                    interactionListener = null;
                }
            }


        });
        // The array is filled only after the constructor returns, before loadAD runs, so it is set
        // before any load callback can fire.
        ownAd[0] = interstitialAd;
        try {
            // The video option must be set before loadAD so the loaded ad autoplays muted. Any
            // exception from either call is reported to the load listener as a failure.
            VideoOption option = new VideoOption.Builder().setAutoPlayMuted(true).build();
            interstitialAd.setVideoOption(option);
            // 调用loadAD接口，进行拉取广告的操作
            interstitialAd.loadAD();
        } catch(Exception e) {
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
     * fetchAdOnly only loads the ad; showing is deferred to showSplashAd. The container, skip view
     * and size parameters are not read here, and fetchDelay goes to the SDK object unchanged.
     */
    @Override
    public void loadSplashAd(Activity activity, ViewGroup container, View skipContainer, AdSize adSize, int fetchDelay, ISplashAdLoadListener adLoadListener) {
        try {
            // Resetting the flag first means a show request made before this load's onADLoaded is
            // ignored.
            this.splashLoaded = false;
            sendLog("请求");
            SplashADListener listener = new SplashADListener() {
                @Override
                public void onADPresent() {
                    DDLog.d(TAG, "onADPresent: ");
                    sendLog("展示");
                    sendShowLog();
                    if (splashInteractionListener != null) {
                        splashInteractionListener.onAdPresent(EAdSource.TENCENT, false);
                    }
                }

                @Override
                public void onADClicked() {
                    DDLog.d(TAG, "onADClicked: ");
                    sendLog("点击");
                    DDAdSdk.Ins.showClickTip();
                    if (splashInteractionListener != null) {
                        splashInteractionListener.onAdClick();
                    }
                }

                @Override
                public void onADTick(long l) {
                    DDLog.d(TAG, "onADTick: ");
                    if (splashInteractionListener != null) {
                        splashInteractionListener.onADTick(l);
                    }
                }

                @Override
                public void onADDismissed() {
                    DDLog.d(TAG, "onADDismissed: ");
                    sendLog("关闭");
                    if (splashInteractionListener != null) {
                        splashInteractionListener.onAdDismissed();
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    // Clearing the ad and the flag on no-ad makes a later showSplashAd a no-op, so
                    // nothing is shown from a failed load.
                    splashAd = null;
                    splashLoaded = false;
                    String s = "onNoAD: i = " + (adError != null ? adError.getErrorCode() : 0) + " s = " + (adError != null ? adError.getErrorMsg() : "");
                    sendLog("请求失败-无广告");
                    sendFailLog(s);
                    if (adLoadListener != null) {
                        adLoadListener.onAdFailed("no ad");
                    }
                }

                @Override
                public void onADLoaded(long l) {
                    // This flag gates showSplashAd. The load listener is told false, the same
                    // value the other formats pass in their onAdLoaded calls here.
                    splashLoaded = true;
                    DDLog.d(TAG, "onADLoaded: ");
                    sendLog("请求成功");
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(false);
                    }
                }

                @Override
                public void onADExposure() {
                    DDLog.d(TAG, "onADExposure");
                    sendLog("曝光");
                }
            };
            splashAd = new SplashAD(activity, mPosId, listener, fetchDelay);
            // Load outcomes come back through onADLoaded or onNoAD. Exceptions thrown during setup
            // go to the catch below, which reports a failure to the same listener.
            splashAd.fetchAdOnly();
        } catch (Exception e) {
            splashAd = null;
            splashLoaded = false;
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());
            if (adLoadListener != null) {
                adLoadListener.onAdFailed("load gdt splash ad failed");
            }
        }
    }

    /**
     * Expects a non-null list, since its size is read first; null entries are skipped. Each SDK
     * item is wrapped in a NativeAdData carrying its type, texts, image and eCPM. The whole
     * converted list, which may be empty if every entry was null, goes to the current native load
     * listener in one call.
     */
    private void convertNativeAds(List<NativeUnifiedADData> data) {
        List<NativeAdData> resData = new ArrayList<>(data.size());
        for (NativeUnifiedADData unifiedADData : data) {
            if (unifiedADData == null) {
                continue;
            }
            final NativeUnifiedADData gdtAd = unifiedADData;
            // The download confirm listener is attached to each item before it is handed out, so
            // downloads triggered by any item go through the shared confirmation helper.
            unifiedADData.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
            NativeAdData nativeAdData = new NativeAdData(EAdSource.TENCENT, mAdCpmType, mPosId, unifiedADData) {
                @Override
                public void registerViewForInteraction(Activity activity,  @NonNull ViewGroup nativeAdContainer,
                                                       @NonNull View clickView, AdInteractionListener adInteractionListener) {
                    // The SDK can only bind into its own container type. For any other ViewGroup
                    // nothing is bound, no event listener is set and no show or click is ever
                    // reported.
                    if(nativeAdContainer instanceof NativeAdContainer) {
                        sendLog("展示机会");
                        List<View> needBindClickView = new ArrayList<>(1);
                        needBindClickView.add(clickView);
                        // Only the given click view is registered as clickable. Exposure and click
                        // events then arrive through the event listener set next and are passed to
                        // the caller's interaction listener.
                        gdtAd.bindAdToView(activity, (NativeAdContainer)nativeAdContainer, null, needBindClickView);
                        gdtAd.setNativeAdEventListener(new NativeADEventListener() {
                            @Override
                            public void onADExposed() {
                                sendLog("展示");

                                sendShowLog();
                                if (adInteractionListener != null) {
                                    adInteractionListener.onAdShow();
                                }
                            }

                            @Override
                            public void onADClicked() {
                                sendLog("点击");
                                DDAdSdk.Ins.showClickTip();
                                if (adInteractionListener != null) {
                                    adInteractionListener.onAdClicked(null);
                                }
                            }

                            @Override
                            public void onADError(AdError adError) {
                                DDLog.d(TAG, "onADError error code :" + adError.getErrorCode() +
                                        "  error msg: " + adError.getErrorMsg());
                            }

                            @Override
                            public void onADStatusChanged() {
                                DDLog.d(TAG, "onADStatusChanged: ");
                            }
                        });
                        // Runs after binding, so it sees the container in the state the SDK left
                        // it in.
                        removeGdtNativeAdLogo(nativeAdContainer);
                    }
                }

                @Override
                public void setVideoAdListener(IVideoAdListener videoAdListener) {
                }
            };
            // Pattern 2 is tagged VIDEO and patterns 1, 3 and 4 GROUP_IMAGE; any other value
            // leaves the data type as NativeAdData sets it.
            int pattern = unifiedADData.getAdPatternType();
            if (pattern == 2) {
                nativeAdData.setAdDataType(EAdDataType.VIDEO);
            } else if (pattern == 1 || pattern == 3 || pattern == 4) {
                nativeAdData.setAdDataType(EAdDataType.GROUP_IMAGE);
            }
            // The image list holds at most one URL and is empty when the item has none, so callers
            // always get a non-null list.
            List<String> imgList = new ArrayList<>();
            if (unifiedADData.getImgUrl() != null) {
                imgList.add(unifiedADData.getImgUrl());
            }
            nativeAdData.setImageUrlList(imgList);
            nativeAdData.setTitle(unifiedADData.getTitle());
            nativeAdData.setDesc(unifiedADData.getDesc());
            nativeAdData.setIcon(unifiedADData.getIconUrl());

            // Same eCPM rule as interstitials: the exact value when bidding, or the converted
            // level times 10 in multi-step mode (a level of 3 gives 30).
            if (nativeAdData.isBidding()) {
                nativeAdData.setECpm(unifiedADData.getECPM());
            } else if(nativeAdData.isMultiStep()) {
                nativeAdData.setECpm(Utils.convertToInt(unifiedADData.getECPMLevel(), 0) * 10);
            }
            resData.add(nativeAdData);
        }
        // If no listener is registered the converted ads are dropped.
        if (nativeLoadListener != null) {
            nativeLoadListener.onAdLoaded(resData);
        }
    }

    /**
     * The adCount parameter, not the constructor's count, decides how many ads are requested.
     */
    @Override
    public void realLoadNativeAd(int adCount, INativeAdLoadListener<NativeAdData> nativeAdLoadListener) {
        sendLog("请求");
        // The listener must be stored before loading, because the SDK listener reads this field,
        // not the parameter.
        nativeLoadListener = nativeAdLoadListener;
        // The SDK object and its listener are built once and reused for later requests. Only the
        // stored load listener changes between calls.
        if (nativeAd == null) {
            NativeADUnifiedListener listener = new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    // The loading flag and the base-class result are updated before the list is
                    // checked, so an empty result counts as a success for loadNativeAdResult but
                    // as a failure for the load listener.
                    isLoading = false;
                    loadNativeAdResult(true);
                    if (list == null || list.isEmpty()) {
                        sendLog("请求失败-返回广告个数0");
                        sendFailLog("返回广告个数0");
                        if (nativeLoadListener != null) {
                            nativeLoadListener.onAdFailed("返回为空");
                        }
                        return;
                    }
                    sendLog("请求成功");
                    DDLog.d(TAG, "onADLoaded ad size == " + list.size());
                    convertNativeAds(list);
                }

                @Override
                public void onNoAD(AdError adError) {
                    isLoading = false;
                    loadNativeAdResult(false);
                    String s = "onNoAD: i = " + (adError != null ? adError.getErrorCode() : 0) + " s = " + (adError != null ? adError.getErrorMsg() : "");
                    sendLog("请求失败-无广告");
                    sendFailLog(s);
                    if (nativeLoadListener != null) {
                        nativeLoadListener.onAdFailed(s);
                    }
                }
            };
            nativeAd = new NativeUnifiedAD(mContext, mPosId, listener);
        }
        try {
            // A synchronous exception is reported as a failure and clears the loading flag;
            // otherwise the result arrives in onADLoaded or onNoAD.
            nativeAd.loadData(adCount);
        } catch(Exception e) {
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());
            if (nativeLoadListener != null) {
                nativeLoadListener.onAdFailed("请求异常");
            }
            isLoading = false;
        }
    }

    /**
     * Each load allows one show attempt: the finally block clears the ad and the flag whether the
     * ad was shown, was not loaded yet or threw, so a further show needs a new loadSplashAd.
     */
    @Override
    public void showSplashAd(ViewGroup container, ISplashAdInteractionListener splashAdInteractionListener) {
        try {
            // Without a finished load nothing happens and no callback is made, so the caller's
            // listener is not stored either.
            if (splashAd != null && splashLoaded) {
                sendLog("展示机会");
                this.splashInteractionListener = splashAdInteractionListener;
                splashAd.showAd(container);
                // The download confirm listener is attached right after showAd, on the same ad
                // object.
                splashAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendLog("展示失败-异常");
            sendFailLog("展示失败-异常 e: " + e.getMessage());
        } finally {
            // The SDK object is dropped here. Later splash callbacks still reach the listener
            // stored above through the anonymous SDK listener.
            splashAd = null;
            splashLoaded = false;
        }

    }

    /**
     * Each call replaces the previous banner: the old view is destroyed, and a new one is created,
     * attached and loaded in one step, with no separate preload.
     */
    @Override
    public void showBannerAd(Activity activity, ViewGroup adContainer, IBannerAdListener bannerAdListener) {
        // Destroying before reassigning makes sure the old banner's SDK resources are released and
        // not just dropped.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        bannerView = new UnifiedBannerView(activity, mPosId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                sendLog("加载成功");
            }

            @Override
            public void onADExposure() {
                sendLog("曝光");
                sendShowLog();
                if (bannerAdListener != null) {
                    bannerAdListener.onAdPresent();
                }
            }

            @Override
            public void onADClicked() {
                sendLog("点击");
                DDAdSdk.Ins.showClickTip();
                if (bannerAdListener != null) {
                    bannerAdListener.onAdClick();
                }
            }

            @Override
            public void onADLeftApplication() {
                sendLog("点击离开APP");
            }

            @Override
            public void onADClosed() {
                sendLog("关闭");
                if (bannerAdListener != null) {
                    bannerAdListener.onAdDismissed();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                String s = "onNoAD: i = " + (error != null ? error.getErrorCode() : 0) + " s = " + (error != null ? error.getErrorMsg() : "");
                sendLog("请求失败");
                sendFailLog(s);
                if (bannerAdListener != null) {
                    bannerAdListener.onAdFailed(s);
                }
            }
        });
        // The container's previous children are removed so only this banner is shown. With a null
        // container the banner still loads but is attached nowhere.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(bannerView);
        }
        sendLog("请求");
        try {
            // The confirm listener is set before loadAD. Load failures come back through onNoAD,
            // or through the catch block if loadAD throws.
            bannerView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
            bannerView.loadAD();
        } catch(Exception e) {
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());
            if (bannerAdListener != null) {
                bannerAdListener.onAdFailed("请求失败-异常");
            }
        }
    }

    /**
     * 销毁所有广告
     */
    @Override
    public void destroy() {
        // The base class is torn down first. Splash, native and rewarded objects are only
        // dereferenced, while the banner and interstitial get explicit SDK close or destroy calls.
        super.destroy();
        splashAd = null;
        splashInteractionListener = null;
        nativeLoadListener = null;
        nativeAd = null;

        rewardVideoAd = null;

        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Draw ads are not offered by this source: the listener gets an immediate failure and no
     * request is made.
     */
    @Override
    public void loadDrawAd(int adCount, INativeAdLoadListener<DrawAdData> drawAdLoadListener) {
        if (drawAdLoadListener != null) {
            drawAdLoadListener.onAdFailed("不支持该广告");
        }
    }

    /**
     * The result is reported through the base-class mRewardAdLoadListener and mRewardAdData. The
     * static rewardInteractionListener is shared by every instance of this class, so only one
     * rewarded ad's events can be delivered at a time.
     */
    @Override
    public void realLoadRewardAd(Activity activity) {
        sendLog("请求");
        RewardVideoADListener listener = new RewardVideoADListener() {

            @Override
            public void onADShow() {
                sendLog("展示");
                sendShowLog();
            }

            @Override
            public void onADExpose() {
                sendLog("曝光");
                DDLog.d(TAG, "onExpose: ");
                DDLog.d(TAG, "id " + getAdId() + " hashCode: " + this.hashCode());
                // Exposure, not onADShow, is what tells the interaction listener the ad is shown.
                if (rewardInteractionListener != null) {
                    rewardInteractionListener.onAdShow();
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                sendLog("奖励验证回调");
                DDLog.d(TAG, "onReward: ");
                if (rewardInteractionListener != null) {
                    rewardInteractionListener.onRewardVerify();
                }
            }

            @Override
            public void onADClick() {
                sendLog("点击");
                DDAdSdk.Ins.showClickTip();
                if (rewardInteractionListener != null) {
                    rewardInteractionListener.onAdClick();
                }
            }

            @Override
            public void onVideoComplete() {
                sendLog("视频播放完成");
                DDLog.d(TAG, "onVideoComplete: ");
                if (rewardInteractionListener != null) {
                    rewardInteractionListener.onVideoComplete();
                }
            }

            @Override
            public void onADClose() {
                sendLog("广告关闭");
                DDLog.d(TAG, "onADClose: ");
                // The listener is cleared after close, so events after it reach no listener until
                // the next showRewardAd.
                if (rewardInteractionListener != null) {
                    rewardInteractionListener.onAdClose();
                    rewardInteractionListener = null;
                }
            }

            @Override
            public void onADLoad() {
                sendLog("请求成功");
                DDLog.d(TAG, "onADLoad: ");

                // The flag is cleared on load, error and exception alike, so a new request can
                // follow any outcome.
                isRewardLoading = false;

                // The field is null when an error or a show came first, so a load callback without
                // an ad object is turned into a failure.
                if (rewardVideoAd == null) {
                    if (mRewardAdLoadListener != null) {
                        mRewardAdLoadListener.onAdFailed("mRewardVideoAD == null");
                        mRewardAdLoadListener = null;
                    }
                    return;
                }

                rewardVideoAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);

                // The data shows whatever ad the field holds when showRewardAd is called.
                mRewardAdData = new RewardAdData(getAdSource(), mAdCpmType, getAdId(), rewardVideoAd) {
                    @Override
                    public void showRewardAd(Activity activity, IRewardAdInteractionListener interactionListener) {
                        DDLog.d(TAG, "showRewardAd: ");
                        if (rewardVideoAd != null) {
                            // The interaction listener is stored before showAD, so the exposure
                            // and reward callbacks the SDK fires during the show can find it.
                            rewardInteractionListener = interactionListener;
                            rewardVideoAd.showAD(activity);
                            // Clearing the field after showAD makes the ad show only once: a
                            // second showRewardAd on the same data does nothing.
                            rewardVideoAd = null;
                        }
                    }

                    // Lets the caller stop receiving events without waiting for onADClose.
                    @Override
                    public void removeListener() {
                        rewardInteractionListener = null;
                    }
                };

                // Same eCPM rule as the other formats: the exact value when bidding, or the
                // converted level times 10 in multi-step mode (a level of 8 gives 80).
                if (mRewardAdData.isBidding()) {
                    mRewardAdData.setECpm(rewardVideoAd.getECPM());
                } else if (mRewardAdData.isMultiStep()) {
                    mRewardAdData.setECpm(Utils.convertToInt(rewardVideoAd.getECPMLevel(), 0) * 10);
                }
                // As with interstitials, the load listener gets the raw getECPM value in every
                // mode and is nulled after this single answer.
                if (mRewardAdLoadListener != null) {
                    mRewardAdLoadListener.onAdLoaded(rewardVideoAd.getECPM(), false);
                    mRewardAdLoadListener = null;
                }
            }

            @Override
            public void onVideoCached() {
                sendLog("视频已缓存");
                DDLog.d(TAG, "onVideoCached: ");
            }

            @Override
            public void onError(AdError error) {
                // Unlike the other formats' messages, a null error leaves the code empty rather
                // than 0.
                String s = "onError: i = " + (error != null ? error.getErrorCode() : "") + " s = " + (error != null ? error.getErrorMsg() : "");
                sendLog("请求错误");
                sendFailLog(s);
                isRewardLoading = false;
                // Dropping the ad on error means a late onADLoad reports a failure instead of
                // building data around it.
                rewardVideoAd = null;
                if (mRewardAdLoadListener != null) {
                    mRewardAdLoadListener.onAdFailed(s);
                    mRewardAdLoadListener = null;
                }
            }
        };
        try {
            // The SDK object is created with the base-class context, not the activity argument,
            // and is held in the field until it is shown, fails or is destroyed.
            rewardVideoAd = new RewardVideoAD(mContext, mPosId, listener);
            rewardVideoAd.loadAD();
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
}
