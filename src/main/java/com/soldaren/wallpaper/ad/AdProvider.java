/*
 * Hands out ad helper objects (IADUtils) for each ad placement and ad source. It picks app and
 * placement IDs from server configuration, falling back to compiled constants when a config key
 * yields an empty string. Each public getter resolves an app ID through getAppId and a placement
 * ID through its own config keys, then passes both to getOrCreateAdUtil. That method keeps one
 * helper per cache key in a static map per placement kind and builds missing helpers through
 * createAdUtil. The maps are created lazily and dropped by the matching destroy method, splash
 * helpers skip caching entirely, and all state is static and shared by every caller.
 */
package com.soldaren.wallpaper.ad;

import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.ad.adutil.BaiduAdUtil;
import com.soldaren.common.ad.adutil.GDTAdUtil;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.adutil.TTAdUtil;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class AdProvider {
	private static final String logTag = "AdProvider";

	/**
	 * Compiled fallback app IDs, one per source; getAppId uses one only when the matching
	 * app_ad_*_id config value converts to an empty string.
	 */
	private static final String appBaiduId = "YOUR_BAIDU_APP_ID";
	private static final String appTencentId = "YOUR_TENCENT_APP_ID";
	private static final String appToutiaoId = "YOUR_TOUTIAO_APP_ID";

	/**
	 * Compiled fallback placement IDs, grouped by placement; each getter uses one only when its
	 * server config key yields an empty string, so a non-empty config value always wins over
	 * these.
	 */
	private static final String splashBaiduId = "2405729";
	private static final String splashTencentId = "6080637696887039";
	private static final String splashToutiaoId = "801681336";

	private static final String streamBaiduId = "2687754";
	private static final String streamTencentId = "6021210826017855";
	private static final String streamToutiaoId = "901681716";

	private static final String videoBaiduId = "4609113";
	private static final String videoTencentId = "6051915896015894";

	private static final String interstitialBaiduId = "5861999";
	private static final String interstitialTencentId = "6040537616775906";
	private static final String interstitialToutiaoId = "901681162";

	private static final String userPostBaiduId = "6668556";
	private static final String userPostTencentId = "8030691056057999";
	private static final String userPostToutiaoId = "901681875";

	private static final String loadingBaiduId = "5863628";
	private static final String loadingTencentId = "8081516846712866";
	private static final String loadingToutiaoId = "901681142";
	private static final String loadingToutiaoMode2Id = "945633123";

	private static final String bannerBaiduDefaultId = "5450387";
	private static final String bannerTencentDefaultId = "9090567953708780";
	private static final String bannerToutiaoDefaultId = "901681349";
	private static final String bannerToutiaoAltId = "901681349";

	/**
	 * The reward-style placements come in pairs: the plain ID is used when isMode2AdEnable() is
	 * false and the Mode2 ID when it is true, each after its own config key is tried first.
	 */
	private static final String rewardToutiaoId = "945348522";
	private static final String rewardMode2ToutiaoId = "945634871";

	private static final String slideRewardToutiaoId = "945348534";
	private static final String slideRewardMode2ToutiaoId = "945634859";

	private static final String imageRewardToutiaoId = "945348521";
	private static final String imageRewardMode2ToutiaoId = "945634865";

	private static final String tempRewardToutiaoId = "945348537";
	private static final String tempRewardMode2ToutiaoId = "945634854";

	private static final String originUnlockRewardToutiaoId = "945182318";
	private static final String originUnlockRewardMode2ToutiaoId = "945633137";

	private static final String quitTencentId = "3070182763020796";
	private static final String quitToutiaoId = "945104671";
	private static final String emptyPlaceholderId = "";
	private static final String emptyUnusedId = "";
	private static final String emptyUnusedIdTwo = "";
	private static final String postDetailToutiaoId = "945637949";

	private static final String mineBottomBannerBaiduId = "6583059";
	private static final String mineBottomBannerTencentId = "9050584730217785";
	private static final String mineBottomBannerToutiaoAltId = "901681933";
	private static final String drawToutiaoId = "945636516";

	/**
	 * Helper caches keyed by buildAdCacheKey, one map per placement kind; each stays null until
	 * its getter first runs and goes back to null in its destroy method. rewardUtils is shared by
	 * the reward, slide, image and temp reward getters and the origin-unlock getter; with src
	 * fixed to TOUTIAO, the same app ID and a null style, their entries stay apart only through
	 * differing ad IDs.
	 */
	private static Map<String, IADUtils> rewardUtils;
	private static Map<String, IADUtils> drawAdUtils;
	private static Map<String, IADUtils> fullscreenBannerUtils;
	private static Map<String, IADUtils> imageNativeUtils;
	private static Map<String, IADUtils> videoNativeUtils;
	private static Map<String, IADUtils> interstitialUtils;
	private static Map<String, IADUtils> userPostNativeUtils;
	private static Map<String, IADUtils> loadingNativeUtils;
	private static Map<String, IADUtils> quitNativeUtils;
	private static Map<String, IADUtils> postDetailNativeUtils;
	private static Map<String, IADUtils> mineBottomBannerUtils;


	/**
	 * Returns the cached helper for the (src, style, appId, adId) key, or creates and caches one.
	 * A second call with equal arguments returns the same instance, so per-call settings applied
	 * by the callers land on a shared object.
	 */
	private static IADUtils getOrCreateAdUtil(Map<String, IADUtils> utilMap, EAdSource src, EAdStyle style, String appId, String adId){
		// A null map or source, or an empty app or ad ID, yields null without touching the cache;
		// getters that leave adId empty for an unhandled source rely on this to return null.
		if(utilMap == null || src == null || StringUtils.isEmpty(appId) || StringUtils.isEmpty(adId))
			return null;
		String key = buildAdCacheKey(src,style,appId,adId);
		IADUtils adUtils = utilMap.get(key);
		if(adUtils != null)
			return adUtils;

		DDLog.d(logTag, "getAdUtils from create: "+key);
		adUtils = createAdUtil(src, appId, adId);
		// Only non-null helpers are stored. When createAdUtil returns null, for example before the
		// TOUTIAO SDK is initialised, nothing is cached and the next call tries to create the
		// helper again.
		if(adUtils != null)
			utilMap.put(key,adUtils);

		return adUtils;

	}

	/**
	 * Calls destroy on every cached draw helper, then drops the whole map. The next getDrawAdUtil
	 * call allocates a new map and builds fresh helpers instead of reusing destroyed ones. Calling
	 * it again while the map is null does nothing.
	 */
	public static void  destroyDrawAdUtil(){
		if(drawAdUtils != null) {
			for (Map.Entry<String, IADUtils> entry : drawAdUtils.entrySet()) {
				entry.getValue().destroy();
			}
			// Nulling the map rather than clearing it makes the getter's lazy-init branch run
			// again.
			drawAdUtils = null;
		}
	}

	/**
	 * Same destroy-then-drop pattern as destroyDrawAdUtil, applied to the fullscreen banner cache.
	 */
	public static void  destroyFullscreenVideoBannerAdUtil(){
		if(fullscreenBannerUtils != null) {
			for (Map.Entry<String, IADUtils> entry : fullscreenBannerUtils.entrySet()) {
				entry.getValue().destroy();
			}
			fullscreenBannerUtils = null;
		}
	}

	public static void  destroyImageNativeAdUtil(){
		if(imageNativeUtils != null) {
			for (Map.Entry<String, IADUtils> entry : imageNativeUtils.entrySet()) {
				entry.getValue().destroy();
			}
			imageNativeUtils = null;
		}
	}

	public static void  destroyLoadingNativeAdUtil(){
		if(loadingNativeUtils != null) {
			for (Map.Entry<String, IADUtils> entry : loadingNativeUtils.entrySet()) {
				entry.getValue().destroy();
			}
			loadingNativeUtils = null;
		}
	}

	public static void  destroyMineBottomBannerAdUtil(){
		if(mineBottomBannerUtils != null) {
			for (Map.Entry<String, IADUtils> entry : mineBottomBannerUtils.entrySet()) {
				entry.getValue().destroy();
			}
			mineBottomBannerUtils = null;
		}
	}

	public static void  destroyPostDetailNativeAdUtil(){
		if(postDetailNativeUtils != null) {
			for (Map.Entry<String, IADUtils> entry : postDetailNativeUtils.entrySet()) {
				entry.getValue().destroy();
			}
			postDetailNativeUtils = null;
		}
	}

	public static void  destroyQuitNativeAdUtil(){
		if(quitNativeUtils != null) {
			for (Map.Entry<String, IADUtils> entry : quitNativeUtils.entrySet()) {
				entry.getValue().destroy();
			}
			quitNativeUtils = null;
		}
	}

	/**
	 * Because rewardUtils is shared, this destroys the helpers of every reward getter at once
	 * (reward, slide, image, temp and origin-unlock), not only those from getRewardAdUtil.
	 */
	public static void  destroyRewardVideoAdUtil(){
		if(rewardUtils != null) {
			for (Map.Entry<String, IADUtils> entry : rewardUtils.entrySet()) {
				entry.getValue().destroy();
			}
			rewardUtils = null;
		}
	}

	public static void  destroyUserPostNativeAdUtil(){
		if(userPostNativeUtils != null) {
			for (Map.Entry<String, IADUtils> entry : userPostNativeUtils.entrySet()) {
				entry.getValue().destroy();
			}
			userPostNativeUtils = null;
		}
	}

	public static void  destroyVideoNativeAdUtil(){
		if(videoNativeUtils != null) {
			for (Map.Entry<String, IADUtils> entry : videoNativeUtils.entrySet()) {
				entry.getValue().destroy();
			}
			videoNativeUtils = null;
		}
	}


	/**
	 * Returns the TOUTIAO app ID from the app_ad_tt_id config value, or the compiled fallback when
	 * that value is empty.
	 */
	public static String getTTAppId(){
		return getAppId(EAdSource.TOUTIAO);
	}


	/**
	 * Fixed integer codes for ad placements; every constant has a distinct value in the range 1001
	 * to 1008.
	 */
	public static class AdNameIds {
		public static final int SPLASH_AD = 1001;
		public static final int STREAM_AD = 1002;
		public static final int VIDEO_LIST_AD = 1003;
		public static final int VIDEO_LOADING_AD = 1004;
		public static final int QUIT_APP_AD = 1005;
		public static final int USER_POST_STREAM_AD = 1006;
		public static final int DRAW_AD = 1007;
		public static final int POST_DETAIL_AD = 1008;

	}

	/**
	 * Banner helper for a given source. The ad ID comes from banner_ad_bd_id, banner_ad_tx_id or
	 * banner_ad_tt_id, with a compiled default for each.
	 */
	public static IADUtils getFullscreenVideoBannerAdUtil(EAdSource src){
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		// src must not be null: switching on a null enum throws NullPointerException. getAppId
		// above switches on it too and would already have thrown.
		switch(src) {
			case BAIDU:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"banner_ad_bd_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = bannerBaiduDefaultId;
				}
				break;
			case TENCENT:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"banner_ad_tx_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = bannerTencentDefaultId;
				}
				break;
			case TOUTIAO:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"banner_ad_tt_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = bannerToutiaoDefaultId;
				}
				break;

		}

		if (fullscreenBannerUtils == null) {
			fullscreenBannerUtils = new HashMap<>();
		}

		// A null style leaves the style segment out of the cache key, so one banner helper exists
		// per source, app ID and ad ID.
		return getOrCreateAdUtil(fullscreenBannerUtils, src,null, appId, adId);
	}

	/**
	 * Native stream helper whose cache key includes style, so the same ad ID requested with two
	 * styles yields two separate helpers.
	 */
	public static IADUtils getImageNativeAdUtil(EAdSource src, EAdStyle style, int maxBuff, int minBuff, boolean isAutoPlay){
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		switch(src){
			case BAIDU:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"streamad_bd_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = streamBaiduId;
				}
				break;
			case TENCENT:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"streamad_tx_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = streamTencentId;
				}
				break;
			case TOUTIAO:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"streamad_tt_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = streamToutiaoId;
				}
				break;
		}


		if (imageNativeUtils == null) {
			imageNativeUtils = new HashMap<>();
		}
		IADUtils adUtil = getOrCreateAdUtil(imageNativeUtils, src,style, appId, adId);

		// The buffer-pool limits and auto-play flag are applied on every call, cache hits
		// included. The values from the most recent caller therefore replace earlier ones on the
		// shared helper.
		if(adUtil != null){
			adUtil.setNativeAdBufferPool(maxBuff, minBuff);
			adUtil.setIsAutoPlay(isAutoPlay);
		}

		return adUtil;


	}

	/**
	 * Image reward helper, always for TOUTIAO. The mode2 switch selects both the config key and
	 * its fallback constant, so toggling mode2 changes the ad ID and thus the cache key, creating
	 * a separate helper.
	 */
	public static IADUtils getImageRewardAdUtil(){
		EAdSource src = EAdSource.TOUTIAO;
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		if(isMode2AdEnable()) {
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"image_reward_ad_tt_id_mode2"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)) {
				adId = imageRewardMode2ToutiaoId;
			}
		}else{
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"image_reward_ad_tt_id"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)) {
				adId = imageRewardToutiaoId;
			}
		}

		if (rewardUtils == null) {
			rewardUtils = new HashMap<>();
		}

		return getOrCreateAdUtil(rewardUtils, src,null, appId, adId);

	}

	/**
	 * Interstitial helper built from compiled IDs only; unlike the other getters it reads no
	 * placement ID from server configuration, though the app ID still comes from getAppId.
	 */
	public static IADUtils getInterstitialAdUtil(EAdSource src){
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		switch(src){
			case BAIDU:
				adId = interstitialBaiduId;
				break;
			case TENCENT:
				adId = interstitialTencentId;
				break;
			case TOUTIAO:
				adId = interstitialToutiaoId;
				break;

		}

		if (interstitialUtils == null) {
			interstitialUtils = new HashMap<>();
		}

		return getOrCreateAdUtil(interstitialUtils, src, null, appId, adId);
	}

	/**
	 * Loading native helper. For TOUTIAO the caller's isModel2 flag chooses between the mode2 and
	 * plain IDs, rather than isMode2AdEnable() as in the reward getters; BAIDU and TENCENT ignore
	 * the flag.
	 */
	public static IADUtils getLoadingNativeAdUtil(EAdSource src, int maxBuff, int minBuff, boolean isAutoPlay, boolean isModel2) {
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		switch(src){
			case BAIDU:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"loading_ad_bd_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = loadingBaiduId;
				}
				break;
			case TENCENT:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"loading_ad_tx_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = loadingTencentId;
				}
				break;
			case TOUTIAO:
				if(isModel2) {
					adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
							"loading_ad_tt_ad_id_mode2"), emptyPlaceholderId);
					if(StringUtils.isEmpty(adId)){
						adId = loadingToutiaoMode2Id;
					}
				}else {
					adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
							"loading_ad_tt_ad_id"), emptyPlaceholderId);
					if(StringUtils.isEmpty(adId)) {
						adId = loadingToutiaoId;
					}
				}
				break;
		}


		if (loadingNativeUtils == null) {
			loadingNativeUtils = new HashMap<>();
		}
		IADUtils adUtil = getOrCreateAdUtil(loadingNativeUtils, src,null, appId, adId);

		if(adUtil != null) {
			adUtil.setNativeAdBufferPool(maxBuff, minBuff);
			adUtil.setIsAutoPlay(isAutoPlay);
		}

		return adUtil;

	}



	/**
	 * Origin-unlock reward helper for TOUTIAO. It follows the same mode2 choice as the other
	 * reward getters and stores its helper in the shared rewardUtils map.
	 */
	public static IADUtils getOriginUnLockRewardAdUtil(){
		EAdSource src = EAdSource.TOUTIAO;
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;


		if(isMode2AdEnable()) {
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"origin_unlock_reward_ad_id_mode2"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)){
				adId = originUnlockRewardMode2ToutiaoId;
			}
		}else{
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"origin_unlock_reward_ad_id"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)) {
				adId = originUnlockRewardToutiaoId;
			}
		}

		if (rewardUtils == null) {
			rewardUtils = new HashMap<>();
		}
		return getOrCreateAdUtil(rewardUtils, src,null, appId, adId);

	}

	/**
	 * Quit native helper. Only TENCENT and TOUTIAO are handled; for any other source adId stays
	 * empty, so getOrCreateAdUtil returns null and nothing is cached.
	 */
	public static IADUtils getQuitNativeAdUtil(EAdSource src, int maxBuff, int minBuff, boolean isAutoPlay) {
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		switch(src){
			case TENCENT:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"quit_streamad_tx_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = quitTencentId;
				}
				break;
			case TOUTIAO:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"quit_streamad_tt_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = quitToutiaoId;
				}
				break;
		}


		if (quitNativeUtils == null) {
			quitNativeUtils = new HashMap<>();
		}
		IADUtils adUtil = getOrCreateAdUtil(quitNativeUtils, src,null, appId, adId);

		if(adUtil != null) {
			adUtil.setNativeAdBufferPool(maxBuff, minBuff);
			adUtil.setIsAutoPlay(isAutoPlay);
		}

		return adUtil;
	}

	/**
	 * Main reward helper for TOUTIAO. Example: with mode2_ad_enable set to 1 and
	 * reward_ad_tt_id_mode2 empty, the ad ID falls back to rewardMode2ToutiaoId.
	 */
	public static IADUtils getRewardAdUtil(){
		EAdSource src = EAdSource.TOUTIAO;
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;


		if(isMode2AdEnable()) {
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"reward_ad_tt_id_mode2"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)){
				adId = rewardMode2ToutiaoId;
			}
		}else{
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"reward_ad_tt_id"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)) {
				adId = rewardToutiaoId;
			}
		}

		if (rewardUtils == null) {
			rewardUtils = new HashMap<>();
		}

		return getOrCreateAdUtil(rewardUtils, src, null, appId, adId);
	}

	/**
	 * Slide reward helper for TOUTIAO, using the same mode2 selection and the shared rewardUtils
	 * cache as the other reward getters.
	 */
	public static IADUtils getSlideRewardAdUtil(){
		EAdSource src = EAdSource.TOUTIAO;
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;


		if(isMode2AdEnable()) {
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"slide_reward_ad_tt_id_mode2"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)){
				adId = slideRewardMode2ToutiaoId;
			}
		}else{
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"slide_reward_ad_tt_id"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)) {
				adId = slideRewardToutiaoId;
			}
		}

		if (rewardUtils == null) {
			rewardUtils = new HashMap<>();
		}

		return getOrCreateAdUtil(rewardUtils, src,null, appId, adId);

	}

	/**
	 * Splash helper for a source. It resolves the IDs the same way as the cached getters but
	 * returns a new instance from createAdUtil on every call, so the caller owns it and none of
	 * the destroy methods reach it.
	 */
	public static IADUtils getSplashAdUtil(EAdSource src) {
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		switch(src){
			case BAIDU:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"splashad_bd_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = splashBaiduId;
				}
				break;
			case TENCENT:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"splashad_tx_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = splashTencentId;
				}
				break;
			case TOUTIAO:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"splashad_tt_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = splashToutiaoId;
				}
				break;

		}

		// This repeats the empty-ID check of getOrCreateAdUtil because the cache path is bypassed
		// here; without it, createAdUtil would receive an empty ID.
		if(StringUtils.isEmpty(appId) || StringUtils.isEmpty(adId)){
			return null;
		}

		DDLog.d(logTag,"getSplashAdUtil: 创建开屏广告 src = " + src.name() + "，appid = "
				+ appId + "，adid = " + adId);

		// splash ads are created fresh every time and not cached
		return createAdUtil(src, appId, adId);


	}


	/**
	 * Temp reward helper for TOUTIAO, with the same mode2 key and fallback selection and the
	 * shared rewardUtils cache.
	 */
	public static IADUtils getTempRewardAdUtil(){
		EAdSource src = EAdSource.TOUTIAO;
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;


		if(isMode2AdEnable()) {
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"temp_reward_ad_tt_id_mode2"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)){
				adId = tempRewardMode2ToutiaoId;
			}
		}else{
			adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
					"temp_reward_ad_tt_id"), emptyPlaceholderId);
			if(StringUtils.isEmpty(adId)) {
				adId = tempRewardToutiaoId;
			}
		}

		if (rewardUtils == null) {
			rewardUtils = new HashMap<>();
		}

		return getOrCreateAdUtil(rewardUtils, src, null, appId, adId);

	}

	/**
	 * User-post stream helper for a source. The style is not passed, so one helper exists per
	 * source and ID pair, and the buffer and auto-play settings are reapplied on each call.
	 */
	public static IADUtils getUserPostNativeAdUtil(EAdSource src, int maxBuff, int minBuff, boolean isAutoPlay) {
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		switch(src){
			case BAIDU:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"user_post_streamad_bd_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = userPostBaiduId;
				}
				break;
			case TENCENT:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"user_post_streamad_tx_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = userPostTencentId;
				}
				break;
			case TOUTIAO:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"user_post_streamad_tt_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = userPostToutiaoId;
				}
				break;

		}

		if (userPostNativeUtils == null) {
			userPostNativeUtils = new HashMap<>();
		}

		IADUtils adUtil = getOrCreateAdUtil(userPostNativeUtils, src,null, appId, adId);

		if(adUtil != null){
			adUtil.setNativeAdBufferPool(maxBuff, minBuff);
			adUtil.setIsAutoPlay(isAutoPlay);
		}
		return adUtil;

	}

	/**
	 * Draw helper, always for TOUTIAO, with no mode2 variant. Only the buffer-pool limits are
	 * applied; auto-play is never set here.
	 */
	public static IADUtils getDrawAdUtil(int maxBuff, int minBuff){
		EAdSource src = EAdSource.TOUTIAO;
		String appId = getAppId(src);
		String adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
				"drawad_ad_tt_id"), emptyPlaceholderId);
		if(StringUtils.isEmpty(adId)){
			adId = drawToutiaoId;
		}

		if (drawAdUtils == null) {
			drawAdUtils = new HashMap<>();
		}

		// The local variable shares the field's name and hides it, so the class-qualified
		// AdProvider.drawAdUtils is needed to pass the cache map rather than the still-unassigned
		// local.
		IADUtils drawAdUtils = getOrCreateAdUtil(AdProvider.drawAdUtils, src,null, appId, adId);

		if(drawAdUtils != null){
			drawAdUtils.setNativeAdBufferPool(maxBuff, minBuff);
		}

		return drawAdUtils;
	}

	/**
	 * Video native helper. As in getImageNativeAdUtil, style is part of the cache key, and each
	 * call reapplies the buffer and auto-play settings to the shared helper.
	 */
	public static IADUtils getVideoNativeAdUtil(EAdSource src, EAdStyle style, int maxBuff, int minBuff, boolean isAutoPlay) {
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		switch(src){
			case BAIDU:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"videoad_ad_bd_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = videoBaiduId;
				}
				break;
			case TENCENT:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"videoad_ad_tx_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = videoTencentId;
				}
				break;
			case TOUTIAO:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"videoad_ad_tt_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = streamToutiaoId;
				}
				break;
		}


		if (videoNativeUtils == null) {
			videoNativeUtils = new HashMap<>();
		}

		IADUtils adUtil = getOrCreateAdUtil(videoNativeUtils, src,style, appId, adId);

		if(adUtil != null) {
			adUtil.setNativeAdBufferPool(maxBuff, minBuff);
			adUtil.setIsAutoPlay(isAutoPlay);
		}

		return adUtil;
	}

	/**
	 * Helper for the bottom banner on the "mine" screen. It has its own config keys and its own
	 * cache map, so destroying it leaves the fullscreen banner helpers untouched.
	 */
	public static IADUtils getMineBottomBannerAdUtil(EAdSource src){
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;

		switch(src){
			case BAIDU:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"mine_bottom_banner_ad_bd_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = mineBottomBannerBaiduId;
				}
				break;
			case TENCENT:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"mine_bottom_banner_ad_tx_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = mineBottomBannerTencentId;
				}
				break;
			case TOUTIAO:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"mine_bottom_banner_ad_tt_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = bannerToutiaoDefaultId;
				}
				break;

		}

		if (mineBottomBannerUtils == null) {
			mineBottomBannerUtils = new HashMap<>();
		}

		return getOrCreateAdUtil(mineBottomBannerUtils, src,null, appId, adId);
	}

	/**
	 * Post-detail native helper. Only TOUTIAO has an ad ID; for any other source adId stays empty
	 * and the method returns null.
	 */
	public static IADUtils getPostDetailNativeAdUtil(EAdSource src, int maxBuff, int minBuff, boolean isAutoPlay) {
		String appId = getAppId(src);
		String adId = emptyPlaceholderId;
		switch(src){
			case TOUTIAO:
				adId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"post_detail_ad_tt_ad_id"), emptyPlaceholderId);
				if(StringUtils.isEmpty(adId)) {
					adId = postDetailToutiaoId;
				}
				break;
		}

		if (postDetailNativeUtils == null) {
			postDetailNativeUtils = new HashMap<>();
		}

		IADUtils adUtil = getOrCreateAdUtil(postDetailNativeUtils, src,null, appId, adId);

		if(adUtil != null) {
			adUtil.setNativeAdBufferPool(maxBuff, minBuff);
			adUtil.setIsAutoPlay(isAutoPlay);
		}

		return adUtil;
	}

	/**
	 * True only when the mode2_ad_enable config value converts to exactly 1, with 0 passed as the
	 * fallback to convertToInt. A value of 2, for example, leaves mode2 off.
	 */
	public static boolean isMode2AdEnable(){
		return ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig(
				"mode2_ad_enable"), 0) == 1;
	}

	/**
	 * Builds the cache key by plain string concatenation. For example, (BAIDU, null, "a1", "b2")
	 * gives "src=BAIDU appid=a1 adid=b2"; with a non-null style, " style=" plus the style's name
	 * is inserted after the source. Two requests share a helper only when all four parts match.
	 */
	private static String buildAdCacheKey(EAdSource src, EAdStyle style, String appId, String adId){
		StringBuilder builder = new StringBuilder();
		if(src != null){
			builder.append("src=").append(src.name());
		}
		if(style != null){
			builder.append(" style=").append(style.name());
		}
		builder.append(" appid=").append(appId).append(" adid=").append(adId);
		return builder.toString();
	}

	/**
	 * Resolves the app ID for a source from its app_ad_*_id config key, falling back to the
	 * compiled constant when that value is empty. A source not handled by the switch returns the
	 * empty string, which makes getOrCreateAdUtil return null.
	 */
	private static String getAppId(EAdSource src){
		String appId = "";
		switch (src){
			case BAIDU:
				appId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"app_ad_bd_id"), "");
				if(StringUtils.isEmpty(appId)) {
					appId = appBaiduId;
				}
				break;
			case TENCENT:
				appId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"app_ad_tx_id"), "");
				if(StringUtils.isEmpty(appId)) {
					appId = appTencentId;
				}
				break;
			case TOUTIAO:
				appId = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(
						"app_ad_tt_id"), "");
				if(StringUtils.isEmpty(appId)) {
					appId = appToutiaoId;
				}
				break;

		}

		return appId;
	}

	/**
	 * Builds a new helper for the source without caching it. For TOUTIAO it returns null while
	 * TTAdUtil.isSdkInit is false, and a source not matched by the switch also yields null.
	 */
	private static IADUtils createAdUtil(EAdSource src, String appId, String adId){
		IADUtils adUtil = null;

		switch (src){
			case TOUTIAO:
				// the Toutiao util is only usable once its SDK has been initialised
				if(TTAdUtil.isSdkInit) {
					adUtil = new TTAdUtil(appId, adId);
				}
				break;

			case BAIDU:
			{
				adUtil = new BaiduAdUtil(appId, adId);
				break;
			}
			case TENCENT:
			{
				adUtil = new GDTAdUtil(appId, adId);
				break;
			}
		}

		return adUtil;
	}
}
