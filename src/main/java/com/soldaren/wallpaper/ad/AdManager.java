/*
 * Central singleton that turns server-config JSON strings into cached lists of ad-position
 * objects, initializes the ad SDK and drives preloading. initAdSDK builds the SDK config with
 * device, image, dialog and statistics callbacks, registers onAdSdkInitFinished, and subscribes to
 * config changes. On a config change, OnConfigListener re-initializes the SDK and drops the cached
 * lists so each lazy getter re-parses its key on the next call. preloadAd and preloadBannerAd
 * record a request flag before checking SDK readiness, so a call made too early is replayed by
 * onAdSdkInitFinished. sortAdPosList splits a parsed list into ascending order tiers plus a
 * separate bidding bucket.
 */
package com.soldaren.wallpaper.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.baidu.mobads.MobadsPermissionSettings;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.ad.DDAdConfig;
import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ad.IDownConfirmListener;
import com.soldaren.common.ad.dialog.ApkInfo;
import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.BigToastUtils;
import com.soldaren.wallpaper.ad.bannerad.FullscreenBannerAd;
import com.soldaren.wallpaper.ad.bannerad.MineBottomBannerAd;
import com.soldaren.wallpaper.ad.drawad.DrawAdPosData;
import com.soldaren.wallpaper.ad.interstitial.InterstitialAdPosData;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.ad.nativead.NativeAdPosData;
import com.soldaren.wallpaper.ad.nativead.VideoLoadingNativeAd;
import com.soldaren.wallpaper.ad.rewardad.RewardAdPosData;
import com.soldaren.wallpaper.ad.splashad.SplashAdPosData;
import com.soldaren.wallpaper.ad.utils.AdPermissionListActivity;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.AdReguConfig;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.MelnodexUserID;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class AdManager implements IServerConfig.IConfigListener {
	private static final String TAG = "AdManager";

	/**
	 * Each list is built lazily by its getter and kept until clearAdPosLists nulls it; null means
	 * not parsed yet or parsed to nothing, so a key that yields null is re-parsed on every call.
	 */
	private List<DrawAdPosData> drawAdPosList = null;

	private List<InterstitialAdPosData> foregroundInterstitialAdPosList = null;
	private List<InterstitialAdPosData> launchInterstitialAdPosList = null;
	private List<NativeAdPosData> nativeAdPosList = null;
	private List<RewardAdPosData> originRewardAdPosList = null;
	private List<InterstitialAdPosData> tabInterstitialAdPosList = null;
	private List<NativeAdPosData> videoLoadingAdPosList = null;
	private List<RewardAdPosData> videoRewardAdPosList = null;

	/**
	 * Cached parse of the "ad_regu_config" key; it stays null while that key is empty, so
	 * getAdReguConfig retries each time.
	 */
	private AdReguConfig adReguConfig;

	/**
	 * 是否获取了banner广告请求
	 */
	private boolean bannerPreloadRequested = false;
	/**
	 * 是否获取了信息流广告请求
	 */
	private boolean adPreloadRequested = false;

	/**
	 * Splash positions are absent here because getSplashAdPosList never caches.
	 */
	private void clearAdPosLists() {
		drawAdPosList = null;
		nativeAdPosList = null;
		videoLoadingAdPosList = null;
		videoRewardAdPosList = null;
		originRewardAdPosList = null;
		tabInterstitialAdPosList = null;
		launchInterstitialAdPosList = null;
		foregroundInterstitialAdPosList = null;
	}

	/**
	 * Runs through the listener added in initAdSDK; the flags are never cleared, so each time this
	 * callback fires it repeats any preload that was ever requested.
	 */
	private void onAdSdkInitFinished(boolean bForeground) {
		DDLog.d(TAG, "穿山甲广告初始化完成: " + bForeground);

		if (adPreloadRequested) {
			preloadAd();
		}

		if (bannerPreloadRequested) {
			preloadBannerAd();
		}
	}

	/**
	 * 把 JSON 字符串数组中的每一项通过目标类的静态 newInstance(String) 方法转换为对象
	 */
	@Keep
	private static <T> List<T> convertList(String json, Class<T> cls) {
		// Returns null for empty input or an empty parsed array, but an empty non-null list when
		// every entry fails to convert.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		ArrayList<String> strList = GsonUtils.jsonToList(json, String.class);
		if (!ListUtils.isEmpty(strList)) {
			List<T> ts = new ArrayList<>();
			for (String s : strList) {
				try {
					// The target class needs a public static newInstance(String): getMethod finds
					// only public methods, and invoking with a null receiver fails for an instance
					// method, which the catch then swallows.
					Method method = cls.getMethod("newInstance", String.class);
					method.setAccessible(true);
					Object res = method.invoke(null, s);
					if (res != null) {
						ts.add((T) res);
					}
				} catch (Exception e) {
					// One bad entry is logged and skipped; e.g. ["a","b"] where "b" throws gives a
					// one-element list.
					e.printStackTrace();
				}
			}
			return ts;
		}
		return null;
	}

	/**
	 * The holder class is initialized on the first call, which creates the single instance lazily.
	 */
	public static AdManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public void OnConfigListener() {
		// Drops the cached regulation config and resets strategy state, then re-inits the SDK on
		// top of its current config with the app ids read again; the position caches are cleared
		// last so the getters re-read the new server values.
		adReguConfig = null;
		AdStrategy.resetOldUser();
		DDAdConfig dadConfig = new DDAdConfig.AdBuilder(DDAdSdk.Ins.getAdConfig())
				.setTTAppId(AdUtilFactory.getTTAppId())
				.setTxAppId(AdUtilFactory.getTXAppId())
				.setKsAppId(AdUtilFactory.getKSAppId())
				.builder();
		DDAdSdk.Ins.init(dadConfig);
		clearAdPosLists();
	}

	@Nullable
	public AdReguConfig getAdReguConfig() {
		// Only a successful parse is cached; an empty key or a null parse result leaves the field
		// null.
		if (adReguConfig == null) {
			String strConfig = ConvertUtils.convertToStringNoEmpty(ServerConfig.getInstance().getConfig("ad_regu_config"), "");
			if (!StringUtils.isEmpty(strConfig)) {
				adReguConfig = GsonUtils.jsonToBean(strConfig, AdReguConfig.class);
			}
		}
		return adReguConfig;
	}

	@Nullable
	public List<DrawAdPosData> getDrawAdPosList() {
		if (drawAdPosList == null) {
			// The literal is only the default passed to ServerConfig.getString; its entries go
			// through convertList like server values.
			String idsJson = ServerConfig.getString("drawad_ids", "[\n" +
					"    \"tt|1|945636516|1|N|0\",\n" +
					"]");
			drawAdPosList = convertList(idsJson, DrawAdPosData.class);
		}
		return drawAdPosList;
	}

	@Nullable
	public List<InterstitialAdPosData> getForegroundInterstitialAdPosList() {
		if (foregroundInterstitialAdPosList == null) {
			String idsJson = ServerConfig.getString("foreground_interstitial_ad_ids", "[\n" +
					"    \"tt|1|946290117|1|0|N|0\",\n" +
					"]");
			foregroundInterstitialAdPosList = convertList(idsJson, InterstitialAdPosData.class);
		}
		return foregroundInterstitialAdPosList;
	}

	@Nullable
	public List<InterstitialAdPosData> getLaunchInterstitialAdPosList() {
		if (launchInterstitialAdPosList == null) {
			String idsJson = ServerConfig.getString("launch_interstitial_ad_ids", "[\n" +
					"    \"tt|1|946290117|1|0|N|0\",\n" +
					"]");
			launchInterstitialAdPosList = convertList(idsJson, InterstitialAdPosData.class);
		}
		return launchInterstitialAdPosList;
	}

	@Nullable
	public List<NativeAdPosData> getNativeAdPosList() {
		if (nativeAdPosList == null) {
			String idsJson = ServerConfig.getString("streamad_ids", "[\n" +
					"    \"tt|1|949137330|1|1|N|0\",\n" +
					"]");
			nativeAdPosList = convertList(idsJson, NativeAdPosData.class);
		}
		return nativeAdPosList;
	}

	@Nullable
	public List<RewardAdPosData> getOriginRewardAdPosList() {
		if (originRewardAdPosList == null) {
			String idsJson = ServerConfig.getString("origin_unlock_reward_ad_id", "[\n" +
					"    \"tt|1|949278726\",\n" +
					"]");
			originRewardAdPosList = convertList(idsJson, RewardAdPosData.class);
		}
		return originRewardAdPosList;
	}

	@Nullable
	public List<SplashAdPosData> getSplashAdPosList() {
		// Not cached: the key is parsed on every call, and the empty default makes convertList
		// return null when the key is unset.
		String idsJson = ServerConfig.getString("splashad_ids", "");
		return convertList(idsJson, SplashAdPosData.class);
	}

	@Nullable
	public List<InterstitialAdPosData> getTabInterstitialAdPosList() {
		if (tabInterstitialAdPosList == null) {
			String idsJson = ServerConfig.getString("tab_interstitial_ad_ids", "[\n" +
					"    \"tt|1|946290117|1|0|N|0\",\n" +
					"]");
			tabInterstitialAdPosList = convertList(idsJson, InterstitialAdPosData.class);
		}
		return tabInterstitialAdPosList;
	}

	@Nullable
	public List<NativeAdPosData> getVideoLoadingAdPosList() {
		if (videoLoadingAdPosList == null) {
			String idsJson = ServerConfig.getString("loading_ad_ids", "[\n" +
					"    \"tt|1|949137365|1|1|N|0\",\n" +
					"]");
			videoLoadingAdPosList = convertList(idsJson, NativeAdPosData.class);
		}
		return videoLoadingAdPosList;
	}

	@Nullable
	public List<RewardAdPosData> getVideoRewardAdPosList() {
		if (videoRewardAdPosList == null) {
			String idsJson = ServerConfig.getString("reward_ad_ids", "[\n" +
					"    \"tt|1|949278738|N|0\",\n" +
					"]");
			videoRewardAdPosList = convertList(idsJson, RewardAdPosData.class);
		}
		return videoRewardAdPosList;
	}

	public void initAdSDK() {
		// Filled in before SDK init so the regulation config is cached from the start.
		adReguConfig = getAdReguConfig();
		String appName = CommonUtils.getAppName();
		DDAdConfig ddAdConfig = new DDAdConfig.AdBuilder(BaseApplication.getContext())
				.setUserId(MelnodexUserID.ANDROID_ID)
				.setAppName(TextUtils.isEmpty(appName) ? "壁纸多多" : appName)
				.setTTAppId(AdUtilFactory.getTTAppId())
				.setTxAppId(AdUtilFactory.getTXAppId())
				.setKsAppId(AdUtilFactory.getKSAppId())
				.setAdLog(new WpAdLog())
				.setIAdSdk(new DDAdConfig.IAdSdk() {

					@Nullable
					@Override
					public String getAndroidId() {
						return CommonUtils.getAndroidId();
					}

					@Nullable
					@Override
					public String getImei() {
						return CommonUtils.getIMEI();
					}

					@Nullable
					@Override
					public String getMacAddress() {
						return CommonUtils.getMacAddress();
					}

					@Override
					public void loadImage(String url, ImageView targetView) {
						GlideImageLoader.bindImage(BaseApplication.getContext(), url, targetView);
					}

					@Override
					public void openAdPermission(Context context, ApkInfo apkInfo) {
						AdPermissionListActivity.start(context, apkInfo);
					}

					@Override
					public void openWebView(Context context, String url, String title) {
						WebViewActivity.start(context, url, title, false);
					}

					@Override
					public void sendUMLog(String key, HashMap<String, String> map) {
						StatisticsHelper.onEvent(BaseApplication.getContext(), key, map);
					}

					@Override
					public void showClickTip() {
						BigToastUtils.showLong("即将跳转详情页面或第三方应用");
					}

					@Override
					public void showDownTip(Activity activity, IDownConfirmListener downConfirmListener) {
						if (ActivityUtils.isDestroy(activity)) {
							return;
						}
						new DDAlertDialog.Builder(activity)
								.setMessage("确定要下载此App吗？")
								.setCancelable(true)
								.setCanceledOnTouchOutside(false)
								.setLeftButton("取消", dialog -> {
									dialog.dismiss();
									if (downConfirmListener != null) {
										downConfirmListener.onCancel();
									}
								})
								.setRightButton("确定", dialog -> {
									dialog.dismiss();
									if (downConfirmListener != null) {
										downConfirmListener.onConfirm();
									}
								})
								.show();
					}
				}).builder();
		// Registered before init so the listener is already in place when init reports completion.
		DDAdSdk.Ins.addTTAdInitListener(this::onAdSdkInitFinished);
		DDAdSdk.Ins.init(ddAdConfig);
		// Subscribed after the first init, so OnConfigListener's re-init only follows an initial
		// one.
		ServerConfig.getInstance().addConfigListener(this);
	}

	public void initBaidu() {
		MobadsPermissionSettings.setPermissionAppList(false);
		MobadsPermissionSettings.setPermissionLocation(false);
	}

	public boolean isSendAdStat() {
		return ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("ad_stat"), false);
	}

	public void preloadAd() {
		// The flag is set even when the SDK isn't ready, which lets onAdSdkInitFinished run this
		// again later.
		adPreloadRequested = true;
		if (DDAdSdk.Ins.isTTInitFinish()) {
			DDLog.d(TAG, "开始预加载信息流广告");
			// New instances are built on each call just to start their preload.
			new ListNativeAd("").preloadAd();
			new VideoLoadingNativeAd("").preloadAd();
		} else {
			DDLog.d(TAG, "预加载信息流广告条件不足");
		}
	}

	public void preloadBannerAd() {
		bannerPreloadRequested = true;
		if (DDAdSdk.Ins.isTTInitFinish()) {
			DDLog.d(TAG, "开始预加载banner广告");
			new FullscreenBannerAd("").preloadBannerAd();
			new MineBottomBannerAd("").preloadBannerAd();
		} else {
			DDLog.d(TAG, "预加载banner广告条件不足");
		}

	}

	/**
	 * Non-bidding entries are grouped by adOrder into tiers in ascending order; bidding entries go
	 * into biddingAdPosListData. E.g. orders [2, 1, bidding, 2] give two tiers, order 1 with one
	 * entry and order 2 with two, the order-2 tier marked last, and one bidding entry.
	 */
	public <T extends AdPosData> void sortAdPosList(List<T> sourceAdPosDataList, List<AdPosListData<T>> targetAdPosListData, AdPosListData<T> biddingAdPosListData) {
		if (sourceAdPosDataList == null || sourceAdPosDataList.isEmpty()) {
			return;
		}
		if (targetAdPosListData == null || biddingAdPosListData == null) {
			return;
		}
		// The target is cleared only after both guards pass; an early return leaves it as it was.
		// The bidding bucket is never cleared here, so entries are appended to whatever it already
		// holds.
		targetAdPosListData.clear();
		// TreeMap iterates keys in ascending order, which gives the tier order.
		TreeMap<Integer, AdPosListData<T>> map = new TreeMap<>();
		for (int i = 0; i < sourceAdPosDataList.size(); i++) {
			T adPosData = sourceAdPosDataList.get(i);
			if (adPosData == null) {
				continue;
			}
			if (adPosData.isBidding()) {
				biddingAdPosListData.addAdPosData(adPosData);
				continue;
			}
			int adOrder = adPosData.getAdOrder();
			AdPosListData<T> underPosListData = map.get(adOrder);
			if (underPosListData == null) {
				underPosListData = new AdPosListData<>();
				map.put(adOrder, underPosListData);
			}
			underPosListData.addAdPosData(adPosData);
		}

		for (Integer key : map.keySet()) {
			AdPosListData<T> posListData = map.get(key);
			if (posListData != null) {
				targetAdPosListData.add(posListData);
			}
		}
		// The last tier holds the highest adOrder.
		if (targetAdPosListData.size() > 0) {
			// 最后一个有效数组，将它标记为“最后一层”
			targetAdPosListData.get(targetAdPosListData.size() - 1).setLastFloor(true);
		}
	}

	/**
	 * Initialization-on-demand holder: the JVM builds INSTANCE once, when getInstance first
	 * touches this class.
	 */
	private static class InstanceHolder {
		private final static AdManager INSTANCE = new AdManager();
	}
}
