/*
 * Full-screen overlay on the detail page that shows a banner ad for images and a native loading ad
 * while a video is not yet downloaded. The activity calls onPageChanged on every page change and
 * forwards onVideoPrepared and onVideoPlay from the player. It also reads canPlay, which holds
 * playback while the loading ad is up. The loading ad's listener allows playback again on dismiss
 * or forced close, and asks the activity through OnAdLoadingListener to start the video once it is
 * prepared. Two server settings decide whether the loading ad can be swiped through and whether it
 * appears again after paging.
 */
package com.soldaren.wallpaper.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.FullscreenBannerAd;
import com.soldaren.wallpaper.ad.nativead.VideoLoadingNativeAd;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.ui.detail.view.DispatchChildLayout;
import com.soldaren.wallpaper.ui.detail.view.DispatchContainerLayout;
import com.soldaren.wallpaper.utils.CommonUtils;

public class WpDetailAdLayout extends FrameLayout implements LifecycleObserver {

    private FrameLayout bannerAdContainer;
    private FrameLayout loadingAdFullContainer;
    private DispatchChildLayout loadingAdContainer;
    private FullscreenBannerAd bannerAd;
    private OnAdLoadingListener adLoadingListener;

    /**
     * Dispatch layouts from the activity; when swiping is allowed, touches go to the loading ad
     * first, then to the pager.
     */
    private DispatchChildLayout childDispatchLayout = null;
    private DispatchContainerLayout containerDispatchLayout = null;

    private VideoLoadingNativeAd videoLoadingAd = null;

    /**
     * False from the moment a loading ad is requested until it is dismissed or force-closed;
     * returned by canPlay.
     */
    private boolean playable = true;
    private boolean bannerAdShown = false;      // 是否展示过banner广告
    private boolean loadingAdShown = false;     // 是否展示过加载广告
    private boolean videoPrepared = false;      // 视频是否加载完毕
    private boolean slideEnabled = true;        // 加载广告是否支持滑动
    private boolean showLoadingAdWhenSlide = true;      // 滑动时是否出现视频加载广告
    private WpDetailViewMode viewMode = null;

    /**
     * Static, so every instance shares it and other code can read it without a reference; set
     * while a loading ad is shown and cleared on dismiss, close or destroy.
     */
    public static boolean isVideoLoadingAdShowing = false;

    public WpDetailAdLayout(@NonNull Context context, WpDetailViewMode viewModel, DispatchContainerLayout containerDispatchLayout, DispatchChildLayout childDispatchLayout) {
        super(context);
        viewMode = viewModel;
        this.containerDispatchLayout = containerDispatchLayout;
        this.childDispatchLayout = childDispatchLayout;
        initViews();
    }

    /**
     * This constructor does not call initViews, so containers and viewMode stay unset and
     * onPageChanged returns at its null check.
     */
    public WpDetailAdLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void hideLoadingAd() {
        if (loadingAdFullContainer != null && loadingAdFullContainer.getVisibility() == VISIBLE) {
            loadingAdFullContainer.setVisibility(GONE);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.wallpaperdd_view_wp_detail_ad, this);
        bannerAdContainer = findViewById(R.id.banner_ad_fl);
        loadingAdContainer = findViewById(R.id.loading_ad_fl);
        loadingAdFullContainer = findViewById(R.id.loading_ad_full_fl);
        playable = true;

        bannerAd = new FullscreenBannerAd("壁纸展示页面");
        loadingAdFullContainer.setVisibility(GONE);

        // Each setting counts as on only when it converts to exactly 1, with 1 as the fallback
        // given to convertToInt.
        slideEnabled = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_slide_enable"), 1) == 1;
        showLoadingAdWhenSlide = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_show_when_slide"), 1) == 1;
    }

    public boolean canPlay() {
        return playable;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        isVideoLoadingAdShowing = false;
        if (bannerAd != null) {
            bannerAd.destroy(bannerAdContainer);
            bannerAd = null;
        }

        if (videoLoadingAd != null) {
            videoLoadingAd.onDestroy();
            videoLoadingAd = null;
        }
    }

    public void onPageChanged() {
        // Cleared first, so a new page must get its own onVideoPrepared before the loading ad's
        // dismissal can start playback.
        videoPrepared = false;
        if (viewMode == null) {
            return;
        }

        if (viewMode.mResType == WpDetailViewMode.ResType.VIDEO) {
            if (!showLoadingAdWhenSlide && loadingAdShown) {
                // 滑动页面时不再展示加载广告了
                return;
            }
            if (adLoadingListener != null && adLoadingListener.isShowLoadingAd()) {
                showVideoLoadingAd();
                loadingAdShown = true;
            }
        } else if (viewMode.mResType == WpDetailViewMode.ResType.IMAGE) {
            showBannerAd();
        }
    }

    /**
     * 显示banner广告
     */
    private void showBannerAd() {
        // The banner is shown at most once per layout instance, whether an image page or video
        // playback triggers it.
        if (!bannerAdShown) {
            if (bannerAd != null) {
                bannerAdShown = true;
                bannerAd.showBannerAd(ActivityUtils.getActivityByContext(getContext()), bannerAdContainer, null);
            }
        }
    }

    /**
     * 展示视频加载广告
     */
    private void showVideoLoadingAd() {
        // Playback is held before the ad is even created, so canPlay blocks the video while the ad
        // loads.
        playable = false;
        isVideoLoadingAdShowing = true;
        // The ad object and its listener are built once and reused; later pages only call convert
        // again.
        if (videoLoadingAd == null) {
            containerDispatchLayout.setLoadingAdContainer(loadingAdFullContainer);
            videoLoadingAd = new VideoLoadingNativeAd("壁纸展示页面");
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingAdContainer.getLayoutParams();
            if (params != null) {
                params.width = videoLoadingAd.getAdSize().getWidth();
                params.height = videoLoadingAd.getAdSize().getHeight();
                // Centres the ad vertically and raises it by 10 dp: for a 2000 px high screen, a
                // 600 px tall ad and 30 px for 10 dp, the top margin is 1000 − 300 − 30 = 670.
                params.topMargin = (ScreenUtils.getScreenHeight() / 2 - params.height / 2 - CommonUtils.dip2px(10.0F));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                loadingAdContainer.setLayoutParams(params);
            }
            videoLoadingAd.setVideoLoadingAdListener(new VideoLoadingNativeAd.IVideoLoadingAdListener() {
                @Override
                public void onShow() {
                    if (loadingAdFullContainer != null) {
                        loadingAdFullContainer.setVisibility(VISIBLE);
                        if (slideEnabled && showLoadingAdWhenSlide) {
                            // 重新设置事件分发
                            containerDispatchLayout.clearEventDispatcher();
                            containerDispatchLayout.addEventDispatcher(loadingAdContainer);
                            containerDispatchLayout.addEventDispatcher(childDispatchLayout);
                        }
                    }
                }

                @Override
                public void onDismiss() {
                    playable = true;
                    // If the video is not prepared yet, the overlay stays visible until
                    // onVideoPlay hides it.
                    if (adLoadingListener != null && videoPrepared) {
                        hideLoadingAd();
                        adLoadingListener.playVideo();
                    }
                    isVideoLoadingAdShowing = false;
                }

                @Override
                public void forceClosed() {
                    // Unlike onDismiss, a forced close always hides the overlay, and it starts the
                    // video only if the video is prepared.
                    playable = true;
                    hideLoadingAd();
                    if (adLoadingListener != null && videoPrepared) {
                        adLoadingListener.playVideo();
                    }
                    isVideoLoadingAdShowing = false;
                }
            });
        }

        videoLoadingAd.convert(ActivityUtils.getActivityByContext(getContext()), loadingAdContainer, 0);
    }

    /**
     * Called when the video starts playing: removes any loading overlay and shows the banner if it
     * has not been shown before.
     */
    public void onVideoPlay() {
        hideLoadingAd();
        showBannerAd();     // 展示banner广告
    }

    public void onVideoPrepared() {
        videoPrepared = true;
    }

    public void setOnAdLoadingListener(OnAdLoadingListener adLoadingListener) {
        this.adLoadingListener = adLoadingListener;
    }

    public interface OnAdLoadingListener {
        boolean isShowLoadingAd();

        void playVideo();
    }
}
