package com.soldaren.wallpaper.utils.push;

/**
 * Holds the app ids and keys for each maker's push service, plus the numeric ids that tag each
 * maker's token. DDPushManager passes the ids and keys to the maker SDKs. ThirdPushTokenMgr passes
 * the matching *_BUZID, together with the token, to setOfflinePushConfig.
 */
public class PrivateConstants {

	/**
	 * 小米推送
	 */
	public static final String XM_PUSH_APPID = "YOUR_XM_PUSH_APP_ID";
	public static final String XM_PUSH_APPKEY = "YOUR_XM_PUSH_APP_KEY";
	/**
	 * Sent with the token when DeviceUtils.isXiaomi is true. Each maker below has its own id of
	 * this kind, chosen in ThirdPushTokenMgr.setPushTokenToTIM.
	 */
	public static final long XM_PUSH_BUZID = 12017L;

	/**
	 * 华为推送
 	 */
	public static final String HW_PUSH_APPID = "YOUR_HW_PUSH_APP_ID";
	public static final long HW_PUSH_BUZID = 12018L;

	/**
	 * 魅族推送
	 */
	public static final String MZ_PUSH_APPID = "YOUR_MZ_PUSH_APP_ID";
	public static final String MZ_PUSH_APPKEY = "YOUR_MZ_PUSH_APP_KEY";
	public static final long MZ_PUSH_BUZID = 12019L;

	/**
	 * VIVO推送
	 */
	public static final String VIVO_PUSH_APPID = "YOUR_VIVO_PUSH_APP_ID";
	public static final String VIVO_PUSH_APPKEY = "YOUR_VIVO_PUSH_APP_KEY";
	public static final long VIVO_PUSH_BUZID = 12020L;

	/**
	 * OPPO推送
	 */
	public static final String OPPO_PUSH_APPID = "YOUR_OPPO_PUSH_APP_ID";
	public static final String OPPO_PUSH_APPKEY = "YOUR_OPPO_PUSH_APP_KEY";
	/**
	 * Passed with OPPO_PUSH_APPKEY to HeytapPushManager.register in
	 * DDPushManager.prepareThirdPushToken.
	 */
	public static final String OPPO_PUSH_APPSECRET = "YOUR_OPPO_PUSH_APP_SECRET";
	public static final long OPPO_PUSH_BUZID = 12021L;

	/**
	 * 谷歌FCM推送
	 */
	public static final long GOOGLE_FCM_PUSH_BUZID = 0L;
}
