/*
 * Adapts the TTAdSdk ad SDK to the project's BaseAdUtil contract. It builds AdSlot requests, loads
 * draw, feed, splash, banner, interstitial and reward-video ads, and wraps each SDK object in the
 * project's DrawAdData, NativeAdData, InterstitialAdData or RewardAdData types. Each load method
 * reuses a cached AdSlot and TTAdNative where it keeps one, logs "请求", and on the SDK callback
 * clears the matching loading flag, writes sendLog/sendFailLog entries and notifies the caller.
 * Interstitial and reward results go into the inherited mInterstitialAdData or mRewardAdData,
 * whose show methods consume the pending SDK ad held in a field of this class. Splash ads are
 * shown by showSplashAd only after loadSplashAd has stored one. For bidding ads, the eCPM is read
 * from the "price" entry of the SDK's media extra info.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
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
import java.util.Map;

/**
 * 头条广告
 */
public class TTAdUtil extends BaseAdUtil {
    /**
     * Tag passed to every DDLog call in this class.
     */
    private static final String logTag = "TTAdUtil";
    /**
     * Set to true only by onSplashAdLoad with a non-null ad. It is reset to false when a new
     * splash load starts, when that load fails, times out or throws, and after showSplashAd has
     * attached the view.
     */
    private boolean splashAdReady;

    // 开屏广告
    private TTSplashAd splashAd;

    // feed流广告
    private AdSlot feedAdSlot = null;
    /**
     * Created lazily from mContext on the first realLoadNativeAd and reused for later feed
     * requests until destroy clears it.
     */
    private TTAdNative feedAdNative = null;

    // banner 广告
    private AdSlot bannerAdSlot = null;

    // draw 广告
    private AdSlot drawAdSlot = null;
    /**
     * Created lazily from mContext on the first loadDrawAd and reused for later draw requests
     * until destroy clears it.
     */
    private TTAdNative drawAdNative = null;

    // 激励视频广告
    private AdSlot rewardAdSlot = null;
    /**
     * Created lazily from mContext on the first realLoadRewardAd and reused afterwards.
     */
    private TTAdNative rewardAdNative = null;
    /**
     * Reward ad waiting to be shown. It is set by handleRewardVideoAd and nulled as soon as
     * showRewardAd hands it to the SDK. The RewardAdData wrapper reads this field rather than a
     * copy, so a newer load also changes what an older wrapper would show.
     */
    private TTRewardVideoAd rewardVideoAd;

    // 插屏广告
    private AdSlot interstitialAdSlot;
    /**
     * Express interstitial waiting to be shown. It is nulled when it renders and is shown, when
     * rendering fails, or when it is dismissed.
     */
    private TTNativeExpressAd interactionExpressAd;
    /**
     * Full-screen video interstitial waiting to be shown. It is nulled right after
     * showFullScreenVideoAd is called, and again on close if it is still set.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Only the base fields are set here. Every slot, loader and pending ad in this class starts
     * null and is built by the load methods on first use.
     */
    public TTAdUtil(Context context, EAdCpmType cpmType, String adId, String posId, int maxFailedCount) {
        super(context, cpmType, adId, posId, maxFailedCount);
    }

    // 头条 SDK 初始化成功后由 DDAdSdk 置位
    public static boolean isSdkInit = false;

    /**
     * Shorthand constructor: it takes the context from the DDAdSdk singleton, uses the NORMAL cpm
     * type and a max failed count of 0, and passes appId through as the base adId.
     */
    public TTAdUtil(String appId, String posId) {
        this(DDAdSdk.Ins.getContext(), EAdCpmType.NORMAL, appId, posId, 0);
    }

    /**
     * 创建广告对象列表
     * @param ads 广告列表
     * @param listener 广告回调
     */
    private void handleDrawAds(final List<TTNativeExpressAd> ads, final INativeAdLoadListener<DrawAdData> listener) {
        // 创建广告列表
        List<DrawAdData> drawAds = new ArrayList<>(ads.size());

        // 转换头条广告为标准格式
        for (final TTNativeExpressAd ad : ads) {
            // Null entries in the SDK list are skipped, so the resulting list can be shorter than
            // ads, and even empty.
            if (ad == null) {
                continue;
            }
            // Each express draw ad is rendered as soon as it is reached in the loop. The render
            // callbacks below only log, so the wrapper is handed to the caller whether or not
            // rendering succeeds.
            ad.render();
            // By default the video may be interrupted; the wrapper's setCanInterruptVideoPlay lets
            // the caller change this later.
            ad.setCanInterruptVideoPlay(true);
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    DDLog.d(logTag, "onAdClicked");
                    // Draw clicks are logged and the click tip is shown, but no caller listener is
                    // notified, because this method has none to forward to.
                    sendLog("点击");
                    DDAdSdk.Ins.showClickTip();
                }

                @Override
                public void onAdShow(View view, int type) {
                    DDLog.d(logTag, "onAdShow");
                    sendLog("展示");
                    // A show is recorded twice: as a generic "展示" log entry and through
                    // sendShowLog.
                    sendShowLog();
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    DDLog.d(logTag, "onRenderFail");
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    DDLog.d(logTag, "onRenderSuccess");
                }
            });

            // 封装广告对象
            DrawAdData adData = new DrawAdData(getAdSource(), mAdCpmType, mPosId) {
                // Returns the SDK's express view for the caller to place on screen; the wrapper
                // adds no layout of its own.
                @Override
                public View getAdVideoView() {
                    return ad.getExpressAdView();
                }

                @Override
                public void setCanInterruptVideoPlay(boolean canInterrupt) {
                    ad.setCanInterruptVideoPlay(canInterrupt);
                }
            };

            // 添加到广告列表
            drawAds.add(adData);
        }

        // 回调监听者
        if (listener != null) {
            // The list may be smaller than the SDK list, or empty, if null entries were skipped.
            // loadDrawAd has already rejected a null or empty SDK list before this point.
            listener.onAdLoaded(drawAds);
        }
    }

    /**
     * 处理全屏视频广告
     * @param fullScreenVideoAd 广告对象
     */
    private void handleFullScreenVideoAd(final TTFullScreenVideoAd fullScreenVideoAd) {
        // Stored on the instance so that the wrapper's showInterstitialAd reads and clears a
        // shared field. Later loads overwrite it.
        this.fullScreenVideoAd = fullScreenVideoAd;

        // 封装广告对象
        mInterstitialAdData = new InterstitialAdData(getAdSource(), mAdCpmType, getAdId(), fullScreenVideoAd) {
            // 保存广告交互回调
            private InterstitialAdInteractionListener interactionListener;

            @Override
            public boolean isAdAvailable() {
                // Availability is measured in elapsed realtime since getRequestTime(). For
                // example, an ad requested at 1,000,000 ms stays available until just before
                // 4,600,000 ms.
                return SystemClock.elapsedRealtime() - getRequestTime() < 3600000; // 1 小时
            }

            @Override
            public void showInterstitialAd(Activity activity, InterstitialAdInteractionListener listener) {
                // There is no pending ad, either because it was already shown or because it
                // closed. The caller immediately gets onAdDismiss so its flow can continue without
                // an ad.
                if (TTAdUtil.this.fullScreenVideoAd == null) {
                    if (listener != null) {
                        listener.onAdDismiss();
                    }
                    return;
                }

                // 存储回调
                interactionListener = listener;

                // 设置视频广告监听器
                TTAdUtil.this.fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        TTAdUtil.this.sendLog("展示");
                        TTAdUtil.this.sendShowLog();

                        // interactionListener is a field of this wrapper, so calling
                        // showInterstitialAd again replaces the listener that older callbacks will
                        // reach.
                        if (interactionListener != null) {
                            interactionListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // A video bar click counts as the interstitial click. It is logged, shows
                        // the click tip and is forwarded as onAdClick.
                        TTAdUtil.this.sendLog("点击");
                        DDAdSdk.Ins.showClickTip();

                        if (interactionListener != null) {
                            interactionListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        TTAdUtil.this.sendLog("广告关闭");

                        // Clears the pending ad in case it is still set when the ad closes.
                        if (TTAdUtil.this.fullScreenVideoAd != null) {
                            TTAdUtil.this.fullScreenVideoAd = null;
                        }

                        // 回调监听事件, 避免重复回调
                        if (interactionListener != null) {
                            interactionListener.onAdDismiss();
                            interactionListener = null;
                        }
                    }

                    // Video completion and skip events carry no meaning for interstitials, so they
                    // are ignored.
                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });

                // Shown with the HOME_OPEN_BONUS scene constant and no custom scene string.
                TTAdUtil.this.fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.HOME_OPEN_BONUS, null);
                // Nulled right after the show request, so the held ad is used only once. Its
                // callbacks still reach the interactionListener stored above.
                TTAdUtil.this.fullScreenVideoAd = null;
            }
        };

        // Only bidding wrappers get a price, parsed by extractPrice from the ad's media extra
        // info. Non-bidding wrappers skip this step.
        if (mInterstitialAdData.isBidding()) {
            // 返回价格带的广告对象
            mInterstitialAdData.setECpm(extractPrice(fullScreenVideoAd.getMediaExtraInfo()));
        }
    }

    /**
     * 处理插屏广告
     * @param interactionExpressAd 广告对象
     */
    private void handleInteractionExpressAd(final TTNativeExpressAd interactionExpressAd) {
        // Shared with the wrapper below. Its showInterstitialAd renders and shows whatever ad this
        // field holds at call time.
        this.interactionExpressAd = interactionExpressAd;

        mInterstitialAdData = new InterstitialAdData(getAdSource(), mAdCpmType, getAdId(), interactionExpressAd) {
            // 保存广告交互回调
            private InterstitialAdInteractionListener interactionListener;

            @Override
            public boolean isAdAvailable() {
                // Uses the same one-hour window as the full-screen variant, counted from
                // getRequestTime() in elapsed realtime.
                return SystemClock.elapsedRealtime() - getRequestTime() < 3600000; // 1 小时
            }

            @Override
            public void showInterstitialAd(Activity activity, InterstitialAdInteractionListener listener) {
                // There is no pending express ad. The caller immediately gets onAdDismiss rather
                // than waiting for events that will never come.
                if (TTAdUtil.this.interactionExpressAd == null) {
                    if (listener != null) {
                        listener.onAdDismiss();
                    }
                    return;
                }

                // 存储交互回调
                interactionListener = listener;

                // Showing an express interstitial takes two steps: this listener is attached, then
                // render() is called below. The ad window only opens from onRenderSuccess.
                TTAdUtil.this.interactionExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        TTAdUtil.this.sendLog("广告关闭");

                        // Clears the pending ad if rendering has not already done so.
                        if (TTAdUtil.this.interactionExpressAd != null) {
                            TTAdUtil.this.interactionExpressAd = null;
                        }

                        if (interactionListener != null) {
                            interactionListener.onAdDismiss();
                            interactionListener = null;
                        }
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        TTAdUtil.this.sendLog("点击");
                        DDAdSdk.Ins.showClickTip();

                        if (interactionListener != null) {
                            interactionListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        TTAdUtil.this.sendLog("展示");
                        TTAdUtil.this.sendShowLog();

                        if (interactionListener != null) {
                            interactionListener.onAdShow();
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // Render failure is reported with its code and message, and then handled
                        // like a dismissal, so the caller is not left waiting for a close.
                        String errMsg = "onError: i = " + code + " s = " + msg;
                        TTAdUtil.this.sendLog("渲染失败");
                        TTAdUtil.this.sendFailLog(errMsg);
                        if (TTAdUtil.this.interactionExpressAd != null) {
                            TTAdUtil.this.interactionExpressAd = null;
                        }

                        if (interactionListener != null) {
                            interactionListener.onAdDismiss();
                            interactionListener = null;
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        TTAdUtil.this.sendLog("渲染成功");
                        if (TTAdUtil.this.interactionExpressAd != null) {
                            // The ad is displayed only after a successful render, using the
                            // activity passed to showInterstitialAd. Nulling the field afterwards
                            // makes a repeated render callback do nothing.
                            TTAdUtil.this.interactionExpressAd.showInteractionExpressAd(activity);
                            TTAdUtil.this.interactionExpressAd = null;
                        }
                    }
                });

                // render() is wrapped because it may throw synchronously. In that case, failure is
                // logged and the caller's listener gets onAdDismiss once.
                try {
                    TTAdUtil.this.interactionExpressAd.render();
                } catch (Exception e) {
                    e.printStackTrace();
                    TTAdUtil.this.sendLog("展示失败-异常");
                    TTAdUtil.this.sendFailLog("展示失败-异常 e: " + e.getMessage());
                    if (interactionListener != null) {
                        interactionListener.onAdDismiss();
                        interactionListener = null;
                    }
                }
            }
        };

        // As with full-screen ads, the price is taken from the express ad's media extra info only
        // when the wrapper is bidding.
        if (mInterstitialAdData.isBidding()) {
            // 返回价格带的广告对象
            mInterstitialAdData.setECpm(extractPrice(interactionExpressAd.getMediaExtraInfo()));
        }
    }

    /**
     * 处理信息流广告
     * @param ads 广告列表
     * @param listener 广告回调
     */
    private void handleFeedAds(List<TTFeedAd> ads, INativeAdLoadListener<NativeAdData> listener) {
        // 创建广告列表
        List<NativeAdData> feedAds = new ArrayList<>(ads.size());

        // 转换头条广告为标准格式
        for (final TTFeedAd ad : ads) {
            // Null feed entries are skipped, so the result can hold fewer items than adList.
            if (ad == null) {
                continue;
            }

            // 封装广告对象
            final NativeAdData adData = new NativeAdData(getAdSource(), mAdCpmType, mPosId) {
                @Override
                public View getAdVideoView() {
                    // Returns the SDK's own ad view, which is used for video-mode feeds.
                    return ad.getAdView();
                }

                @Override
                public void onDestroy() {
                    // Releases the SDK ad. Callers should stop using this wrapper after onDestroy.
                    ad.destroy();
                }

                @Override
                public void registerViewForInteraction(Activity activity, @NonNull ViewGroup viewGroup,
                                                       @NonNull View realView, AdInteractionListener listener) {
                    // "展示机会" is logged each time views are registered. This can happen before, or
                    // without, the SDK reporting an actual show.
                    TTAdUtil.this.sendLog("展示机会");
                    // The SDK tracks clicks and impressions on viewGroup and realView. Each event
                    // is logged here and then forwarded to the caller's listener, if one was
                    // given.
                    ad.registerViewForInteraction(viewGroup, realView, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                            DDLog.d(logTag, "onAdClicked: ");
                            TTAdUtil.this.sendLog("点击");
                            DDAdSdk.Ins.showClickTip();

                            if (listener != null) {
                                listener.onAdClicked(view);
                            }
                        }

                        // Creative clicks are logged and tipped like ordinary clicks, but
                        // forwarded to the listener's separate onAdCreativeClick.
                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                            DDLog.d(logTag, "onAdCreativeClick: ");
                            TTAdUtil.this.sendLog("点击");
                            DDAdSdk.Ins.showClickTip();

                            if (listener != null) {
                                listener.onAdCreativeClick(view);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ttNativeAd) {
                            DDLog.d(logTag, "onAdShow: ");
                            TTAdUtil.this.sendLog("展示");
                            TTAdUtil.this.sendShowLog();

                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }
                    });

                    // 移除广点通官方的广告 Logo 的样式设置
                    TTAdUtil.this.removeGdtNativeAdLogo(viewGroup);
                }

                // Bridges the SDK video callbacks to IVideoAdListener, dropping the TTFeedAd
                // arguments. A null videoAdListener turns every callback into a no-op.
                @Override
                public void setVideoAdListener(final IVideoAdListener videoAdListener) {
                    ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ttFeedAd) {
                            if (videoAdListener != null) {
                                videoAdListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoAdListener != null) {
                                // Only extraCode is passed on. For example, errorCode 3 with
                                // extraCode 5 reaches the caller as "reason: 5".
                                videoAdListener.onVideoError("reason: " + extraCode);
                            }
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            if (videoAdListener != null) {
                                videoAdListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            if (videoAdListener != null) {
                                videoAdListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoAdListener != null) {
                                videoAdListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoAdListener != null) {
                                videoAdListener.onProgressUpdate(current, duration);
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            if (videoAdListener != null) {
                                videoAdListener.onVideoAdComplete();
                            }
                        }
                    });
                }
            };

            // The data type is chosen from the SDK image mode. Video mode maps to VIDEO and
            // group-image mode maps to GROUP_IMAGE; every other mode falls through to IMAGE.
            if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO) {
                // 视频模式
                adData.setAdDataType(EAdDataType.VIDEO);
            } else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_GROUP_IMG) {
                // 组图模式
                adData.setAdDataType(EAdDataType.GROUP_IMAGE);
            } else {
                adData.setAdDataType(EAdDataType.IMAGE);
            }

            adData.setTitle(ad.getTitle());
            // True only when the SDK interaction type equals INTERACTION_TYPE_DOWNLOAD.
            adData.setDownloadApp(ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
            adData.setDesc(ad.getDescription());
            // The icon is optional; when the SDK gives none, the wrapper's icon is left unset.
            if(ad.getIcon() != null) {
                adData.setIcon(ad.getIcon().getImageUrl());
            }
            adData.setSource(ad.getSource());
            adData.setButtonText(ad.getButtonText());

            // 图片 url 列表
            List<String> imgList = new ArrayList<>();
            // The size comes from the first valid image with non-zero width and height. For
            // example, images of 0x0 and then 690x388 give 690x388. With no valid image, both
            // values stay 0.
            int imgWidth = 0, imgHeight = 0;
            if (ad.getImageList() != null) {
                for (TTImage img : ad.getImageList()) {
                    // Images that are null, not valid, or without a URL are left out of both the
                    // URL list and the size choice.
                    if (img == null || !img.isValid() || img.getImageUrl() == null) {
                        continue;
                    }

                    imgList.add(img.getImageUrl());

                    // Once both dimensions are non-zero, later images no longer change them.
                    if (imgWidth == 0 || imgHeight == 0) {
                        imgWidth = img.getWidth();
                        imgHeight = img.getHeight();
                    }
                }
            }
            adData.setImageUrlList(imgList);
            adData.setImageWidth(imgWidth);
            adData.setImageHeight(imgHeight);

            // Bidding feed ads carry the price from their own media extra info. Each ad in the
            // list is priced separately.
            if (adData.isBidding()) {
                // 返回价格带的广告对象
                adData.setECpm(extractPrice(ad.getMediaExtraInfo()));
            }

            // 添加到广告列表
            feedAds.add(adData);
        }

        // 回调监听者
        if (listener != null) {
            // The list may be empty if every SDK entry was null.
            listener.onAdLoaded(feedAds);
        }
    }

    /**
     * 处理激励视频广告的广告对象
     * @param ad 广告对象
     */
    private void handleRewardVideoAd(final TTRewardVideoAd ad) {
        // Published to the shared field so that showRewardAd can consume it. It replaces any
        // reward ad that was never shown.
        rewardVideoAd = ad;

        // 封装广告对象
        mRewardAdData = new RewardAdData(getAdSource(), mAdCpmType, getAdId(), ad) {
            // 保存广告回调
            private IRewardAdInteractionListener interactionListener;

            // Detaches the caller only. The SDK listener stays registered, and its later callbacks
            // find a null interactionListener and do nothing.
            @Override
            public void removeListener() {
                interactionListener = null;
            }

            @Override
            public void showRewardAd(Activity activity, IRewardAdInteractionListener listener) {
                // There is no pending reward ad, because it was already shown. The caller gets
                // onAdClose straight away.
                if (rewardVideoAd == null) {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                    return;
                }

                // 设置回调监听器
                TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        TTAdUtil.this.sendLog("展示");
                        TTAdUtil.this.sendShowLog();
                        DDLog.d(logTag, "onAdShow: ");

                        if (interactionListener != null) {
                            interactionListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        DDLog.d(logTag, "onAdVideoBarClick: ");
                        // Unlike the other events, a bar click is not written with sendLog. It
                        // only goes to DDLog and the click tip before being forwarded.
                        DDAdSdk.Ins.showClickTip();

                        if (interactionListener != null) {
                            interactionListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        TTAdUtil.this.sendLog("广告关闭");
                        DDLog.d(logTag, "onAdClose: ");

                        // The listener is dropped after onAdClose, so any later SDK callbacks for
                        // this show no longer reach the caller.
                        if (interactionListener != null) {
                            interactionListener.onAdClose();
                            interactionListener = null;
                        }
                    }

                    @Override
                    public void onVideoError() {
                        TTAdUtil.this.sendLog("视频错误");
                        DDLog.d(logTag, "onVideoError: ");

                        if (interactionListener != null) {
                            interactionListener.onVideoError();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        TTAdUtil.this.sendLog("视频播放完成");
                        DDLog.d(logTag, "onVideoComplete: ");

                        if (interactionListener != null) {
                            interactionListener.onVideoComplete();
                        }
                    }

                    // Only logs. The caller's onRewardVerify is driven from onRewardArrived below
                    // instead.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        TTAdUtil.this.sendLog("奖励验证回调 rewardVerify: " + rewardVerify);
                        DDLog.d(logTag, "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                    }

                    // A skip is logged but not forwarded to the caller.
                    @Override
                    public void onSkippedVideo() {
                        TTAdUtil.this.sendLog("跳过视频");
                        DDLog.d(logTag, "onSkippedVideo: ");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        TTAdUtil.this.sendLog("奖励验证回调 rewardVerify: " + isRewardValid);
                        DDLog.d(logTag, "isRewardValid:" + isRewardValid + " rewardType:" + rewardType);

                        // 验证成功
                        if (interactionListener != null && isRewardValid) {
                            // The caller hears about the reward only when isRewardValid is true.
                            // Invalid results are only logged.
                            interactionListener.onRewardVerify();
                        }
                    }
                };

                // 存储回调
                interactionListener = listener;

                // The listener is stored before set and show so that callbacks fired during
                // showRewardVideoAd already find it.
                rewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
                rewardVideoAd.showRewardVideoAd(activity);
                // Cleared after the show request. A second showRewardAd without a new load answers
                // with onAdClose at once.
                rewardVideoAd = null;
            }
        };

        if (mRewardAdData.isBidding()) {
            // 返回价格带的广告对象
            mRewardAdData.setECpm(extractPrice(ad.getMediaExtraInfo()));
        }
    }

    /**
     * 提取返回对象中的价格信息
     */
    private int extractPrice(Map<String, Object> params) {
        // Returns 0 when params is null. Otherwise the "price" entry is converted by
        // Utils.convertToInt with 0 as its fallback argument.
        int price = 0;
        if (params != null) {
            price = Utils.convertToInt(params.get("price"), 0);
        }

        return price;
    }

    @Override
    public void destroy() {
        // Base cleanup runs first. Then every cached slot, loader and pending ad here is dropped,
        // so the next load rebuilds them from scratch.
        super.destroy();

        splashAd = null;
        drawAdSlot = null;
        feedAdSlot = null;
        bannerAdSlot = null;
        feedAdNative = null;
        drawAdNative = null;
        rewardAdSlot = null;
        rewardAdNative = null;
        rewardVideoAd = null;
        interstitialAdSlot = null;
        interactionExpressAd = null;
        fullScreenVideoAd = null;
    }

    @Override
    public EAdSource getAdSource() {
        // Identifies every wrapper built here as a TOUTIAO ad.
        return EAdSource.TOUTIAO;
    }

    @Override
    public void loadDrawAd(final int adCount, final INativeAdLoadListener<DrawAdData> listener) {
        if (drawAdNative == null) {
            drawAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        }

        // Built once, sized to the full screen for both the image and the express view. The count
        // of 1 is overwritten with adCount before every request.
        if (drawAdSlot == null) {
            int screenWidth = Utils.getScreenWidth();
            int screenHeight = Utils.getScreenHeight();

            drawAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(screenWidth, screenHeight)
                    .setExpressViewAcceptedSize(screenWidth, screenHeight)
                    .setAdCount(1)
                    .build();
        }

        // A draw request already in flight is refused with an empty error message rather than
        // queued.
        if (isDrawLoading || drawAdNative == null || drawAdSlot == null) {
            // 广告未加载完毕, 回调广告加载失败
            if (listener != null) {
                listener.onAdFailed("");
            }
            return;
        }

        // Set before the request. It is cleared in both SDK callbacks and in the catch block, so
        // exactly one of those paths ends each request.
        isDrawLoading = true;
        sendLog("请求");
        try {
            // Changes the cached slot itself, so this count also stays in place for any later
            // request that reuses it.
            drawAdSlot.setAdCount(adCount);
            drawAdNative.loadExpressDrawFeedAd(drawAdSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int i, String s) {
                    isDrawLoading = false;
                    String errMsg = "onError: i = " + i + " s = " + s;
                    DDLog.e(logTag, errMsg);
                    sendLog("请求失败");
                    sendFailLog(errMsg);

                    // 广告加载失败
                    if (listener != null) {
                        listener.onAdFailed(errMsg);
                    }
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
                    isDrawLoading = false;
                    // A null or empty result is reported as a failure rather than as a successful
                    // empty load.
                    if (adList == null || adList.isEmpty()) {
                        DDLog.d(logTag, "onDrawAdLoad: ad is null");
                        sendLog("请求失败-返回广告个数0");
                        sendFailLog("返回广告个数0");
                        // 广告加载失败
                        if (listener != null) {
                            listener.onAdFailed("广告为空");
                        }
                        return;
                    }

                    DDLog.d(logTag, "onDrawAdLoad: ad size == " + adList.size());
                    sendLog("请求成功");

                    // 处理广告对象
                    handleDrawAds(adList, listener);
                }
            });
        } catch (Exception e) {
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());
            if (listener != null) {
                listener.onAdFailed("请求失败-异常");
            }
            isDrawLoading = false;
        }
    }

    @Override
    public void loadSplashAd(Activity activity, ViewGroup adContainer, View skipView, AdSize adSize, int timeoulMs, final ISplashAdLoadListener listener) {
        try {
            // Cleared first so that a ready state left over from an earlier load does not survive
            // this request.
            splashAdReady = false;
            sendLog("请求");

            // Unlike the other formats, the splash slot is not cached; a new one is built for
            // every call.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(adSize.getWidth(), adSize.getHeight())
                    .build();

            TTAdNative.SplashAdListener ttListener = new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int i, String s) {
                    splashAd = null;
                    splashAdReady = false;

                    String errMsg = "onError: i = " + i + " s = " + s;
                    DDLog.e(logTag, errMsg);
                    sendLog("请求失败");
                    sendFailLog(errMsg);

                    if (listener != null) {
                        // Only the SDK message reaches the listener. The error code goes only to
                        // the logs.
                        listener.onAdFailed(s);
                    }
                }

                @Override
                public void onTimeout() {
                    splashAd = null;
                    splashAdReady = false;

                    DDLog.e(logTag, "onTimeout: ");
                    sendLog("请求失败-超时");
                    sendFailLog("请求失败-超时");

                    if (listener != null) {
                        listener.onAdFailed("time out");
                    }
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    DDLog.d(logTag, "onSplashAdLoad: ");

                    // A non-null ad is kept for showSplashAd. Only after that is the listener told
                    // the load finished.
                    if (ad != null) {
                        splashAd = ad;
                        splashAdReady = true;

                        sendLog("请求成功");

                        if (listener != null) {
                            listener.onAdLoaded(false);
                        }
                    } else {
                        splashAd = null;
                        splashAdReady = false;

                        // ad 为null
                        sendLog("请求失败-ttSplashAd null");
                        sendFailLog("请求失败-ttSplashAd null");
                        if (listener != null) {
                            listener.onAdFailed("ttSplashAd null");
                        }
                    }
                }
            };

            // A new loader is created from the activity on each call, and timeoulMs is passed to
            // the SDK as the load timeout.
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            ttAdNative.loadSplashAd(adSlot, ttListener, timeoulMs);
        } catch (Exception e) {
            splashAd = null;
            splashAdReady = false;

            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e:" + e.getMessage());
            if (listener != null) {
                listener.onAdFailed("load tt splash ad failed");
            }
        }
    }

    @Override
    protected void realLoadInterstitialAd(Activity activity, float widthHeightRatio, boolean isFullScreen) {
        sendLog("请求");

        try {
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            if (isFullScreen) {
                // 加载全屏视频广告
                if (interstitialAdSlot == null) {
                    interstitialAdSlot = new AdSlot.Builder()
                            .setCodeId(getAdId())
                            .setAdCount(1)
                            .setAdLoadType(TTAdLoadType.LOAD)
                            .setSupportDeepLink(true)
                            .build();
                }

                ttAdNative.loadFullScreenVideoAd(interstitialAdSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        String errMsg = "onError: i = " + errorCode + " s = " + message;
                        sendLog("请求失败");
                        sendFailLog(errMsg);

                        if (mInterstitialAdLoadListener != null) {
                            mInterstitialAdLoadListener.onAdFailed(message);
                            mInterstitialAdLoadListener = null;
                        }

                        // Cleared after the listener is notified, on every SDK callback path.
                        isInterstitialLoading = false;
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        if (ttFullScreenVideoAd != null) {
                            sendLog("请求成功");
                            // 处理插屏广告对象
                            handleFullScreenVideoAd(ttFullScreenVideoAd);

                            if (mInterstitialAdLoadListener != null) {
                                mInterstitialAdLoadListener.onAdLoaded(-1, false);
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

                    // Cache notifications are ignored. The ad is reported as loaded from
                    // onFullScreenVideoAdLoad.
                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

                    }
                });
            } else {
                // 加载半屏插页广告
                if (interstitialAdSlot == null) {
                    interstitialAdSlot = new AdSlot.Builder()
                            .setCodeId(getAdId())
                            .setAdCount(1)
                            .setAdLoadType(TTAdLoadType.LOAD)
                            .setExpressViewAcceptedSize(300, 300 / widthHeightRatio)
                            .build();
                }

                ttAdNative.loadInteractionExpressAd(interstitialAdSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        String errMsg = "onError: i = " + errorCode + " s = " + message;
                        sendLog("请求失败");
                        sendFailLog(errMsg);

                        if (mInterstitialAdLoadListener != null) {
                            mInterstitialAdLoadListener.onAdFailed(message);
                            mInterstitialAdLoadListener = null;
                        }

                        isInterstitialLoading = false;
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        // Only the first ad is used; any extra entries in the list are ignored.
                        if (list != null && list.size() > 0 && list.get(0) != null) {
                            TTNativeExpressAd ttNativeExpressAd = list.get(0);
                            sendLog("请求成功");
                            // 处理插屏广告对象
                            handleInteractionExpressAd(ttNativeExpressAd);

                            if (mInterstitialAdLoadListener != null) {
                                mInterstitialAdLoadListener.onAdLoaded(-1, false);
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
            }

        } catch (Exception e) {
            // A synchronous exception from the SDK ends the request the same way as a failure
            // callback.
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());
            if (mInterstitialAdLoadListener != null) {
                mInterstitialAdLoadListener.onAdFailed("请求失败-异常");
                mInterstitialAdLoadListener = null;
            }
            isInterstitialLoading = false;
        }
    }

    @Override
    public void realLoadNativeAd(final int adCount, final INativeAdLoadListener<NativeAdData> listener) {
        if (feedAdNative == null) {
            feedAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        }

        if (feedAdSlot == null) {
            // The default feed size is screen width by 180dp in pixels. It is kept in mAdSize so
            // that setNativeAdSize can compare against it.
            if (mAdSize == null) {
                mAdSize = new AdSize(Utils.getScreenWidth(), (int)Utils.dp2px(180));
            }
            feedAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setIsAutoPlay(true)
                    .setImageAcceptedSize(mAdSize.getWidth(), mAdSize.getHeight())
                    .setAdCount(1)
                    .build();
        }

        if (feedAdNative == null || feedAdSlot == null) {
            // 广告未加载完毕, 回调广告加载失败
            if (listener != null) {
                listener.onAdFailed("");
            }
            return;
        }

        // Unlike loadDrawAd, there is no in-flight check here. isLoading is only cleared, in the
        // callbacks and in the catch.
        sendLog("请求");

        try {
            // Applies the caller's count to the cached slot for this and later requests.
            feedAdSlot.setAdCount(adCount);
            feedAdNative.loadFeedAd(feedAdSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    isLoading = false;
                    // 加载完毕
                    loadNativeAdResult(false);

                    String errMsg = "onError: i = " + i + " s = " + s;
                    DDLog.e(logTag, errMsg);
                    sendLog("请求失败");
                    sendFailLog(errMsg);

                    // 广告加载失败
                    if (listener != null) {
                        listener.onAdFailed(errMsg);
                    }
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> adList) {
                    isLoading = false;
                    // 加载完毕
                    loadNativeAdResult(true);

                    if (adList == null || adList.isEmpty()) {
                        DDLog.d(logTag, "onFeedAdLoad: ad is null");
                        sendLog("请求失败-返回广告个数0");
                        sendFailLog("返回广告个数0");
                        // 广告加载失败
                        if (listener != null) {
                            listener.onAdFailed("无广告返回");
                        }
                        return;
                    }

                    sendLog("请求成功");
                    DDLog.d(logTag, "onFeedAdLoad: ad size == " + adList.size());

                    // 处理广告对象
                    handleFeedAds(adList, listener);
                }
            });
        } catch (Exception e) {
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());

            if (listener != null) {
                listener.onAdFailed("请求失败-异常");
            }
            isLoading = false;
        }
    }

    @Override
    protected void realLoadRewardAd(Activity activity) {
        if (rewardAdSlot  == null) {
            // Built once. The user id is read from DDAdSdk at that moment, so later user changes
            // do not reach the cached slot.
            rewardAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(Utils.getScreenWidth(), Utils.getScreenHeight())
                    .setExpressViewAcceptedSize(Utils.getScreenWidth(), Utils.getScreenHeight())
                    //用户id
                    .setUserID(DDAdSdk.Ins.getUserId())
                    //附加参数
                    .setMediaExtra("media_extra")
                    //设置广告的视频播放方向，用于指定请求到的广告是横版广告还是竖版广告。
                    .setOrientation(TTAdConstant.VERTICAL)
                    //参数是：TTAdLoadType.LOAD或TTAdLoadType.PRELOAD,只是加载广告，还是加载广告后再给广告加载素材
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .setAdCount(1)
                    .build();
        }

        if (rewardAdNative == null) {
            rewardAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        }

        // 加载广告
        sendLog("请求");
        try {
            // Loads use the cached slot and loader. Every outcome clears isRewardLoading, notifies
            // mRewardAdLoadListener once and then nulls it.
            rewardAdNative.loadRewardVideoAd(rewardAdSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    isRewardLoading = false;
                    String errMsg = "onError: i = " + i + " s = " + s;
                    DDLog.d(logTag, errMsg);
                    sendLog("请求失败");
                    sendFailLog(errMsg);

                    if (mRewardAdLoadListener != null) {
                        mRewardAdLoadListener.onAdFailed(errMsg);
                        mRewardAdLoadListener = null;
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    isRewardLoading = false;

                    // Success is logged before the ad is checked. A null ad still reaches
                    // onAdFailed below.
                    sendLog("请求成功");

                    DDLog.d(logTag, "onRewardVideoAdLoad");

                    if (ad != null) {
                        // 处理广告对象
                        handleRewardVideoAd(ad);
                        if (mRewardAdLoadListener != null) {
                            mRewardAdLoadListener.onAdLoaded(-1, false);
                            mRewardAdLoadListener = null;
                        }
                    } else {
                        // 广告无效
                        if (mRewardAdLoadListener != null) {
                            mRewardAdLoadListener.onAdFailed("TTRewardVideoAd == null");
                            mRewardAdLoadListener = null;
                        }
                    }
                }

                @Override
                public void onRewardVideoCached() {

                }

                // Caching is only logged. Readiness was already reported from onRewardVideoAdLoad.
                @Override
                public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                    // 激励视频缓存完成
                    sendLog("视频已缓存");
                    DDLog.d(logTag, "onRewardVideoCached");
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

    @Override
    public void setNativeAdSize(AdSize size) {
        // Only a non-null size that differs by AdSize.equals rebuilds the feed slot. Passing an
        // equal size keeps the current slot.
        if (size != null && !size.equals(mAdSize)) {
            mAdSize = size;
            // The slot is replaced immediately, ready for the next realLoadNativeAd, which will
            // set its ad count.
            feedAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setIsAutoPlay(true)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(mAdSize.getWidth(), mAdSize.getHeight())
                    .setAdCount(1)
                    .build();
        }
    }

    @Override
    public void preloadBannerAd(final Activity activity) {
    }

    @Override
    public void showBannerAd(Activity activity, final ViewGroup container, final IBannerAdListener listener) {
        // A new loader is made from the activity each time. Only the slot, sized to screen width
        // by 60dp, is cached.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        if (bannerAdSlot == null) {
            bannerAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(Utils.getScreenWidth(), (int)Utils.dp2px(60))
                    .setAdCount(1)
                    .build();
        }

        sendLog("请求");
        ttAdNative.loadBannerAd(bannerAdSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                // A null ad or missing banner view ends the load silently; the listener is not
                // notified.
                if (ad == null || ad.getBannerView() == null) {
                    return;
                }

                sendLog("请求成功");

                // Existing children are removed first, so the container holds only this banner
                // view.
                if (container != null) {
                    container.removeAllViews();
                    container.addView(ad.getBannerView());
                }

                // 设置五秒轮播
                ad.setSlideIntervalTime(5000);

                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        DDLog.d(logTag, "onAdClicked: ");
                        sendLog("点击");
                        DDAdSdk.Ins.showClickTip();

                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        DDLog.d(logTag, "onAdShow: ");
                        sendLog("展示");
                        sendShowLog();

                        if (listener != null) {
                            listener.onAdPresent();
                        }
                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {

                    }

                    // Only a download failure reaches the caller, as onAdFailed with the file
                    // name. The other download events are logged or ignored.
                    @Override
                    public void onDownloadFailed(long l, long l1, String fileName, String s1) {
                        sendLog("下载失败");
                        if (listener != null) {
                            listener.onAdFailed(fileName);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                        sendLog("下载完成");
                    }

                    @Override
                    public void onInstalled(String s, String s1) {
                        sendLog("安装完成");
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                // Load errors go to the listener with both code and message, for example "onError:
                // i = 40000 s = msg".
                String errMsg = "onError: i = " + i + " s = " + s;
                DDLog.e(logTag, errMsg);
                sendLog("请求失败");
                sendFailLog(errMsg);

                if (listener != null) {
                    listener.onAdFailed(errMsg);
                }
            }
        });
    }

    @Override
    public void showSplashAd(ViewGroup root, final ISplashAdInteractionListener listener) {
        // Requires a splash ad stored by an earlier successful loadSplashAd. Otherwise the call
        // returns without notifying the listener.
        if (splashAd == null || root == null) {
            return;
        }

        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                DDLog.d(logTag, "onAdClicked: i = " + i);
                sendLog("点击");
                DDAdSdk.Ins.showClickTip();

                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                // The SDK show event is logged but not forwarded. The caller's onAdPresent is sent
                // synchronously below instead.
                DDLog.d(logTag, "onAdShow: " + i);
                sendLog("展示");

                sendShowLog();
            }

            // Skipping and the countdown ending both map to onAdDismissed, so the caller cannot
            // tell them apart.
            @Override
            public void onAdSkip() {
                DDLog.d(logTag, "onAdSkip: ");
                sendLog("跳过");

                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onAdTimeOver() {
                DDLog.d(logTag, "onAdTimeOver: ");
                sendLog("关闭");

                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        sendLog("展示机会");

        // 将广告视图添加到容器中, 开始展示
        root.removeAllViews();
        // The SDK splash view replaces whatever root held before.
        root.addView(splashAd.getSplashView());

        // 展示广告回调
        if (listener != null) {
            // Called right after the view is attached, before the SDK has necessarily reported
            // onAdShow.
            listener.onAdPresent(EAdSource.TOUTIAO, false);
        }

        // Cleared so that a second showSplashAd without a new load returns at once. The listener
        // set above stays attached to the SDK ad.
        splashAd = null;
        splashAdReady = false;
    }

}
