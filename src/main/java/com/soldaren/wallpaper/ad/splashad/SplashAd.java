/*
 * Runs a splash-ad waterfall. startSplashAd reads the configured positions, counts the non-native
 * ones and starts requestCount loads at once, and each failure chains the next load through
 * tryLoadNext. Each load records its position in loadStateMap in request order, and its
 * SplashAdTimeOutListener reports success or failure back. showLoadedAd then shows the earliest
 * successful position, but only when no earlier position is still loading. When every non-native
 * position has finished without a show, or there are none, the listener is told the ad was
 * dismissed. showSplashAd(Activity, ...) must be called before startSplashAd, and ON_DESTROY stops
 * all pending callbacks.
 */
package com.soldaren.wallpaper.ad.splashad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.ad.AbsAd;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 开屏广告
 * 开屏广告，依次尝试加载广告，直到成功；如果都失败，走原生广告的处理
 */
public class SplashAd extends AbsAd implements LifecycleObserver {
	private static final String TAG = "SplashAd";

	private enum LoadState {
		LOADING,
		SUCCESS
	}

	private WeakReference<Activity> activityRef; // 要展示开屏广告的Activity
	private WeakReference<ViewGroup> containerRef; // 广告展示容器
	private WeakReference<View> viewRef; // 加载广告时传入的View

	private int requestIndex; // 请求广告的index
	/**
	 * Set once an ad is shown, the flow is dismissed or the Activity is destroyed; every load
	 * callback checks it so nothing runs after the end.
	 */
	private volatile boolean finished = false;
	/**
	 * Cleared by the first successful load so that later failures no longer chain new requests.
	 */
	private volatile boolean loadEnabled = true; // 是否能继续加载广告

	private int nonNativeCount; // 非原生广告位的数目
	/**
	 * Compared against nonNativeCount to detect that all non-native requests are over; positions
	 * with no supported ad utility count here too.
	 */
	private int finishedCount; // 已经加载结束（成功或失败）的广告数目

	private List<SplashAdPosData> posDataList; // 开屏广告位信息列表
	private ISplashAdInteractionListener interactionListener; // 广告交互接口
	private Map<SplashAdPosData, IADUtils> adUtilsMap = new HashMap<>();
	/**
	 * Insertion order is request order, which showLoadedAd relies on; failed positions are
	 * removed, so only LOADING and SUCCESS entries remain.
	 */
	private Map<SplashAdPosData, LoadState> loadStateMap = new LinkedHashMap<>();
	private AdSize adSize;

	/**
	 * Per-request timeout in seconds, default 3, handed to the ad utility in milliseconds.
	 */
	private final int requestTimeOut = ConvertUtils.convertToInt(
			ServerConfig.getInstance().getConfig("splashad_request_time_out"), 3);
	/**
	 * How many positions startSplashAd requests in parallel, default 2.
	 */
	private final int requestCount = ConvertUtils.convertToInt(
			ServerConfig.getInstance().getConfig("splashad_request_count"), 2);

	@Override
	public int getAdNameId() {
		return 1001;
	}

	/**
	 * 获取开屏广告延迟时间，最小为0
	 */
	public static int getSplashDelayTime() {
		// Defaults to 10 when the config is missing or not a number; a negative value gives 0.
		return Math.max(ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("splashad_delaytime"), 10), 0);
	}

	public static boolean showSplashAd() {
		return false;
	}

	@Override
	public boolean isShowAd() {
		return showSplashAd();
	}

	/**
	 * 由于展示开屏广告的Activity有可能会销毁，所以Activity销毁，广告也销毁
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy() {
		// With finished set and the maps nulled below, the finished and isUnavailable checks make
		// every pending load callback return early.
		finished = true;

		posDataList = null;
		interactionListener = null;
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
		if (containerRef != null) {
			containerRef.clear();
			containerRef = null;
		}
		if (loadStateMap != null) {
			loadStateMap.clear();
			loadStateMap = null;
		}
		if (adUtilsMap != null) {
			adUtilsMap.clear();
			adUtilsMap = null;
		}
	}

	public void showSplashAd(Activity activity, ViewGroup container, View view, ISplashAdInteractionListener listener) {
		activityRef = new WeakReference<>(activity);
		containerRef = new WeakReference<>(container);
		viewRef = new WeakReference<>(view);
		interactionListener = listener;
	}

	public void startSplashAd() {
		posDataList = AdManager.getInstance().getSplashAdPosList();
		// With no positions the caller is told at once that the ad is dismissed, which needs the
		// listener given to showSplashAd.
		if(ListUtils.isEmpty(posDataList)) {
			if (interactionListener != null) {
				interactionListener.onAdDismissed();
			}
			return;
		}

		// Native positions get an ad utility sized by getAdSize but are not loaded here; only
		// non-native ones are counted for the waterfall.
		for (SplashAdPosData posData : posDataList) {
			if (posData.isNativeAd()) {
				IADUtils adUtil = AdUtilFactory.getSplashAdUtil(posData.getAdSource(), posData.getAdPosId());
				if (adUtil != null) {
					adUtil.setNativeAdSize(getAdSize());
					adUtilsMap.put(posData, adUtil);
				}
			} else {
				++nonNativeCount;
			}
		}

		if (nonNativeCount > 0) {
			// loadAd advances requestIndex itself, so with requestCount 2 the calls load indices 0
			// and 1 side by side.
			for (int i = 0; i < requestCount; ++i) {
				loadAd(requestIndex);
			}
		} else {
			// 开屏位数据里面没有非原生的广告，直接走原生广告的处理
			showNativeSplashAd();
		}
	}

	@Override
	public AdSize getAdSize() {
		if (adSize == null) {
			// Full screen width and 78% of the height, truncated; e.g. a 1920-pixel-high screen
			// gives 1497. It is computed once and cached.
			adSize = new AdSize(ScreenUtils.getScreenWidth(),
                    (int)(ScreenUtils.getScreenHeight() * 0.78d));
		}

		return adSize;
	}

	/**
	 * 是否所有的数据都不可用
	 * @return true的话， 广告没法显示也不能显示
	 */
	private boolean isUnavailable() {
		// Any cleared weak reference, a missing listener or a map nulled by onDestroy means
		// nothing can be shown.
		return viewRef == null || viewRef.get() == null
				|| containerRef == null || containerRef.get() == null
				|| activityRef == null || activityRef.get() == null
				|| interactionListener == null || loadStateMap == null
				|| posDataList == null || adUtilsMap == null;
	}

	/**
	 * 尝试加载下一个广告
	 */
	private void tryLoadNext() {
		if (loadEnabled) {
			loadAd(requestIndex);
		}
	}

	/**
	 * 加载指定index的广告，原生广告或不支持的广告类型则跳到下一个
	 * @param index 广告的index
	 */
	private void loadAd(int index) {
		synchronized (this) {
			// Advanced before any check, so the next tryLoadNext moves past this index even when
			// it is skipped or returns early.
			++requestIndex;
		}

		if (isUnavailable() || finished) {
			return;
		}

		// Past the end of the list no further request is made.
		if (posDataList == null || index >= posDataList.size()) {
			return;
		}

		final SplashAdPosData posData = posDataList.get(index);

		// 如果是原生广告，不加载
		if (posData == null || posData.isNativeAd()) {
			tryLoadNext();
			return;
		}

		IADUtils adUtil = AdUtilFactory.getSplashAdUtil(posData.getAdSource(), posData.getAdPosId());
		// 不支持的开屏广告类型，算作加载结束
		if (adUtil == null) {
			synchronized (this) {
				++finishedCount;
			}
			// Once finishedCount reaches nonNativeCount the flow ends with a dismissal; otherwise
			// the next position is tried.
			if (finishedCount >= nonNativeCount) {
				showNativeSplashAd();
			} else {
				tryLoadNext();
			}
			return;
		}

		adUtilsMap.put(posData, adUtil);
		synchronized (this) {
			// Marked LOADING before the request starts, so a later success at a following index
			// waits for this one in showLoadedAd.
			loadStateMap.put(posData, LoadState.LOADING);
		}

		SplashAdTimeOutListener tmpListener = new SplashAdTimeOutListener(posData.getAdSource(), posData.getAdPosId()) {
			@Override
			protected void adAdLoaded() {
				if (isUnavailable() || finished) {
					return;
				}

				DDLog.d(TAG, "adAdLoaded index: " + index + " src: " + posData.getAdSource());
				loadEnabled = false; // 收到广告加载完成的通知，便不再加载新的广告
				synchronized (SplashAd.this) {
					++finishedCount;
					loadStateMap.put(posData, LoadState.SUCCESS);
				}
				// Even after a success the ad is shown only if no earlier-requested position is
				// still loading; otherwise the earlier position's own callback triggers the show
				// later.
				showLoadedAd();
			}

			@Override
			protected void adFailed(String failInfo) {
				if (isUnavailable() || finished) {
					return;
				}

				DDLog.d(TAG, "adFailed index: " + index + " src: " + posData.getAdSource() + " reason: " + failInfo);
				synchronized (SplashAd.this) {
					++finishedCount;

					// Removing the entry lets a later SUCCESS entry come first, so showLoadedAd
					// below can show it; e.g. [A LOADING, B SUCCESS] becomes [B SUCCESS] when A
					// fails.
					loadStateMap.remove(posData);
				}
				boolean showSuccess = showLoadedAd();
				if (!showSuccess) {
					if (finishedCount >= nonNativeCount) {
						showNativeSplashAd();
					} else {
						tryLoadNext();
					}
				}
			}
		};

		DDLog.d(TAG, "loadSplashAd index: " + index + " src: " + posData.getAdSource());
		// The timeout is passed in milliseconds, so the default 3 becomes 3000.
		adUtil.loadSplashAd(activityRef.get(), containerRef.get(), viewRef.get(),
				getAdSize(), requestTimeOut * 1000, tmpListener);
	}

	/**
	 * 结束开屏广告流程，通知广告关闭
	 */
	private void showNativeSplashAd() {
		DDLog.d(TAG, "showSplashNativeAd");
		if (isUnavailable() || finished) {
			return;
		}

		// Set before dismissing so that load callbacks still pending cannot show an ad afterwards.
		finished = true;
		for (SplashAdPosData posData : posDataList) {
			if (posData != null && posData.isNativeAd()) {
				IADUtils adUtils = adUtilsMap.get(posData);
				if (adUtils != null) {
					adUtilsMap.put(posData, adUtils);
				}
			}
		}
		interactionListener.onAdDismissed();
	}

	@SuppressWarnings("unused")
	private void showNativeAd(NativeAdData nativeAdData) {
		if(isUnavailable()) {
			return;
		}

		// Fills the container with a full-size, center-cropped image from the first image URL,
		// registers it for interaction and reports it as presented.
		if (nativeAdData != null) {
			Activity activity = activityRef.get();
			ViewGroup container = containerRef.get();
			ImageView adImageView = new ImageView(activity);
			adImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.removeAllViews();
			container.addView(adImageView);
			GlideImageLoader.bindImage(activity, nativeAdData.getImageUrlList().get(0), adImageView);
			nativeAdData.registerViewForInteraction(activity, container, adImageView, null);
			interactionListener.onAdPresent(nativeAdData.getAdSource(), true);
			DDLog.d(TAG, "showSplashNativeAd src: " + nativeAdData.getAdSource());
		}
	}

	/**
	 * 显示已经加载的广告
	 * @return 是否弹出广告
	 */
	private synchronized boolean showLoadedAd() {
		SplashAdPosData posData = null;
		boolean success = true;
		// loadStateMap是一个LinkedHashMap，所以键值对的顺序是插入的顺序
		// 只有前面没有正在加载的广告时，加载成功的广告才会显示
		for (Map.Entry<SplashAdPosData, LoadState> entry : loadStateMap.entrySet()) {
			// An earlier LOADING entry clears success, so the first SUCCESS after it is not chosen
			// and the loop stops there.
			if (entry.getValue() == LoadState.LOADING) {
				success = false;
			} else if (entry.getValue() == LoadState.SUCCESS) {
				if (success) {
					posData = entry.getKey();
				}
				break;
			}
		}

		if (posData == null) {
			return false;
		}

		IADUtils adUtil = adUtilsMap.get(posData);
		if (adUtil != null) {
			// Set before showing so that callbacks still pending from other requests return early.
			finished = true;
			DDLog.d(TAG, "showSplashAd src: " + posData.getAdSource());
			adUtil.showSplashAd(containerRef.get(), interactionListener);
			return true;
		}
		return false;
	}

}
