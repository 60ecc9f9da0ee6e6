/*
 * Adapts one ad network's banner, native and splash ads to the app's IADUtils interface, creating
 * each through DuoMobAdUtils.Ins.GdtIns with the appId and adPosId given at construction; the
 * draw, interstitial, reward and sizing methods are empty or return null or false. loadNativeAds
 * fills nativeAdList in batches, and getNativeAd takes ads from its front and asks for a refill
 * when it runs low. The loading flag blocks a new native request until onADLoaded or onNoAD clears
 * it. All banner requests share the single bannerView field, and splash ads are fetched and shown
 * straight into the caller's container.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerADListener;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerView;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADEventListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADUnifiedListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedAD;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedADData;
import com.melnodex.mobads.gdt.splash.IGdtSplashAd;
import com.melnodex.mobads.gdt.splash.IGdtSplashAdListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.bannerad.IBannerAdData;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.advertisement.drawad.DrawAdData;
import com.soldaren.common.ad.interstitialad.InterstitialAdData;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.WallpaperRewardAdListener;
import com.soldaren.common.ad.splashad.WallpaperSplashAdListener;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.log.DDLog;

import java.util.ArrayList;
import java.util.List;

public class DuoMobGDTAdUtil implements IADUtils {
    private static final String TAG = "DuoMobGDTAdUtil";
    private static final int MIN_AD_BUFFER_SIZE = 3;  //当获取ad的时候，缓存池中的广告小于这个值的时候，重新拉取广告

    private String appId;
    private String adPosId;
    /**
     * Set by loadNativeAds and cleared only by the native listener's callbacks; while it is true,
     * further load requests are dropped.
     */
    private boolean loading = false;
    /**
     * Taken from the application rather than an activity, so the native loader it feeds is not
     * tied to one screen; destroy sets it to null.
     */
    private Context context;

    private IGdtNativeUnifiedAD nativeUnifiedAd;
    /**
     * Replaced as a whole by each onADLoaded result and consumed from index 0 by getNativeAd; it
     * stays null until the first load returns, which is what hasInitNativeAd checks.
     */
    private List<IGdtNativeUnifiedADData> nativeAdList;

    private IGdtUnifiedBannerView bannerView;

    /**
     * Only stores the ids and the application context; no ad is requested until one of the ad
     * methods is called.
     */
    public DuoMobGDTAdUtil(String appId, String adPosId) {
        context = BaseApplicatoin.getContext();
        this.appId = appId;
        this.adPosId = adPosId;
    }

    @Override
    public boolean hasInitDrawAd() {
        return false;
    }

    @Override
    public void initDrawAd() {

    }

    @Override
    public DrawAdData getDrawAd() {
        return null;
    }

    @Override
    public IBannerAdData getBannerAdData(final Activity activity, final IBannerAdListener adListener) {
        // Only one banner is kept per instance, so an earlier banner is destroyed before a new one
        // is created, even if its IBannerAdData is still held elsewhere.
        if(bannerView != null){
            bannerView.destroy();
            bannerView = null;
        }
        // The wrapper reads the bannerView field when it is called rather than capturing a view,
        // so after a later getBannerAdData call it acts on the newer banner.
        final IBannerAdData bannerAdData = new IBannerAdData() {
            @Override
            public void destory() {
                if(bannerView != null){
                    bannerView.destroy();
                    bannerView =null;
                }
            }

            @Override
            public String getAdId() {
                return adPosId;
            }

            @Override
            public void loadData() {
                // Creating the banner view does not request an ad; the caller must call loadData,
                // and the call does nothing once destory has cleared the field.
                if(bannerView != null){
                    bannerView.loadAD();
                }
            }

            @Override
            public View getView() {
                if(bannerView == null){
                    return  null;
                }
                return bannerView.getView();
            }

            @Override
            public EAdSource getAdSource() {
                return EAdSource.MELNODEX_MAGIC_TENCENT;
            }
        };
        // Each event is passed first to the caller's adListener and then to any listener later set
        // on the wrapper.
        bannerView = DuoMobAdUtils.Ins.GdtIns.getUnifiedBannerView(activity, this.appId, adPosId, new IGdtUnifiedBannerADListener() {
            @Override
            public void onADReceive() {

            }

            @Override
            public void onADExposure() {
                if(adListener != null){
                   adListener.onAdPresent();
                }
                if(bannerAdData.getAdViewListener() != null){
                    bannerAdData.getAdViewListener().onAdPresent();
                }
            }

            @Override
            public void onADClosed() {
                if(adListener !=null){
                    adListener.onAdDismissed();
                }
                if(bannerAdData.getAdViewListener() != null){
                    bannerAdData.getAdViewListener().onAdDismissed();
                }
            }

            @Override
            public void onADClicked() {
                if(adListener != null){
                    adListener.onAdClick();
                }
                if(bannerAdData.getAdViewListener() != null){
                    bannerAdData.getAdViewListener().onAdClick();
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }

            @Override
            public void onNoAD(IGdtAdError error) {
                // A null error is reported as "unknown"; otherwise the SDK's message is passed on
                // unchanged to both listeners.
                String errMsg = "";
                if(error == null){
                    errMsg = "unknown";
                }else {
                    errMsg = error.getErrorMsg();
                }

                if(adListener != null){
                    adListener.onAdFailed(errMsg);
                }

                if(bannerAdData.getAdViewListener() != null){
                    bannerAdData.getAdViewListener().onAdFailed(errMsg);
                }
            }
        });

        return bannerAdData;
    }

    @Override
    public InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize adSize) {
        return null;
    }

    @Override
    public void preloadBannerAd(Activity activity) {

    }

    @Override
    public void preloadInterstitialAd(Activity activity, @NonNull AdSize adSize) {

    }

    @Override
    public NativeAdData getNativeAd() {
        IGdtNativeUnifiedADData unifiedAdData = null;
        // While nativeAdList is null because no load has completed yet, nothing is requested here
        // and null is returned; initNativeAd starts the first load.
        if (nativeAdList != null) {
            if (nativeAdList.size() > 0) {
                // For example, with 2 ads left a reload is started and one ad is still handed out,
                // leaving 1; when that reload returns, its batch replaces the remaining ad.
                if (nativeAdList.size() < MIN_AD_BUFFER_SIZE) {
                    //广告小于3个的话，重新获取广告
                    loadNativeAds();
                }
                unifiedAdData = nativeAdList.get(0);
                // Removing the ad from the pool means each loaded ad is handed out once.
                nativeAdList.remove(0);
            } else {
                // An empty pool gives null on this call; the refill it starts only helps later
                // calls.
                loadNativeAds();
            }
        }
        
        if (unifiedAdData == null) {
            return null;
        }

        final IGdtNativeUnifiedADData nativeUnifiedADData = unifiedAdData;
        // Wraps the SDK item in the app's NativeAdData; only registerViewForInteraction has
        // behaviour, and the media, logo and lifecycle hooks are empty.
        NativeAdData adData = new NativeAdData() {
            @Override
            public void bindMediaView(MediaView mediaView) {

            }

            @Override
            public void registerViewForInteraction(Activity activity, @NonNull ViewGroup containerView, @NonNull View clickView, final AdInteractionListener listener) {
                List<View> listViews = new ArrayList<>();
                // Only clickView is registered as a clickable view for the ad.
                listViews.add(clickView);

                // Binding and event reporting happen only when the container is the SDK's
                // NativeAdContainer; for any other ViewGroup the ad is neither bound nor reports a
                // show or a click.
                if (containerView instanceof NativeAdContainer) {
                    nativeUnifiedADData.bindAdToView(activity, (NativeAdContainer) containerView, null, listViews);
                    nativeUnifiedADData.setNativeAdEventListener(new IGdtNativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            DDLog.d(TAG, "onADExposed: ");
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }

                        @Override
                        public void onADClicked() {
                            DDLog.d(TAG, "onADClicked: ");
                            if (listener != null) {
                                listener.onAdClicked(clickView);
                            }
                        }

                        @Override
                        public void onADError(IGdtAdError adError) {
                            DDLog.d(TAG, "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
                        }

                        @Override
                        public void onADStatusChanged() {
                            DDLog.d(TAG, "onADStatusChanged: ");
                        }
                    });
                }
            }

            @Override
            public Bitmap getAdLogo() {
                return null;
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onDestroy() {

            }
        };


        // 2: 视频广告
        if(nativeUnifiedADData.getAdPatternType() == 2){
            adData.setAdDataType(EAdDataType.VIDEO);
        }
        List<String> imageList = new ArrayList();

        // A missing image URL gives an empty list rather than a list that holds null.
        if (nativeUnifiedADData.getImgUrl() != null) {
            imageList.add(nativeUnifiedADData.getImgUrl());
        }

        adData.setImageUrlList(imageList);
        adData.setTitle(nativeUnifiedADData.getTitle());
        adData.setDesc(nativeUnifiedADData.getDesc());
        adData.setIcon(nativeUnifiedADData.getIconUrl());
        adData.setAdPosId(adPosId);
        adData.setAdSource(EAdSource.MELNODEX_MAGIC_TENCENT);
        return adData;
    }

    @Override
    public void setIsAutoPlay(boolean isAutoPlay) {

    }

    @Override
    public void loadRewardAd(Activity activity, String adId, WallpaperRewardAdListener listener) {

    }

    @Override
    public boolean hasInitNativeAd() {
        // True only after an onADLoaded callback has delivered a non-null list, whatever its size.
        return nativeAdList != null;
    }

    @Override
    public void initNativeAd() {
        // Starts a load only when the pool is missing or empty, so repeated calls do not refetch a
        // pool that still has ads.
        if(nativeAdList == null || nativeAdList.size() <= 0 ){
            loadNativeAds();
        }

    }

    @Override
    public void setNativeAdSize(AdSize adSize) {

    }

    @Override
    public void setDrawAdSize(AdSize adSize) {

    }

    @Override
    public void setNativeAdBufferPool(int minPollSize, int maxPoolSize) {

    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup viewGroup, AdSize adSize, final WallpaperSplashAdListener adListener) {
        // Present, click and dismiss events map directly onto adListener, exposure and tick are
        // only logged, and a no-ad error reaches the listener as "no ad" with its code only
        // logged.
        IGdtSplashAdListener splashAdListener = new IGdtSplashAdListener() {

            @Override
            public void onADPresent() {
                DDLog.d(TAG, "onADPresent: ");

                if(adListener != null){
                    adListener.onAdPresent();
                }
            }

            @Override
            public void onADClicked() {
                DDLog.d(TAG, "onADClicked: ");
                if(adListener != null){
                    adListener.onAdClick();
                }
            }

            @Override
            public void onADExposure() {
                DDLog.d(TAG, "onADExposure: ");
            }

            @Override
            public void onADTick(long l) {
                DDLog.d(TAG, "onADTick: ");
            }

            @Override
            public void onADDismissed() {
                DDLog.d(TAG, "onADDismissed: ");
                if(adListener != null){
                    adListener.onAdDismissed();
                }
            }

            @Override
            public void onNoAD(IGdtAdError idmAdError) {
                int i = 0;
                if(idmAdError != null){
                    i = idmAdError.getErrorCode();
                }
                DDLog.e(TAG, "onNoAD: i = " + i);
                if(adListener != null){
                    adListener.onAdFailed("no ad");
                }
            }
        };

        // Failures while building the splash ad reach the listener through onAdFailed rather than
        // as exceptions: a null ad and any thrown Exception each produce their own message.
        try {
            IGdtSplashAd splashAd = DuoMobAdUtils.Ins.GdtIns.getSplashAd(activity, this.appId, this.adPosId,
                    splashAdListener, 0);
            if (splashAd != null) {
                splashAd.fetchAndShowIn(viewGroup);
            } else {
                if(adListener != null){
                    adListener.onAdFailed("show duo_mob_gdt ad splashAd null!");
                }
            }
        } catch (Exception e) {
            if(adListener != null){
                adListener.onAdFailed("show duo_mob_gdt ad failed!");
            }
        }
    }

    private void loadNativeAds() {
        // While a request is pending, calls from getNativeAd or initNativeAd return here without
        // loading.
        if (loading) {
            return;
        }
        loading = true;
        // The loader is created once and reused, so every batch arrives through this same listener
        // that writes nativeAdList.
        if (nativeUnifiedAd == null) {
            nativeUnifiedAd = DuoMobAdUtils.Ins.GdtIns.getNativeUnifiedAD(context, appId, adPosId, new IGdtNativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<IGdtNativeUnifiedADData> list) {
                    if(list == null){
                        DDLog.d(TAG, "onAdLoaded list = null" );
                    }

                    loading = false;
                    // The new batch replaces the pool rather than being appended to it; a null
                    // list leaves the pool null, so hasInitNativeAd becomes false again.
                    nativeAdList = list;
                }

                @Override
                public void onNoAD(IGdtAdError nativeAdError) {
                    // A failed load only clears the flag; the old pool is kept, and the next
                    // getNativeAd or initNativeAd call can try again.
                    loading = false;
                }
            });
        }
        nativeUnifiedAd.loadData(6);
    }

    /**
     * Drops the native loader, the pool and the context; afterwards getNativeAd returns null
     * because the pool is null.
     */
    public void destroy() {
        context = null;
        nativeUnifiedAd = null;
        if (nativeAdList != null) {
            nativeAdList.clear();
            nativeAdList = null;
        }
    }

    @Override
    public String getAdId() {
        return adPosId;
    }
}
