/*
 * Decides on each showBannerAd call whether a banner slot gets an ad, using server config for the
 * enable flag, the ad source, the start page, the interval and a total cap. When an ad is due, it
 * inflates a layout with a countdown and a close button, puts it in the container, and hands the
 * inner frame to the fullscreen-video banner utility. The call and shown counters and the
 * countdown runnable are static, so every instance in the process shares them. Each shown ad also
 * triggers preloadBannerAd, which uses MainActivity's instance as the context for the next
 * request.
 */
package com.soldaren.wallpaper.ad.bannerad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.ad.utils.CountDownRunnable;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.ConvertUtils;

public class FullscreenBannerAd extends BaseBannerAd {
	private static final String TAG = "FullscreenBannerAd";
	/**
	 * Counts calls that pass the enable check, including those that end without an ad, so it
	 * tracks page position rather than ads shown.
	 */
	private static int bannerShowCount = 0;
	/**
	 * Counts ads actually placed in a container and is compared with getBannerAll() as the cap.
	 */
	private static int bannerAdShownCount = 0;
	/**
	 * One countdown shared by every instance; each new ad resets the existing runnable instead of
	 * making another one.
	 */
	private static CountDownRunnable countDownRunnable;

	public FullscreenBannerAd(String bannerAdEnableKey) {
		super(bannerAdEnableKey);
	}

	// 旧版详情页使用：不指定页面名称
	public FullscreenBannerAd() {
		this("");
	}

	// 旧版详情页使用：同 destroy
	public void destoryBannerView(ViewGroup adContainer) {
		destroy(adContainer);
	}

	// 旧版详情页使用：在容器所在的 Activity 中展示
	public void showBannerAd(ViewGroup adContainer) {
		// Does nothing unless the container's context is an Activity.
		if (adContainer != null && adContainer.getContext() instanceof Activity) {
			showBannerAd((Activity) adContainer.getContext(), adContainer, null);
		}
	}

	public static EAdSource getAdSource() {
		String adSourceStr = (String) ServerConfig.getInstance().getConfig("banner_ad_src");
		EAdSource adSource;
		// Matching ignores case: "gdt" or "tx" gives TENCENT, "baidu" or "bd" gives BAIDU, and
		// "tt" gives TOUTIAO. Null and any other value fall through to TENCENT.
		if (adSourceStr != null && (adSourceStr.equalsIgnoreCase("gdt") || adSourceStr.equalsIgnoreCase("tx"))) {
			adSource = EAdSource.TENCENT;
		} else if (adSourceStr != null && (adSourceStr.equalsIgnoreCase("baidu") || adSourceStr.equalsIgnoreCase("bd"))) {
			adSource = EAdSource.BAIDU;
		} else if (adSourceStr != null && adSourceStr.equalsIgnoreCase("tt")) {
			adSource = EAdSource.TOUTIAO;
		} else {
			//默认广点通
			adSource = EAdSource.TENCENT;
		}

		DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());
		return adSource;
	}

	public static int getBannerAll() {
		Object config = ServerConfig.getInstance().getConfig("banner_ad_all");
		// Caps the total ads shown per process, with 5 as the fallback value.
		return ConvertUtils.convertToInt(config, 5);
	}

	// 两次广告之间间隔的页数
	public static int getBannerInterval() {
		Object config = ServerConfig.getInstance().getConfig("banner_ad_interval");
		int interval = ConvertUtils.convertToInt(config, 0);
		// A negative interval is clamped to 0, which makes every call from the start page onward
		// eligible.
		if (interval >= 0) {
			return interval;
		} else {
			return 0;
		}
	}

	// 开始显示的页数
	public static int getBannerStart() {
		Object config = ServerConfig.getInstance().getConfig("banner_ad_start");
		int start = ConvertUtils.convertToInt(config, 3);
		// Zero or negative becomes 1 so the very first call can qualify.
		if (start <= 0) {
			return 1;
		} else {
			return start;
		}
	}

	public void destroy(ViewGroup adContainer) {
		if (adContainer != null) {
			adContainer.removeAllViews();
		}
		// Because the runnable is static, this also stops a countdown started by another instance.
		if (countDownRunnable != null) {
			countDownRunnable.stop();
			countDownRunnable = null;
		}
	}

	@Override
	protected IADUtils getBannerAdUtils() {
		return AdUtilFactory.getFullscreenVideoBannerAdUtil(getAdSource());
	}

	@Override
	public boolean isShowAd() {
		Object enableObj = ServerConfig.getInstance().getConfig("banner_ad_enable");
		int enable = ConvertUtils.convertToInt(enableObj, 0);
		// All three must hold: banner_ad_enable is exactly 1, AdStrategy does not hide this ad
		// name id, and the "native_free_ad" free flag is off.
		if (enable == 1 && !AdStrategy.shouldHideAd(getAdNameId()) && !AdFree.isFreeAd("native_free_ad")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void preloadBannerAd() {
		// Preloading needs MainActivity's instance as its context, so nothing is requested before
		// it exists.
		if (MainActivity.getInstance() == null) {
			return;
		}
		if (!isShowAd()) {
			return;
		}

		IADUtils adUtils = getBannerAdUtils();
		if (adUtils != null) {
			adUtils.preloadBannerAd(MainActivity.getInstance());
		}
	}

	@Override
	public void showBannerAd(Activity activity, ViewGroup adContainer, IBannerAdListener listener) {
		if (adContainer == null || !isShowAd()) {
			return;
		}
		// Incremented before the other checks, so rejected calls still advance the page position
		// used below.
		bannerShowCount++;

		IADUtils adUtils = getBannerAdUtils();
		if (adUtils == null) {
			adContainer.removeAllViews();
			return;
		}

		if (bannerAdShownCount >= getBannerAll()) {
			adContainer.removeAllViews();
			return;
		}

		if (bannerShowCount < getBannerStart()) {
			adContainer.removeAllViews();
			return;
		}

		// Example with start 3 and interval 2: calls 3, 6 and 9 give (n-3)%3 == 0 and show an ad,
		// while 4, 5, 7 and 8 clear the container. With the defaults (3 and 0), every call from 3
		// on shows an ad until 5 have been shown.
		if ((bannerShowCount - getBannerStart()) % (getBannerInterval() + 1) != 0) {
			adContainer.removeAllViews();
			return;
		}

		// Counted before the ad loads, and onAdFailed does nothing, so a failed load still uses up
		// one of the capped slots.
		bannerAdShownCount++;
		preloadBannerAd(); // 请求下一条广告

		View bannerAdView = View.inflate(activity, R.layout.wallpaperdd_native_banner_ad_view, null);
		FrameLayout bannerAdLayout = bannerAdView.findViewById(R.id.banner_ad_fl);
		TextView countDownTv = bannerAdView.findViewById(R.id.count_down_tv);
		ImageView closeIv = bannerAdView.findViewById(R.id.ad_close_iv);

		// Both stay hidden until onAdPresent reveals them.
		countDownTv.setVisibility(View.GONE);
		closeIv.setVisibility(View.GONE);
		// Closing empties the whole parent container and stops the shared countdown.
		closeIv.setOnClickListener(view -> {
			bannerAdView.setVisibility(View.GONE);
			if (bannerAdView.getParent() instanceof ViewGroup) {
				((ViewGroup) bannerAdView.getParent()).removeAllViews();
			}

			if (countDownRunnable != null) {
				countDownRunnable.stop();
			}
		});

		adContainer.removeAllViews();
		adContainer.addView(bannerAdView);

		adUtils.showBannerAd(activity, bannerAdLayout, new IBannerAdListener() {
			@Override
			public void onAdPresent() {
				closeIv.setVisibility(View.VISIBLE);

				// The duration comes from BANNER_AD_DURATION, defaulting to 5. A value of zero or
				// less starts no countdown, and the ad stays until it is closed.
				int adShowTimer = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("BANNER_AD_DURATION"), 5);
				if (adShowTimer > 0) {
					if (countDownRunnable == null) {
						countDownRunnable = new CountDownRunnable();
					}

					countDownTv.setVisibility(View.VISIBLE);
					countDownRunnable.reset(adShowTimer, countDownTv);
					// When the countdown ends, the banner is hidden and removed the same way the
					// close button does it.
					countDownRunnable.setCountDownListener(() -> {
						bannerAdView.setVisibility(View.GONE);
						if (bannerAdView.getParent() instanceof ViewGroup) {
							((ViewGroup) bannerAdView.getParent()).removeAllViews();
						}
					});
					countDownRunnable.start();
				}
			}

			@Override
			public void onAdDismissed() {
				// Dismissal only stops the countdown; the view stays in the container.
				if (countDownRunnable != null) {
					countDownRunnable.stop();
				}
			}

			@Override
			public void onAdFailed(String msg) {

			}

			@Override
			public void onAdClick() {

			}
		});
	}

	@Override
	public int getAdNameId() {
		// Fixed id that isShowAd passes to AdStrategy.shouldHideAd.
		return 1009;
	}
}
