/*
 * Adapts the TTAdSdk to the app's IADUtils interface for a single ad position id. init configures
 * the SDK once per process. Banner, feed (native) and draw ads are requested ahead of time into
 * per-type in-memory lists, and the get methods hand them out one at a time. Reward video and
 * splash ads are requested on demand and shown as soon as they load. Each pooled type builds its
 * TTAdNative and AdSlot lazily, and the SDK objects are wrapped in the app's IBannerAdData,
 * NativeAdData and DrawAdData types, whose listeners receive the SDK callbacks. For feed and draw
 * ads, initNativeAd or initDrawAd must run first, because the get methods return null while their
 * list is still null.
 */
package com.soldaren.common.advertisement.adutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.soldaren.common.AppExecutors;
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
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.AppUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdUtil implements IADUtils {
	private Context appContext;	///< 加载广告的上下文环境
	private String adId;
	private String sourceKey;

	// 开屏广告加载超时时间
	private static final int splashTimeoutMs = 5000;

	// 信息流的请求广告数
	private static final int defaultAdCount = 3;

	// 信息流广告的缓存数量
	private static final int feedCacheSize = 6;

	private static final int requestTimeoutMs = 5000;


	private TTAdNative feedAdNative = null;
	private AdSlot feedAdSlot = null;
	/**
	 * Stays null until the first successful feed load adopts the SDK's list. getNativeAd then
	 * draws from the front of this list, and later loads append to it.
	 */
	private List<TTFeedAd> feedAds = null;
	private AdSize nativeAdSize = null;
	/**
	 * Set while a feed request or batch is outstanding, so loadFeedAds does not start another one.
	 * The callbacks clear it.
	 */
	private boolean feedAdLoading = false;
	/**
	 * Counts the callbacks, success or error, of the current refill batch. It is reset to 0 when
	 * each batch starts, and the batch counts as finished when this reaches its request count.
	 */
	private int feedLoadCount = 0;

	private TTAdNative bannerAdNative = null;
	private AdSlot bannerAdSlot = null;
	/**
	 * Filled asynchronously by the loadBannerAd callbacks and drained from the front by
	 * getBannerAdData.
	 */
	private List<TTBannerAd> bannerAds;

	private TTAdNative drawAdNative = null;
	private AdSlot drawAdSlot = null;
	/**
	 * Stays null until the first non-empty draw load. That SDK list becomes the pool itself, and
	 * later loads append to it.
	 */
	private List<TTDrawFeedAd> drawAds = null;
	private AdSize drawAdSize = null;
	private boolean drawAdLoading = false;
	/**
	 * Process-wide flag, set before TTAdSdk.init runs. Any later init call is ignored, even one
	 * with a different appId.
	 */
	private static boolean sdkInitialized = false;

	private static final String TAG = "TTAdUtil";


	/**
	 * Package-private, so instances are created only inside this package. The SDK natives built
	 * later use the application context taken here.
	 */
	TTAdUtil(String sourceKey, String adId) {
		this.sourceKey = sourceKey;
		this.adId = adId;
		this.appContext = BaseApplicatoin.getContext();
	}

	/**
	 * Initializes the SDK only on the first call. A null or empty app name from AppUtils is
	 * replaced by an empty string before it goes into the config.
	 */
	public static void init(String appId) {
		if (!sdkInitialized) {
			sdkInitialized = true;

			Context app = BaseApplicatoin.getContext();
			String appName = AppUtils.getAppName(app);
			if (TextUtils.isEmpty(appName)) {
				appName = "";
			}
			TTAdSdk.init(app,
					new TTAdConfig.Builder()
							.appId(appId)
							.useTextureView(true) //使用TextureView控件播放视频
							.appName(appName)	//用于标识在广告后台上报的app名称
							.titleBarTheme(1)
							.allowShowNotify(true) //是否允许sdk展示通知栏提示
							.allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
							.debug(false)
							.directDownloadNetworkType(4) //允许直接下载的网络状态
							.supportMultiProcess(false)
							.build());
			DDLog.d(TAG, "TTVersion = " + TTAdSdk.getAdManager().getSDKVersion());
		}
	}


	/**
	 * A null size falls back to the full screen size. The draw slot is rebuilt on every call with
	 * an ad count of 3. If this runs before initDrawAd, that slot is kept, because initDrawAd
	 * builds its own slot (count 2) only when none exists.
	 */
	@Override
	public void setDrawAdSize(AdSize size) {
		drawAdSize = size;
		if (drawAdSize == null) {
			drawAdSize = new AdSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
		}
		drawAdSlot = new AdSlot.Builder()
				.setCodeId(adId) //广告位id
				.setSupportDeepLink(true)
				.setImageAcceptedSize(drawAdSize.getWidth(), drawAdSize.getHeight())
				.setAdCount(3)
		        .build();
	}

	/**
	 * A null size falls back to screen width by 180dp. The ad count of 3 set here does not reach
	 * the requests, because loadFeedAds sets the slot's count to 1 before each request.
	 */
	@Override
	public void setNativeAdSize(AdSize size) {
		nativeAdSize = size;
		if (nativeAdSize == null) {
			nativeAdSize = new AdSize(ScreenUtils.getScreenWidth(), (int) DensityUtils.dp2px(180.0F));
		}
		feedAdSlot = new AdSlot.Builder()
				.setCodeId(adId) //广告位id
				.setSupportDeepLink(true)
				.setImageAcceptedSize(nativeAdSize.getWidth(), nativeAdSize.getHeight())
				.setAdCount(3)
				.build();
	}

	@Override
	public String getAdId() {
		return adId;
	}

	/**
	 * Only the context is released; the pools and the natives remain. Later calls that create a
	 * native pass the now-null appContext to the SDK.
	 */
	@Override
	public void destory() {
		appContext = null;
	}

	/**
	 * Interstitial ads are not served by this class: this always returns null and the preload
	 * below does nothing.
	 */
	@Override
	public InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize size) {
		return null;
	}

	@Override
	public void preloadInterstitialAd(Activity activity, @NonNull AdSize size) {

	}

	/**
	 * The native is bound to the application context of the first activity passed in and reused
	 * after that. One request is
	 * issued for each ad missing from the pool of 3.
	 */
	@Override
	public void preloadBannerAd(Activity activity) {
		if (bannerAdNative == null) {
			bannerAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
		}
		if (bannerAdSlot == null) {
			bannerAdSlot = new AdSlot.Builder()
					.setCodeId(adId) //广告位id
					.setSupportDeepLink(true)
					.setImageAcceptedSize(ScreenUtils.getScreenWidth(), (int) DensityUtils.dp2px(60.0F))
					.build();
		}

		if (bannerAds == null) {
			bannerAds = new ArrayList<>();
		}
		// The count covers only ads already delivered, not requests still in flight. For example,
		// with 1 ad pooled, needed is 2 and two single-banner requests go out.
		if (bannerAds.size() < 3) {
			int needed = 3 - bannerAds.size();
			int i = 0;
			while (i < needed) {
				bannerAdNative.loadBannerAd(bannerAdSlot, new TTAdNative.BannerAdListener() {
					@Override
					public void onError(int code, String message) {
						DDLog.e(TAG, "onError: " + message + "(" + code + ")");
					}

					@Override
					public void onBannerAdLoad(TTBannerAd ad) {
						// Only ads that have a banner view are pooled, because the wrapper's
						// getView returns that view. Each pooled ad rotates its slides every 5
						// seconds.
						if (ad != null && ad.getBannerView() != null) {
							bannerAds.add(ad);
							ad.setSlideIntervalTime(5 * 1000);
						}
					}
				});
				i++;
			}
		}
	}

	/**
	 * Tops up the pool first, but that top-up is asynchronous, so with an empty pool this call
	 * returns null and a later call can succeed. The ad taken is removed from the pool, so each ad
	 * is handed out once.
	 */
	@Override
	public IBannerAdData getBannerAdData(Activity activity, IBannerAdListener listener) {
		preloadBannerAd(activity);
		if (bannerAds.size() == 0) {
			return null;
		}

		final TTBannerAd bannerAd = bannerAds.get(0);
		bannerAds.remove(0);

		// loadData and destory do nothing; the wrapper serves only the SDK's banner view and the
		// source tags.
		final IBannerAdData data = new IBannerAdData() {
			@Override
			public void loadData() {
			}

			@Override
			public void destory() {
			}

			@Override
			public String getAdId() {
				return adId;
			}

			@Override
			public EAdSource getAdSource() {
				return EAdSource.TOUTIAO;
			}

			@Override
			public View getView() {
				return bannerAd.getBannerView();
			}
		};

		// Clicks and shows go to the listener passed in and also to the wrapper's own view
		// listener. That listener is looked up when the event fires, so a caller can set it after
		// this method returns.
		bannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				if (listener != null) {
					listener.onAdClick();
				}
				if (data.getAdViewListener() != null) {
					data.getAdViewListener().onAdClick();
				}
			}

			@Override
			public void onAdShow(View view, int type) {
				if (listener != null) {
					listener.onAdPresent();
				}
				if (data.getAdViewListener() != null) {
					data.getAdViewListener().onAdPresent();
				}

			}
		});

		bannerAd.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {

			}

			@Override
			public void onDownloadActive(long l, long l1, String s, String s1) {

			}

			@Override
			public void onDownloadPaused(long l, long l1, String s, String s1) {

			}

			// Of the download events, only a failure is reported, as onAdFailed with the file
			// name. The other download callbacks are empty.
			@Override
			public void onDownloadFailed(long l, long l1, String fileName, String s1) {
				if (listener != null) {
					listener.onAdFailed(fileName);
				}
				if (data.getAdViewListener() != null) {
					data.getAdViewListener().onAdFailed(fileName);
				}
			}

			@Override
			public void onDownloadFinished(long l, String s, String s1) {

			}

			@Override
			public void onInstalled(String s, String s1) {

			}
		});
		return data;
	}


	/**
	 * The unified native path is not served here: this returns null, init does nothing, and
	 * hasInitNativeUnifiedAd always reports false.
	 */
	@Override
	public NativeAdData getNativeUnifiedAD() {
		return null;
	}

	@Override
	public void initNativeUnifiedAd() {

	}

	@Override
	public boolean hasInitNativeUnifiedAd(){
		return false;
	}

	/**
	 * Builds the native from appContext and uses the default size if setNativeAdSize was never
	 * called. It then starts a single immediate load only when the pool is missing or empty.
	 */
	@Override
	public void initNativeAd() {
		if (feedAdNative == null) {
			feedAdNative = TTAdSdk.getAdManager().createAdNative(appContext);
		}
		if (nativeAdSize == null) {
			nativeAdSize = new AdSize(ScreenUtils.getScreenWidth(), (int) DensityUtils.dp2px(180.0F));
		}
		if (feedAdSlot == null) {
			feedAdSlot = new AdSlot.Builder()
					.setCodeId(adId) //广告位id
					.setSupportDeepLink(true)
					.setImageAcceptedSize(nativeAdSize.getWidth(), nativeAdSize.getHeight())
					.setAdCount(defaultAdCount)
					.build();
		}

		if (null == feedAds || feedAds.size() <= 0) {
			loadFeedAds(true);
		}
	}

	/**
	 * Returns true only once a feed load has succeeded and set feedAds, not merely because
	 * initNativeAd has returned.
	 */
	@Override
	public boolean hasInitNativeAd() {
		return (feedAds != null);
	}

	/**
	 * With 2 ads pooled (fewer than defaultAdCount 3), a refill starts and one ad is returned.
	 * With 0 pooled, a refill starts and null is returned. With no pool yet, null is returned and
	 * nothing is loaded.
	 */
	@Override
	public NativeAdData getNativeAd() {
		// 获取缓存的广告数据，缓存不足时补充加载广告条目。
		TTFeedAd feedAd = null;
		if (feedAds != null) {
			if (feedAds.size() > 0) {
				if (feedAds.size() < defaultAdCount) {
					loadFeedAds(false);
				}
				feedAd = feedAds.get(0);
				feedAds.remove(0);
			} else {
				loadFeedAds(false);
			}
		}

		if (feedAd == null) {
			return null;
		}

		final TTFeedAd ttFeedAd = feedAd;
		// onResume and bindMediaView do nothing here. Only the interaction registration reaches
		// the SDK ad.
		NativeAdData data = new NativeAdData() {
			@Override
			public Bitmap getAdLogo() {
				return ttFeedAd.getAdLogo();
			}

			@Override
			public View getAdVideoView() {
				return ttFeedAd.getAdView();
			}

			@Override
			public void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull View clickView, NativeAdData.AdInteractionListener listener) {
				// The listener must not be null. onAdCreativeClick and onAdShow call it directly,
				// and only onAdClicked catches exceptions.
				ttFeedAd.registerViewForInteraction(container, clickView, new TTNativeAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, TTNativeAd ttNativeAd) {
						try {
							listener.onAdClicked(view);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
						listener.onAdCreativeClick(view);

					}

					@Override
					public void onAdShow(TTNativeAd ttNativeAd) {
						listener.onAdShow();
					}
				});
			}

			@Override
			public void onResume() {

			}



			@Override
			public void bindMediaView(MediaView mediaView, VideoOption vo, NativeADMediaListener listener){

			}
		};
		data.setTitle(ttFeedAd.getTitle());
		// An interaction type of 4 marks the ad as an app download.
		data.setDownloadApp(ttFeedAd.getInteractionType() == 4);
		data.setDesc(ttFeedAd.getDescription());
		if (ttFeedAd.getIcon() != null) {
			data.setIcon(ttFeedAd.getIcon().getImageUrl());
		}
		data.setSource(ttFeedAd.getSource());
		data.setButtonText(ttFeedAd.getButtonText());

		// Image mode 5 maps to VIDEO, 4 maps to GROUP_IMAGE, and any other value maps to IMAGE.
		if (ttFeedAd.getImageMode() == 5) {
			data.setAdDataType(EAdDataType.VIDEO);
		} else if (ttFeedAd.getImageMode() == 4) {
			data.setAdDataType(EAdDataType.GROUP_IMAGE);
		} else {
			data.setAdDataType(EAdDataType.IMAGE);
		}

		List<String> urls = new ArrayList<>();
		int width = 0;
		int height = 0;
		// Collects the URLs of valid images in order. The size comes from the first image whose
		// width and height are both nonzero; for example, images of 0x0 and then 640x360 give
		// 640x360. If no image qualifies, both stay 0.
		if (ttFeedAd.getImageList() != null) {
			for (TTImage image : ttFeedAd.getImageList()) {
				if (image != null && image.isValid() && image.getImageUrl() != null) {
					urls.add(image.getImageUrl());

					if (width == 0 || height == 0) {
						width = image.getWidth();
						height = image.getHeight();
					}
				}
			}
		}

		data.setImageUrlList(urls);
		data.setImageWidth(width);
		data.setImageHeight(height);
		data.setAdPosId(adId);
		data.setAdSource(EAdSource.TOUTIAO);

		return data;
	}

	/**
	 * Works like getNativeAd, but it starts a refill when fewer than 2 draw ads are pooled. With
	 * no pool yet it returns null without loading.
	 */
	@Override
	public DrawAdData getDrawAd() {
		// 获取缓存的draw广告数据，缓存不足时补充加载draw广告条目。
		TTDrawFeedAd drawFeedAd = null;
		if (drawAds != null) {
			if (drawAds.size() > 0) {
				if (drawAds.size() < 2) {
					loadDrawAds();
				}
				drawFeedAd = drawAds.get(0);
				drawAds.remove(0);
			} else {
				loadDrawAds();
			}
		}
		if (drawFeedAd == null) {
			return null;
		}

		final TTDrawFeedAd ttDrawFeedAd = drawFeedAd;
		// Offers two registration forms. The list form passes separate click views and creative
		// views to the SDK; the other registers a single click view.
		DrawAdData data = new DrawAdData() {
			@Override
			public Bitmap getAdLogo() {
				return ttDrawFeedAd.getAdLogo();
			}

			@Override
			public View getAdVideoView() {
				return ttDrawFeedAd.getAdView();
			}

			@Override
			public void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull List<View> clickViews,
												   @Nullable List<View> creativeViews, NativeAdData.AdInteractionListener listener) {
				ttDrawFeedAd.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, TTNativeAd ttNativeAd) {
						try {
							listener.onAdClicked(view);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
						listener.onAdCreativeClick(view);

					}

					@Override
					public void onAdShow(TTNativeAd ttNativeAd) {
						listener.onAdShow();
					}
				});
			}

			@Override
			public void onResume() {
				 }

			// Video interruption and the pause icon are passed straight to the SDK draw ad.
			@Override
			public void setCanInterruptVideoPlay(boolean canInterrupt) {
				ttDrawFeedAd.setCanInterruptVideoPlay(canInterrupt);
			}

			@Override
			public void setPauseIcon(Bitmap bitmap, int position) {
				ttDrawFeedAd.setPauseIcon(bitmap, position);
			}

			@Override
			public void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull View clickView, NativeAdData.AdInteractionListener listener) {
				ttDrawFeedAd.registerViewForInteraction(container, clickView, new TTNativeAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, TTNativeAd ttNativeAd) {
						try {
							listener.onAdClicked(view);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
						listener.onAdCreativeClick(view);

					}

					@Override
					public void onAdShow(TTNativeAd ttNativeAd) {
						listener.onAdShow();
					}
				});
			}

			@Override
			public void bindMediaView(MediaView mediaView, VideoOption vo, NativeADMediaListener listener){

			}



		};
		// Fills the fields exactly as getNativeAd does, including the interaction-type and
		// image-mode mappings.
		data.setTitle(drawFeedAd.getTitle());
		data.setDownloadApp(drawFeedAd.getInteractionType() == 4);
		data.setDesc(drawFeedAd.getDescription());
		if (drawFeedAd.getIcon() != null) {
			data.setIcon(drawFeedAd.getIcon().getImageUrl());
		}
		data.setSource(drawFeedAd.getSource());
		data.setButtonText(drawFeedAd.getButtonText());

		if (drawFeedAd.getImageMode() == 5) {
			data.setAdDataType(EAdDataType.VIDEO);
		} else if (drawFeedAd.getImageMode() == 4) {
			data.setAdDataType(EAdDataType.GROUP_IMAGE);
		} else {
			data.setAdDataType(EAdDataType.IMAGE);
		}

		List<String> urls = new ArrayList<>();
		int width = 0;
		int height = 0;
		if (drawFeedAd.getImageList() != null) {
			for (TTImage image : drawFeedAd.getImageList()) {
				if (image != null && image.isValid() && image.getImageUrl() != null) {
					urls.add(image.getImageUrl());

					if (width == 0 || height == 0) {
						width = image.getWidth();
						height = image.getHeight();
					}
				}
			}
		}

		data.setImageUrlList(urls);
		data.setImageWidth(width);
		data.setImageHeight(height);
		data.setAdPosId(adId);
		data.setAdSource(EAdSource.TOUTIAO);

		return data;
	}

	/**
	 * Returns true only after the first non-empty draw load.
	 */
	@Override
	public boolean hasInitDrawAd() {
		return (drawAds != null);
	}

	/**
	 * This native comes from TTAdManagerFactory rather than TTAdSdk. A load is started on every
	 * call, but loadDrawAds skips it while a request is already pending.
	 */
	@Override
	public void initDrawAd() {
		if (drawAdNative == null) {
			drawAdNative = TTAdManagerFactory.getInstance(appContext).createAdNative(appContext);
		}
		if (drawAdSize == null) {
			drawAdSize = new AdSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
		}
		if (drawAdSlot == null) {
			drawAdSlot = new AdSlot.Builder()
					.setCodeId(adId) //广告位id
					.setSupportDeepLink(true)
					.setImageAcceptedSize(drawAdSize.getWidth(), drawAdSize.getHeight())
					.setAdCount(2)
					.build();
		}

		loadDrawAds();
	}

	/**
	 * Creates a new native and slot on each call; nothing is cached. The token is sent as the user
	 * id, the orientation is vertical, and the ad is shown as soon as it loads.
	 */
	@Override
	public void loadRewardAd(final Activity activity, String token, final WallpaperRewardAdListener listener) {
		TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(appContext);
		// A missing native is reported to the listener as a failure with an empty message.
		if (mTTAdNative == null) {
			if (listener != null) {
				listener.onAdFailed("");
			}
			return;
		}

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(adId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
				.setUserID(token)
				.setMediaExtra("media_extra")
				.setOrientation(TTAdConstant.VERTICAL)
				.build();

		mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				DDLog.d(TAG, message);
				if (listener != null) {
					listener.onAdFailed(message);
				}
			}

			//视频广告加载后，视频资源缓存到本地的回调
			@Override
			public void onRewardVideoCached() {
				DDLog.d(TAG, "rewardVideoAd video cached");
			}

			@Override
			public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
				DDLog.d(TAG, "rewardVideoAd loaded");

				if (ad == null) {
					if (listener != null) {
						listener.onAdFailed("");
					}
					return;
				}
				// Of the interaction events, only show and close reach the listener. Clicks,
				// completion, video errors, skips and reward verification are only logged or
				// ignored.
				ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
					@Override
					public void onAdShow() {
						DDLog.d(TAG, "rewardVideoAd show");
						if (listener != null) {
							listener.onAdShow();
						}
					}

					@Override
					public void onAdVideoBarClick() {
						DDLog.d(TAG, "rewardVideoAd bar click");
					}

					@Override
					public void onAdClose() {
						DDLog.d(TAG, "rewardVideoAd close");
						if (listener != null) {
							listener.onAdClose();
						}
					}

					//视频播放完成回调
					@Override
					public void onVideoComplete() {
						DDLog.d(TAG, "rewardVideoAd complete");
					}

					@Override
					public void onVideoError() {
						DDLog.d(TAG, "rewardVideoAd error");
					}

					//奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
					@Override
					public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
						DDLog.d(TAG, "verify:" + rewardVerify + " amount:" + rewardAmount +
								" name:" + rewardName );
					}

					@Override
					public void onSkippedVideo() {

					}
				});

				// showRewardVideoAd is run through the main-thread executor. Nothing is shown if
				// activity is null.
				AppExecutors.getInstance().mainThread().execute(new Runnable() {
					@Override
					public void run() {
						if (activity != null) {
							ad.showRewardVideoAd(activity);
						}
					}
				});

			}
		});
	}

	/**
	 * size must be non-null because its dimensions go into the slot. The native is built from the
	 * activity, and splashTimeoutMs is passed to the SDK as the load timeout.
	 */
	@Override
	public void showSplashAd(final Activity activity, final ViewGroup container, AdSize size, final WallpaperSplashAdListener listener) {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(adId) //广告位id
				.setSupportDeepLink(true)
				.setImageAcceptedSize(size.getWidth(), size.getHeight())
				.build();


		DDLog.d(TAG, "showSplashAd: width = " + container.getWidth() + "  height = " + container.getHeight());

		TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int code, String ttSplashMessage) {
				DDLog.e(TAG, "onError: reason = " + ttSplashMessage);
				if (listener != null) {
					listener.onAdFailed(ttSplashMessage);
				}
			}

			@Override
			public void onTimeout() {
				DDLog.e(TAG, "onTimeout: reason = timeout");
				if (listener != null) {
					// A timeout is reported as a failure with the message "time out".
					listener.onAdFailed("time out");
				}
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ttSplashAd) {
				// A null splash ad is dropped, and the listener gets no callback in this case.
				if (ttSplashAd == null) {
					return;
				}

				DDLog.d(TAG, "onSplashAdLoad: ");
				//获取SplashView
				View splashView = ttSplashAd.getSplashView();
				//把SplashView 添加到ViewGroup中
				container.removeAllViews();
				// The container's existing children were removed just before, so the splash view
				// is its only child.
				container.addView(splashView);

				ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int i) {
						DDLog.d(TAG, "onAdClicked: i = " + i);
						if (listener != null) {
							listener.onAdClick();
						}
					}

					@Override
					public void onAdShow(View view, int i) {
						DDLog.d(TAG, "onAdShow: " + i);
						if (listener != null) {
							listener.onAdPresent();
						}
					}

					// Both a skip and the end of the countdown are reported as onAdDismissed.
					@Override
					public void onAdSkip() {
						DDLog.d(TAG, "onAdSkip: ");
						if (listener != null) {
							listener.onAdDismissed();
						}
					}

					@Override
					public void onAdTimeOver() {
						DDLog.d(TAG, "onAdTimeOver: ");
						if (listener != null) {
							listener.onAdDismissed();
						}
					}
				});
			}
		}, splashTimeoutMs);
	}


	/**
	 * Requires drawAdNative and drawAdSlot from initDrawAd. getDrawAd calls this only once drawAds
	 * exists, which in turn needs a successful load after initDrawAd.
	 */
	private void loadDrawAds() {
		if (drawAdLoading) {
			return;
		}
		drawAdLoading = true;
		drawAdNative.loadDrawFeedAd(drawAdSlot, new TTAdNative.DrawFeedAdListener() {
			@Override
			public void onError(int code, String message) {
				DDLog.e(TAG, "onError: " + message + "(" + code + ")");
				drawAdLoading = false;
			}

			@Override
			public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
				drawAdLoading = false;
				if (list == null || list.isEmpty()) {
					DDLog.e(TAG, "onDrawAdLoad: ad is null");
				} else {
					if (drawAds != null) {
						drawAds.addAll(list);
					} else {
						// The SDK's list object becomes the pool, so getDrawAd's remove(0) acts on
						// it directly.
						drawAds = list;
					}
				}
			}
		});
	}

	/**
	 * Does nothing while a load is pending or before initNativeAd has built the native and slot.
	 * The immediate path sends a single request; the refill path sends one request for each free
	 * place up to feedCacheSize.
	 */
	private void loadFeedAds(boolean isImmediate) {
		if (feedAdLoading || feedAdNative == null || feedAdSlot == null) {
			return;
		}
		feedAdLoading = true;
		if (isImmediate) {
			// Both paths set the slot's count to 1, overriding the count it was built with.
			feedAdSlot.setAdCount(1);
			feedAdNative.loadFeedAd(feedAdSlot, new TTAdNative.FeedAdListener() {
				@Override
				public void onError(int code, String message) {
					DDLog.e(TAG, "onError: " + message + "(" + code + ")");
					feedAdLoading = false;
				}

				@Override
				public void onFeedAdLoad(List<TTFeedAd> list) {
					feedAdLoading = false;
					if (list == null || list.isEmpty()) {
						DDLog.e(TAG, "onFeedAdLoad: ad is null");
					} else {
						if (feedAds != null) {
							feedAds.addAll(list);
						} else {
							// As with draw ads, the first non-empty list returned by the SDK
							// becomes the pool itself.
							feedAds = list;
						}
					}
				}
			});
		} else {
			feedAdSlot.setAdCount(1);
			if (feedAds == null) {
				feedAds = new ArrayList<>();
			}
			// For example, with 2 ads pooled, needed is 6 - 2 = 4 and four requests go out.
			// feedAdLoading is cleared when the fourth callback arrives, whether it is a success
			// or an error.
			if (feedAds.size() < feedCacheSize) {
				final int needed = feedCacheSize - feedAds.size();
				feedLoadCount = 0;
				for (int i = 0; i < needed; i++) {
					feedAdNative.loadFeedAd(feedAdSlot, new TTAdNative.FeedAdListener() {
						@Override
						public void onError(int code, String message) {
							feedLoadCount++;
							DDLog.e(TAG, "onError: " + message + "(" + code + ")");

							if (feedLoadCount == needed) {
								feedAdLoading = false;
							}
						}

						@Override
						public void onFeedAdLoad(List<TTFeedAd> list) {
							feedLoadCount++;
							if (feedLoadCount == needed) {
								feedAdLoading = false;
							}

							if (list == null || list.isEmpty()) {
								DDLog.e(TAG, "onFeedAdLoad: ad is null");
							} else {
								// Only the first ad of each returned list is kept.
								TTFeedAd feedAd = list.get(0);
								//将该feedAd缓存到容器中，获取广告数据时拿出一个进行展示。
								if (feedAds != null && feedAd != null) {
									feedAds.add(feedAd);
								}
							}
						}
					});
				}

			} else {
				// The pool already holds feedCacheSize ads, so no request is sent and the flag is
				// cleared at once.
				feedAdLoading = false;
			}
		}
	}
}
