/*
 * Builds ad helper objects from DDAdSdk.Ins and caches them per ad source and position id,
 * resolving each source's app id from ServerConfig. Most getters funnel into getOrCreateAdUtil,
 * which keeps a lazily created static map; splash helpers bypass the map. destroyAdUtilMap
 * destroys every cached helper and drops the map, after which the next request rebuilds it. The
 * reward getters that take an ad name id use the first position configured in AdManager.
 */
package com.soldaren.wallpaper.ad;

import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.ad.rewardad.RewardAdPosData;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUtilFactory {
	private static final String TAG = "AdUtilFactory";
	/**
	 * Created on the first lookup that passes the source, position and app id checks, and set back
	 * to null by destroyAdUtilMap.
	 */
	private static Map<String, IADUtils> adUtilMap;

	/**
	 * The key holds only the source, app id and position id, so a later request with a different
	 * cpm type or posCode returns the helper created first.
	 */
	private static String buildAdUtilKey(EAdSource source, String appId, String id) {
		return "adSource: " + ((source == null) ? "" : source.getSource()) + " appId: " + (appId) + " adPosId: " + (id);
	}

	private static IADUtils getOrCreateAdUtil(EAdSource source, EAdCpmType type, EAdStyle style, String posId, int posCode) {
		if (source != null && !StringUtils.isEmpty(posId)) {
			String finalAppId = getAppIdForSource(source);
			// Sources not handled in getAppIdForSource get an empty app id, and so no helper.
			if (StringUtils.isEmpty(finalAppId)) {
				return null;
			} else {
				if (adUtilMap == null) {
					adUtilMap = new HashMap<>();
				}
				String key = buildAdUtilKey(source, finalAppId, posId);
				IADUtils t = adUtilMap.get(key);
				if (t != null) {
					return t;
				}
				DDLog.d(TAG, "getAdUtils from create: " + key);
				t = createAdUtil(source, type, finalAppId, posId, posCode);
				// A null result from the SDK is not cached, so the next call tries to create the
				// helper again.
				if (t != null) {
					adUtilMap.put(key, t);
				}
				return t;
			}
		} else {
			return null;
		}
	}

	// 获取appid
	private static String getAppIdForSource(EAdSource source) {
		String appId = "";
		// source must not be null because it is switched on directly; sources with no case keep
		// the empty string.
		switch (source) {
			case BAIDU:
				appId = ServerConfig.getString("app_ad_bd_id", "YOUR_BAIDU_APP_ID");
				break;
			case KS:
				appId = ServerConfig.getString("app_ad_ks_id", "YOUR_KS_APP_ID");
				break;
			case TENCENT:
				appId = ServerConfig.getString("app_ad_tx_id", "YOUR_TENCENT_APP_ID");
				break;
			case TOUTIAO:
				appId = ServerConfig.getString("app_ad_tt_id", "YOUR_TOUTIAO_APP_ID");
		}
		return appId;
	}

	// 创建工具类
	private static IADUtils createAdUtil(EAdSource source, EAdCpmType type, String appId, String posId, int posCode) {
		return DDAdSdk.Ins.getAdUtils(source, type, appId, posId, posCode);
	}


	public static void destroyAdUtilMap() {
		// 销毁所有工具
		if (adUtilMap != null) {
			for (Map.Entry<String, IADUtils> entry : adUtilMap.entrySet()) {
				// Every cached helper is destroyed before the map is dropped.
				entry.getValue().destroy();
			}
			adUtilMap = null;
		}
	}

	// Draw 广告
	public static IADUtils getDrawAdUtil(EAdSource source, EAdCpmType type, String posId, int posCode) {
		return getOrCreateAdUtil(source, type, null, posId, posCode);
	}

	// 全屏视频底部 banner 广告
	public static IADUtils getFullscreenVideoBannerAdUtil(EAdSource source) {
		EAdCpmType type = EAdCpmType.NORMAL;
		String posId = "";
		// KS and any other unhandled source keep an empty position id, so getOrCreateAdUtil
		// returns null for them.
		switch (source) {
			case BAIDU:
				posId = ServerConfig.getString("banner_ad_bd_id", "YOUR_BAIDU_BANNER_POS_ID");
				break;
			case TENCENT:
				posId = ServerConfig.getString("banner_ad_tx_id", "YOUR_TENCENT_BANNER_POS_ID");
				break;
			case TOUTIAO:
				posId = ServerConfig.getString("banner_ad_tt_id", "YOUR_TOUTIAO_BANNER_POS_ID");
				break;
		}
		return getOrCreateAdUtil(source, type, null, posId, 1009);
	}

	// 插屏广告
	public static IADUtils getInterstitialAdUtil(EAdSource source, EAdCpmType type, String posId, int posCode) {
		return getOrCreateAdUtil(source, type, null, posId, posCode);
	}

	public static String getKSAppId() {
		return getAppIdForSource(EAdSource.KS);
	}

	public static IADUtils getMineBottomBannerAdUtil(EAdSource source) {
		EAdCpmType type = EAdCpmType.NORMAL;
		String posId = "";
		switch (source) {
			case BAIDU:
				posId = ServerConfig.getString("mine_bottom_banner_ad_bd_id", "YOUR_BAIDU_MINE_BOTTOM_BANNER_POS_ID");
				break;
			case TENCENT:
				posId = ServerConfig.getString("mine_bottom_banner_ad_tx_id", "YOUR_TENCENT_MINE_BOTTOM_BANNER_POS_ID");
				break;
			case TOUTIAO:
				posId = ServerConfig.getString("mine_bottom_banner_ad_tt_id", "YOUR_TOUTIAO_MINE_BOTTOM_BANNER_POS_ID");
				break;
		}
		return getOrCreateAdUtil(source, type, null, posId, 1010);
	}


	public static IADUtils getNativeAdUtil(EAdSource source, EAdCpmType type, String posId, int posCode, int maxFailedCount, int maxFailedRetry) {
		IADUtils adUtils = getOrCreateAdUtil(source, type, null, posId, posCode);
		if (adUtils != null) {
			// Applied on every call, including when the helper comes from the cache.
			adUtils.setMaxFailedCount(maxFailedCount, maxFailedRetry);
		}
		return adUtils;
	}

	// 激励视频广告
	public static IADUtils getRewardAdUtil(EAdSource source, EAdCpmType type, String posId, int posCode) {
		return getOrCreateAdUtil(source, type, null, posId, posCode);
	}

	/**
	 * 按广告名 id 取激励视频广告：用配置列表中的第一个广告位，原图解锁用原图列表，其它用视频激励列表。
	 * 没有配置时返回 null。
	 */
	public static IADUtils getRewardAdUtil(int adNameId) {
		// Only the first list entry is used, and adNameId doubles as the position code passed to
		// the SDK.
		List<RewardAdPosData> posList = adNameId == AdNameIds.ORIGIN_UNLOCK_REWARD_AD
				? AdManager.getInstance().getOriginRewardAdPosList()
				: AdManager.getInstance().getVideoRewardAdPosList();
		if (posList == null || posList.isEmpty() || posList.get(0) == null) {
			return null;
		}
		RewardAdPosData posData = posList.get(0);
		return getRewardAdUtil(posData.getAdSource(), posData.getAdCpmType(), posData.getAdPosId(), adNameId);
	}

	public static IADUtils getSlideRewardAdUtil(int adNameId) {
		return getRewardAdUtil(adNameId);
	}

	public static IADUtils getTempRewardAdUtil(int adNameId) {
		return getRewardAdUtil(adNameId);
	}

	public static IADUtils getImageRewardAdUtil(int adNameId) {
		return getRewardAdUtil(adNameId);
	}

	public static IADUtils getOriginUnLockRewardAdUtil(int adNameId) {
		return getRewardAdUtil(adNameId);
	}

	public static IADUtils getCoinTaskRewardAdUtil(int adNameId) {
		return getRewardAdUtil(adNameId);
	}

	// 开屏的广告不缓存
	public static IADUtils getSplashAdUtil(EAdSource source, String posId) {
		// Each call creates a new helper; no check for an empty app id or position is made before
		// the SDK call.
		String appId = getAppIdForSource(source);
		return createAdUtil(source, EAdCpmType.NORMAL, appId, posId, 1001);
	}

	public static String getTTAppId() {
		return getAppIdForSource(EAdSource.TOUTIAO);
	}

	public static String getTXAppId() {
		return getAppIdForSource(EAdSource.TENCENT);
	}

	public static boolean isMode2AdEnable() {
		// Only the value 1 enables this; a missing key defaults to 0.
		return ServerConfig.getInt("mode2_ad_enable", 0) == 1;
	}


	public static void removeAdUtil(EAdSource source, String posId) {
		// 根据类型取消缓存
		if (adUtilMap != null) {
			// The key uses the app id read now, so it matches only if the configured app id is
			// unchanged since caching. The removed helper is not destroyed here.
			String key = buildAdUtilKey(source, getAppIdForSource(source), posId);
			IADUtils tmp = adUtilMap.get(key);
			if (tmp != null) {
				adUtilMap.remove(key);
			}
		}
	}

}
