/*
 * Adapts the Baidu mobile ad SDK to the BaseAdUtil contract for native, rewarded video, splash and
 * banner ads, while draw and interstitial requests are answered with an immediate failure. Each
 * load method builds a Baidu SDK object with an anonymous listener that updates shared state
 * (isLoading, isRewardLoading, splashReady, the stored SDK objects), sends log events and then
 * forwards results to the caller's listener. Splash needs loadSplashAd and then showSplashAd after
 * onADLoaded. Rewarded video is reported as loaded only once its video is cached. Banners come
 * from a pool of AdView objects that is topped up to three before each show.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.IDownConfirmListener;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.nativead.INativeAdLoadListener;
import com.soldaren.common.ad.nativead.IVideoAdListener;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdInteractionListener;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.ad.rewardad.RewardAdData;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public class BaiduAdUtil extends BaseAdUtil {
	private static final String TAG = "BaiduAdUtil";
	//开屏广告相关
	private SplashAd splashAd;
	/**
	 * Assigned only inside showSplashAd when an ad is actually shown, so present, click and
	 * dismiss events reach the listener of the call that showed the ad; destroy clears it.
	 */
	private ISplashAdInteractionListener splashListener;
	/**
	 * True only between onADLoaded and the next show, failure, exception or new load; showSplashAd
	 * refuses to show while it is false.
	 */
	private boolean splashReady;


	/**
	 * 预加载的横幅广告视图，最多保留3个
	 */
	private Queue<AdView> bannerAdPool;
	/**
	 * Holds the reward ad from realLoadRewardAd until it is shown, fails to load or destroy runs;
	 * isAdAvailable of the RewardAdData reads this field.
	 */
	private RewardVideoAd rewardVideoAd;

	public BaiduAdUtil(Context context, EAdCpmType adCpmType, String appId, String posId, int adCount) {
		super(context, adCpmType, appId, posId, adCount);
		bannerAdPool = null;
		// Hands mAppId to BaiduNative's static setAppSid at construction, so it runs before this
		// instance makes any native request.
		BaiduNative.setAppSid(mContext, mAppId);
	}

	public BaiduAdUtil(String appId, String posId) {
		// Convenience constructor using the SDK-wide context, the NORMAL CPM type and an ad count
		// of 0.
		this(DDAdSdk.Ins.getContext(), EAdCpmType.NORMAL, appId, posId, 0);
	}

	@Override
	protected void realLoadNativeAd(final int count, final INativeAdLoadListener<NativeAdData> loadListener) {
		sendLog("请求");
		BaiduNative baiduNative = new BaiduNative(mContext, mPosId, new BaiduNative.BaiduNativeNetworkListener() {
			@Override
			public void onNativeFail(NativeErrorCode nativeErrorCode) {
				isLoading = false;
				// Both outcomes clear isLoading and report to loadNativeAdResult; a returned but
				// empty list still counts as true here, and the caller is then told it failed.
				loadNativeAdResult(false);
				sendLog("请求失败");
				if (nativeErrorCode != null) {
					sendFailLog(nativeErrorCode.name());
					DDLog.d(TAG, "loadAd failed. onNativeFail reason: " + nativeErrorCode.name());
				}
				if (loadListener != null) {
					loadListener.onAdFailed("请求失败");
				}
			}

			@Override
			public void onNativeLoad(List<NativeResponse> list) {
				isLoading = false;
				loadNativeAdResult(true);
				if (list == null || list.isEmpty()) {
					DDLog.d(TAG, "onADLoaded refs == null");
					sendLog("请求失败-返回广告个数0");
					sendFailLog("返回广告个数0");
					if (loadListener != null) {
						loadListener.onAdFailed("请求为空");
					}
					return;
				}
				sendLog("请求成功");
				DDLog.d(TAG, "onADLoaded ad size == " + list.size());
				handleNativeResponses(list, loadListener);
			}
		});

		// The confirm policy value is passed straight to the SDK; width and height are sent only
		// when mAdSize was configured.
		RequestParameters.Builder builder = new RequestParameters.Builder().downloadAppConfirmPolicy(3);
		if (mAdSize != null) {
			builder.setWidth(mAdSize.getWidth()).setHeight(mAdSize.getHeight());
		}
		RequestParameters requestParameters = builder.build();
		baiduNative.makeRequest(requestParameters);
	}

	/**
	 * Wraps each non-null response in a NativeAdData and delivers them in one onAdLoaded call;
	 * null entries are skipped, so 3 responses with one null yield a list of 2, and an all-null
	 * list still reaches onAdLoaded as empty.
	 */
	private void handleNativeResponses(List<NativeResponse> list, INativeAdLoadListener<NativeAdData> listener) {
		List<NativeAdData> adDataList = new ArrayList<>(list.size());
		for (final NativeResponse response : list) {
			if (response == null) {
				continue;
			}
			NativeAdData nativeAdData = new NativeAdData(EAdSource.BAIDU, mAdCpmType, mPosId) {

				@Override
				public void registerViewForInteraction(final Activity activity, @NonNull final ViewGroup adContainer, @NonNull final View clickView, final AdInteractionListener listener) {
					// The impression is recorded and the show logs are sent when the view is
					// registered, not when the user clicks; registering the same ad again records
					// it again.
					response.recordImpression(clickView);
					sendLog("展示");
					sendShowLog();
					if (listener != null) {
						listener.onAdShow();
					}

					clickView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 弹窗提示
							if (isDownloadApp()) {
								DDAdSdk.Ins.showConfirmDialog(activity, new IDownConfirmListener() {
									@Override
									public void onCancel() {
										sendLog("点击取消下载");
									}

									@Override
									public void onConfirm() {
										// Exceptions from the SDK click handling are caught here
										// so they do not escape the click callback.
										try {
											sendLog("点击");
											sendLog("点击确定下载");
											DDAdSdk.Ins.showClickTip();
											response.handleClick(clickView);
											if (listener != null) {
												listener.onAdClicked(null);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} else {
								try {
									sendLog("点击");
									DDAdSdk.Ins.showClickTip();
									response.handleClick(clickView);
									if (listener != null) {
										listener.onAdClicked(null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

					removeGdtNativeAdLogo(adContainer);
				}

				@Override
				public void setVideoAdListener(IVideoAdListener listener) {

				}
			};
			// At most one image URL is stored; the list is empty rather than null when the
			// response has no image.
			List<String> imageUrls = new ArrayList<>();
			if (response.getImageUrl() != null) {
				imageUrls.add(response.getImageUrl());
			}
			nativeAdData.setImageUrlList(imageUrls);
			nativeAdData.setImageWidth(response.getMainPicWidth());
			nativeAdData.setImageHeight(response.getMainPicHeight());
			nativeAdData.setTitle(response.getTitle());
			nativeAdData.setDownloadApp(response.isDownloadApp());
			nativeAdData.setDesc(response.getDesc());
			nativeAdData.setIcon(response.getIconUrl());
			adDataList.add(nativeAdData);
		}
		if (listener != null) {
			listener.onAdLoaded(adDataList);
		}
	}

	@Override
	public void realLoadRewardAd(Activity activity) {
		sendLog("请求");
		RewardVideoAd.RewardVideoAdListener adListener = new RewardVideoAd.RewardVideoAdListener() {
			// Shared between this SDK listener and the RewardAdData built below: showRewardAd sets
			// it, and onAdClose or removeListener clear it, after which later callbacks are
			// dropped.
			private IRewardAdInteractionListener interactionListener;

			@Override
			public void onAdShow() {
				sendLog("展示");
				sendShowLog();
				DDLog.d(TAG, "onAdShow: ");
				if (interactionListener != null) {
					interactionListener.onAdShow();
				}
			}

			@Override
			public void onAdClick() {
				sendLog("点击");
				DDLog.d(TAG, "onAdClick: ");
				DDAdSdk.Ins.showClickTip();
				if (interactionListener != null) {
					interactionListener.onAdClick();
				}
			}

			@Override
			public void onAdClose(float v) {
				sendLog("广告关闭");
				DDLog.d(TAG, "onAdClose: ");
				if (interactionListener != null) {
					interactionListener.onAdClose();
					interactionListener = null;
				}
			}

			@Override
			public void onVideoDownloadSuccess() {
				sendLog("视频已缓存");
				DDLog.d(TAG, "onVideoDownloadSuccess: ");
				// The ad counts as loaded only once its video is cached, so the load listener is
				// notified here rather than when the request returns.
				isRewardLoading = false;
				mRewardAdData = new RewardAdData(getAdSource(), mAdCpmType, getAdId()) {
					@Override
					public boolean isAdAvailable() {
						// Becomes false after the first show, because showRewardAd sets
						// rewardVideoAd to null.
						return rewardVideoAd != null && rewardVideoAd.isReady();
					}

					@Override
					public void showRewardAd(Activity activity, final IRewardAdInteractionListener listener) {
						interactionListener = listener;
						if (rewardVideoAd != null) {
							rewardVideoAd.show();
							// Dropping the reference after show means each loaded ad is shown at
							// most once and a new load is required.
							rewardVideoAd = null;
						}
					}

					@Override
					public void removeListener() {
						interactionListener = null;
					}
				};

				if (mRewardAdLoadListener != null) {
					mRewardAdLoadListener.onAdLoaded(-1, false);
					// Cleared after one notification so no later callback can report the same load
					// twice.
					mRewardAdLoadListener = null;
				}
			}

			@Override
			public void playCompletion() {
				sendLog("视频播放完成");
				DDLog.d(TAG, "playCompletion: ");
				if (interactionListener != null) {
					// Completing playback reports both video completion and reward verification to
					// the caller.
					interactionListener.onVideoComplete();
					interactionListener.onRewardVerify();
				}
			}

			@Override
			public void onAdFailed(String s) {
				String msg = "onAdFailed: s = " + s;
				sendLog("请求错误");
				sendFailLog(msg);
				DDLog.d(TAG, msg);
				isRewardLoading = false;
				// A failed load drops the ad so isAdAvailable cannot report it as ready.
				rewardVideoAd = null;
				if (mRewardAdLoadListener != null) {
					mRewardAdLoadListener.onAdFailed(s);
					mRewardAdLoadListener = null;
				}
			}

			@Override
			public void onVideoDownloadFailed() {
				sendLog("视频缓存失败");
				DDLog.d(TAG, "onVideoDownloadFailed: ");
				isRewardLoading = false;
				if (mRewardAdLoadListener != null) {
					mRewardAdLoadListener.onAdFailed("onVideoDownloadFailed");
					mRewardAdLoadListener = null;
				}
			}
		};

		// Assigned before load so that the RewardAdData created in onVideoDownloadSuccess can
		// check and show it.
		rewardVideoAd = new RewardVideoAd(mContext,
				mPosId, adListener,
				true);
		rewardVideoAd.load();
	}

	@Override
	public void loadDrawAd(int adCount, INativeAdLoadListener<DrawAdData> loadListener) {
		// Draw ads are not offered by this adapter; the failure is reported synchronously.
		if (loadListener != null) {
			loadListener.onAdFailed("不支持该类型广告");
		}
	}

	@Override
	protected void realLoadInterstitialAd(Activity activity, float rewardAmount, boolean rewardVerify) {
		// Interstitials are likewise unsupported; the listener is cleared after the single failure
		// report.
		if (mInterstitialAdLoadListener != null) {
			mInterstitialAdLoadListener.onAdFailed("不支持该类型广告");
			mInterstitialAdLoadListener = null;
		}
	}

	@Override
	public EAdSource getAdSource() {
		return EAdSource.BAIDU;
	}

	@Override
	public void loadSplashAd(Activity activity, ViewGroup container, View logoContainer, AdSize adSize, int timeoutMs, ISplashAdLoadListener loadListener) {
		try {
			// Readiness is reset at the start so a previous splash cannot be shown while this load
			// is pending.
			splashReady = false;
			sendLog("请求");
			SplashAdListener listener = new SplashAdListener() {
				@Override
				public void onAdDismissed() {
					DDLog.d(TAG, "onAdDismissed: ");
					sendLog("关闭");
					if (splashListener != null) {
						splashListener.onAdDismissed();
					}
				}

				@Override
				public void onAdFailed(String s) {
					splashAd = null;
					splashReady = false;
					DDLog.e(TAG, "onAdFailed: reason = " + s);
					sendLog("请求失败");
					sendFailLog(s);
					if (loadListener != null) {
						loadListener.onAdFailed(s);
					}
				}

				@Override
				public void onAdPresent() {
					DDLog.d(TAG, "onAdPresent: ");
					sendLog("展示");
					sendShowLog();
					if (splashListener != null) {
						splashListener.onAdPresent(EAdSource.BAIDU, false);
					}
				}

				@Override
				public void onAdClick() {
					DDLog.d(TAG, "onAdClick: ");
					sendLog("点击");
					DDAdSdk.Ins.showClickTip();
					if (splashListener != null) {
						splashListener.onAdClick();
					}
				}

				@Override
				public void onADLoaded() {
					splashReady = true;
					DDLog.d(TAG, "onADLoaded: ");
					sendLog("请求成功");
					if (loadListener != null) {
						loadListener.onAdLoaded(false);
					}
				}
			};
			// Creation and load sit inside the try so an exception thrown synchronously by the SDK
			// becomes a failure report instead of propagating to the caller.
			splashAd = new SplashAd(activity, container, listener, mPosId, true, null, timeoutMs, false, false);
			splashAd.load();
		} catch (Exception e) {
			splashAd = null;
			splashReady = false;
			sendLog("请求失败-异常");
			sendFailLog("请求失败-异常 e: " + e.getMessage());
			if (loadListener != null) {
				loadListener.onAdFailed("load bd splash ad failed!");
			}
		}
	}

	@Override
	public void showSplashAd(ViewGroup container, ISplashAdInteractionListener listener) {
		try {
			sendLog("展示机会");
			// If no splash is loaded and ready, nothing is shown and the given listener is never
			// called.
			if (splashAd != null && splashReady) {
				this.splashListener = listener;
				splashAd.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendLog("展示失败-异常");
			sendFailLog("展示失败-异常 e: " + e.getMessage());
		} finally {
			splashAd = null;
			splashReady = false;
		}
	}

	@Override
	public void destroy() {
		// Base cleanup runs first, then the Baidu references are dropped; the pool is set to null
		// so a later preload starts a fresh one.
		super.destroy();
		splashAd = null;
		splashListener = null;
		rewardVideoAd = null;
		if (bannerAdPool != null) {
			bannerAdPool.clear();
			bannerAdPool = null;
		}
	}

	@Override
	public void preloadBannerAd(Activity activity) {
		// The pool is created lazily and refilled to three views; with one view left, two new
		// AdView objects are created for mPosId.
		if (bannerAdPool == null) {
			bannerAdPool = new LinkedList<>();
		}
		if (bannerAdPool.size() < 3) {
			int size = 3 - bannerAdPool.size();
			for (int i = 0; i < size; i++) {
				AdView adView = new AdView(activity, mPosId);
				bannerAdPool.add(adView);
			}
		}
	}

	@Override
	public void showBannerAd(Activity activity, ViewGroup container, final IBannerAdListener adListener) {
		// Preloading first guarantees a non-null, filled pool, so poll normally returns a view;
		// the null branch reports failure with an empty message.
		preloadBannerAd(activity);
		final AdView adView = bannerAdPool.poll();
		if (adView == null) {
			if (adListener != null) {
				adListener.onAdFailed("");
			}
			return;
		}
		sendLog("请求");
		// With a null container the view is never attached, but its listener is still set.
		if (container != null) {
			container.removeAllViews();
			container.addView(adView);
		}
		adView.setListener(new AdViewListener() {
			@Override
			public void onAdSwitch() {
				DDLog.d(TAG, "onAdSwitch: ");
				sendLog("切换");
			}

			@Override
			public void onAdShow(JSONObject jsonObject) {
				DDLog.d(TAG, "onAdShow: ");
				sendLog("展示");
				sendShowLog();
				if (adListener != null) {
					adListener.onAdPresent();
				}
			}

			@Override
			public void onAdReady(AdView adView) {
				DDLog.d(TAG, "onAdReady: ");
			}

			@Override
			public void onAdFailed(String s) {
				DDLog.d(TAG, "onAdFailed: " + s);
				sendLog("失败");
				sendFailLog(s);
				if (adListener != null) {
					adListener.onAdFailed(s);
				}
			}

			@Override
			public void onAdClick(JSONObject jsonObject) {
				DDLog.d(TAG, "onAdClick: ");
				sendLog("点击");
				DDAdSdk.Ins.showClickTip();
				if (adListener != null) {
					adListener.onAdClick();
				}
			}

			@Override
			public void onAdClose(JSONObject jsonObject) {
				DDLog.d(TAG, "onAdClose: ");
				sendLog("关闭");
				if (adListener != null) {
					adListener.onAdDismissed();
				}
			}
		});
	}
}
