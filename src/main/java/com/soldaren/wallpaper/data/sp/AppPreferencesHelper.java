/*
 * Keeps app, user, ad, message and live-wallpaper settings in a single private SharedPreferences
 * file, one string key per value, with most getters returning a fixed default while the key is
 * absent and most setters writing asynchronously through apply(). The one piece of in-memory
 * state, lastOpenAppTime, is filled by openApp from the previously stored open time, so
 * isFirstOpenAppToday is meant to be asked after openApp in the same instance. Several count and
 * duration setters call AdStrategy.resetOldUser right after storing the new value. Some booleans
 * are stored as strings and parsed with ConvertUtils, some keys take a suffix (version code,
 * level, id) so each suffix has its own entry, and the open-test flag is written to an MMKV store
 * as well.
 */
package com.soldaren.wallpaper.data.sp;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.MmkvUtils;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.rewardad.DownRewardAd;
import com.soldaren.wallpaper.ad.rewardad.RewardVideoAd;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 应用的SharedPreferences的集中管理
 */
public class AppPreferencesHelper implements PreferencesHelper{
	/**
	 * Backing store for every accessor in this class, opened once in the constructor; the getters
	 * and setters only ever touch it through the key constants below.
	 */
	private SharedPreferences preferences;
	/**
	 * Held only in memory and never written to preferences; it stays 0 until openApp runs, and it
	 * is also 0 when openApp finds no stored open time, which isFirstOpenAppToday reads as a first
	 * open.
	 */
	private long lastOpenAppTime;

	public AppPreferencesHelper(Context context, String prefsFileName) {
		// Starts the in-memory marker at 0 so that, before openApp is called, isFirstOpenAppToday
		// reports a first open.
		lastOpenAppTime = 0;
		// MODE_PRIVATE keeps the file to this app; instances built with the same file name read
		// and write the same stored values, though each instance keeps its own lastOpenAppTime.
		preferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
	}

	/**
	 * The string values of these constants are the names on disk, so renaming a value makes
	 * existing installs fall back to the getter default; this flag is kept as the text "true" or
	 * "false", not as a boolean entry.
	 */
	private static final String KEY_SHARED_PREF_REPORT_USER_APP = "shared_pref_report_user_app";
	private static final String KEY_PREF_TOTAL_USE_DURATION = "pref_total_use_duration";
	private static final String KEY_PREF_OPEN_APP_TIME = "pref_open_app_time";
	private static final String KEY_PREF_FIRST_OPEN_APP_TIME = "pref_first_open_app_time"; // 应用首次打开的时间戳
	private static final String KEY_PREF_USER_GENDER = "pref_user_gender";// 用户性别
	private static final String KEY_PREF_USER_BIRTHDAY = "pref_user_birthday";// 用户生日
	private static final String KEY_PREF_USER_FORBID = "pref_user_forbid";// 用户是否被封号
	private static final String KEY_PREF_USER_WITHDRAW_WX = "pref_user_withdraw_wx";
	private static final String KEY_PREF_USER_COIN_COUNT = "pref_user_coin_count";
	private static final String KEY_PREF_USER_LEVEL_INFO = "pref_user_level_info";
	private static final String KEY_PREF_USER_VIP_INFO = "pref_user_vip_info";
	private static final String KEY_PREF_USER_WEAR_MEDAL = "pref_user_wear_medal";// 用户佩戴的勋章
	private static final String KEY_PREF_USER_WEAR_AVATAR_WIDGET = "pref_user_wear_avatar_widget";// 用户佩戴的头像挂件
	private static final String KEY_PREF_USER_WEAR_THEME_SKIN = "pref_user_wear_theme_skin";// 用户佩戴的主题
	private static final String KEY_PREF_USER_POST_COUNT = "pref_user_post_count";// 作品个数
	private static final String KEY_PREF_USER_ORIGIN_AUTHOR = "pref_user_origin_author";// 是否加V认证
	private static final String KEY_PREF_USER_INVITE_SUID = "pref_user_invite_suid";// 被谁邀请了
	private static final String KEY_PREF_USER_WEIBO_ID = "pref_user_weibo_id";
	private static final String KEY_PREF_USER_DOUYIN_ID = "pref_user_douyin_id";
	private static final String KEY_PREF_USER_UNREAD_IM_OFFLINE_MESSAGE_COUNT = "pref_user_unread_im_offline_message_count";
	/**
	 * Backs getCheckedIMIds and setCheckedIMIds, which store the caller's string unchanged.
	 */
	private static final String KEY_PREF_CHECKED_TIM_IDS = "pref_checked_tim_ids";
	/**
	 * Written by saveAppGoBackgroundTime with the wall-clock time and read back by
	 * getAppGoBackgroundTime.
	 */
	private static final String KEY_PREF_LAST_GO_BACKGROUND_TIME = "pref_last_go_background_time";

	/**
	 * 记录本次打开应用的时间，并保留上一次打开应用的时间
	 */
	@Override
	public void openApp() {
		// Reads the previous open time before it is overwritten on the next line; swapping the two
		// steps would make lastOpenAppTime hold the current time and isFirstOpenAppToday would
		// report false on a new day.
		lastOpenAppTime = preferences.getLong(KEY_PREF_OPEN_APP_TIME, 0);
		// apply() updates the in-memory preferences at once and writes the file in the background,
		// so a following getLong already sees the new time.
		preferences.edit().putLong(KEY_PREF_OPEN_APP_TIME, System.currentTimeMillis()).apply();
	}

	/**
	 * 今天是否第一次打开应用
	 */
	@Override
	public boolean isFirstOpenAppToday() {
		// 程序首次打开，lastOpenAppTime == 0
		if(lastOpenAppTime == 0) {
			// Reached when openApp has not run in this instance or found no stored open time.
			return true;
		}
		// Both calendars use the default time zone and locale, so a day boundary falls at local
		// midnight.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(new Date(lastOpenAppTime));
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(new Date());

		// A later year counts as a new day even when its day-of-year is smaller, e.g. last open on
		// day 365 and now day 1 of the next year returns true here, where the day check below
		// would not.
		if(cal2.get(Calendar.YEAR) > cal1.get(Calendar.YEAR)) {
			return true;
		}
		// Within the same year a larger day-of-year is a new day: last open on day 40 and now day
		// 41 returns true, while two opens on day 40 fall through.
		if (cal2.get(Calendar.DAY_OF_YEAR) > cal1.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}
		// Same calendar day as the previous open.
		return false;
	}

	@Override
	public long getAppGoBackgroundTime() {
		// Returns 0 until saveAppGoBackgroundTime has stored a time.
		return preferences.getLong(KEY_PREF_LAST_GO_BACKGROUND_TIME, 0);
	}

	@Override
	public void saveAppGoBackgroundTime() {
		// Stores the current wall-clock time in milliseconds.
		preferences.edit().putLong(KEY_PREF_LAST_GO_BACKGROUND_TIME, System.currentTimeMillis()).apply();
	}

	@Override
	public boolean getReportUserApp() {
		// A missing key yields null, which is handed to ConvertUtils.convertToBoolean together
		// with false; the value was written as text, so it is read with getString.
		return ConvertUtils.convertToBoolean(preferences.getString(KEY_SHARED_PREF_REPORT_USER_APP, null), false);
	}

	@Override
	public void setReportUserApp(boolean report) {
		// String.valueOf produces "true" or "false" to match the getString read in the getter;
		// storing it with putBoolean instead would make that getString throw ClassCastException.
		preferences.edit().putString(KEY_SHARED_PREF_REPORT_USER_APP, String.valueOf(report)).apply();
	}

	/**
	 * 获取总usage
	 * @return 总usage
	 */
	@Override
	public long getTotalUseDuration() {
		// Returns 0 until setTotalUseDuration stores a value.
		return preferences.getLong(KEY_PREF_TOTAL_USE_DURATION, 0);
	}

	/**
	 * 设置总使用时长
	 * 使用commit保存
	 * @param duration 总使用时长
	 */
	@Override
	public void setTotalUseDuration(long duration) {
		// commit() writes synchronously, unlike the apply() used by the other setters, so the
		// stored duration is on disk before resetOldUser runs; its boolean result is not used.
		preferences.edit().putLong(KEY_PREF_TOTAL_USE_DURATION, duration).commit();
		// Runs after the store so AdStrategy is reset with the new duration already in
		// preferences.
		AdStrategy.resetOldUser();// 更新是否是老用户
	}

	/**
	 * This key backs getLastOpenAppVersion and setLastOpenAppVersion.
	 */
	private static final String KEY_PREF_FIRST_START_VERSION = "pref_first_start_version"; // 应用第一次启动的软件版本
	/**
	 * This key backs getFirstOpenAppTimeForCurrentVersion and
	 * setFirstOpenAppTimeForCurrentVersion.
	 */
	private static final String KEY_PREF_FIRST_START_TIME = "pref_first_start_time"; // 新版本第一次启动时间
	/**
	 * Used only as a prefix; getCurVersionInstallTime and setCurrentVersionInstallTime append the
	 * version code to it.
	 */
	private static final String KEY_PREF_CUR_VERSION_INSTALL_TIME = "pref_cur_version_install_time"; // 当前版本安装时间
	/**
	 * This key backs getFirstOpenAppVersion and setFirstOpenAppVersion.
	 */
	private static final String KEY_PREF_FIRST_OPEN_APP_VERSION = "pref_first_open_app_version"; // 应用首次打开的版本

	@Override
	public int getLastOpenAppVersion() {
		// Returns 0 when no version has been stored, e.g. on a fresh install before
		// setLastOpenAppVersion runs.
		return preferences.getInt(KEY_PREF_FIRST_START_VERSION, 0);
	}

	@Override
	public void setLastOpenAppVersion(int version) {
		preferences.edit().putInt(KEY_PREF_FIRST_START_VERSION, version).apply();
	}

	/**
	 * 获取应用首次打开时间
	 * @return 应用首次打开时间
	 */
	@Override
	public long getFirstOpenAppTimeForCurrentVersion() {
		// Returns 0 until the caller stores a time; this key is separate from the all-versions
		// time read by getFirstOpenAppTimeForAllVersion.
		return preferences.getLong(KEY_PREF_FIRST_START_TIME, 0);
	}

	/**
	 * 设置应用版本启动时间
	 * @param firstStartTime 版本启动时间（通常为软件升级到新版本）
	 */
	@Override
	public void setFirstOpenAppTimeForCurrentVersion(long firstStartTime) {
		// Only this key changes; the all-versions first-open time is left untouched, so callers
		// set the two independently.
		preferences.edit().putLong(KEY_PREF_FIRST_START_TIME, firstStartTime).apply();
	}

	@Override
	public long getFirstOpenAppTimeForAllVersion() {
		// Returns 0 until setFirstOpenAppTimeForAllVersion stores a time.
		return preferences.getLong(KEY_PREF_FIRST_OPEN_APP_TIME, 0);
	}

	@Override
	public void setFirstOpenAppTimeForAllVersion(long firstOpenAppTime) {
		// Overwrites any earlier value; nothing here keeps the first write, so a caller that wants
		// the earliest time checks for 0 first.
		preferences.edit().putLong(KEY_PREF_FIRST_OPEN_APP_TIME, firstOpenAppTime).apply();
	}

	/**
	 * 获取第一次初始化应用时的版本号
	 * @return 第一次初始化应用时的版本号（通常为软件升级到新版本）
	 */
	@Override
	public int getFirstOpenAppVersion() {
		// Returns 0 until setFirstOpenAppVersion stores a version.
		return preferences.getInt(KEY_PREF_FIRST_OPEN_APP_VERSION, 0);
	}

	/**
	 * 设置应用首次打开的版本号
	 * @param firstOpenAppVersion 设置应用首次打开时的版本号
	 */
	@Override
	public void setFirstOpenAppVersion(int firstOpenAppVersion) {
		// Overwrites any earlier value; the key is separate from the one behind
		// getLastOpenAppVersion.
		preferences.edit().putInt(KEY_PREF_FIRST_OPEN_APP_VERSION, firstOpenAppVersion).apply();
	}

	private static final String KEY_PREF_PROMOTION_MSG_DOT_SHOW = "pref_promotion_msg_dot_show";
	/**
	 * 获取 是否显示推广页原生消息红点
	 * @return true or false
	 */
	@Override
	public boolean getPromotionMsgDotShow() {
		// Defaults to false, so no dot shows until setPromotionMsgDotShow(true) is called.
		return preferences.getBoolean(KEY_PREF_PROMOTION_MSG_DOT_SHOW, false);
	}

	/**
	 * 设置 推广页原生消息是否显示红点
	 * @param promotionMsgDotShow :true or false
	 */
	@Override
	public void setPromotionMsgDotShow(boolean promotionMsgDotShow) {
		preferences.edit().putBoolean(KEY_PREF_PROMOTION_MSG_DOT_SHOW, promotionMsgDotShow).apply();
	}


	/**
	 * Holds a single growing string of "$" plus id plus type entries, read and appended to by
	 * hasShare and setShare.
	 */
	private static final String KEY_PREF_SHARE_FLAG = "pref_share_flag";

	@Override
	public boolean hasShare(String id, int type) {
		// A missing key reads as "", so nothing counts as shared until setShare has run.
		String shareFlag = preferences.getString(KEY_PREF_SHARE_FLAG, "");
		// Matches a whole entry, bounded by the "$" separator on both sides. For example,
		// setShare("12", 3) appends "$123", and only hasShare("12", 3) finds it.
		return (shareFlag + "$").contains("$" + id + type + "$");
	}

	// 记录分享过的id。
	// 格式：$id1type1$id2type2
	@Override
	public void setShare(String id, int type) {
		// The current list is read first so the new entry is appended to it rather than replacing
		// it.
		String shareFlag = preferences.getString(KEY_PREF_SHARE_FLAG, "");
		// A null id is stored as an empty id, so setShare(null, 3) appends just "$3".
		if (id == null) {
			id = "";
		}
		// No duplicate check is made: marking the same id and type twice stores the entry twice,
		// and hasShare still simply reports true.
		shareFlag = shareFlag + "$" + id + type;
		// Written with apply(), so a hasShare call right after sees the new entry through the
		// in-memory preferences.
		preferences.edit().putString(KEY_PREF_SHARE_FLAG, shareFlag).apply();
	}

	/**
	 * Count for the image reward type only; rewardCountKey maps every other type to the key below.
	 */
	private static final String KEY_PREF_IMAGE_REWARD_SETTING_COUNT = "pref_image_reward_setting_count";
	private static final String KEY_PREF_REWARD_SETTING_COUNT = "pref_reward_setting_count";

	/** Image rewards keep their own count; every other type uses the wallpaper count. */
	private static String rewardCountKey(int type) {
		return type == RewardVideoAd.IMAGE_REWARD ? KEY_PREF_IMAGE_REWARD_SETTING_COUNT : KEY_PREF_REWARD_SETTING_COUNT;
	}

	@Override
	public int getRewardSettingCount(int type) {
		// The type picks the key and the fallback, the configured count, used while nothing has
		// been stored yet.
		return preferences.getInt(rewardCountKey(type), DownRewardAd.getConfigRewardCount(type));
	}

	/**
	 * 重置奖励次数为配置的奖励数
	 */
	@Override
	public void resetRewardSettingCount(int type) {
		// Writes the configured count for the type, replacing whatever is left, so the next
		// getRewardSettingCount returns the configured value.
		preferences.edit().putInt(rewardCountKey(type), DownRewardAd.getConfigRewardCount(type)).apply();
	}

	/**
	 * 减少设置奖励次数1次
	 *
	 * @param type setWallpaper or setImage
	 */
	@Override
	public void subRewardSettingCount(int type) {
		// Reads through the getter, so an unset key starts from the configured count: with a
		// configured count of 3 and nothing stored, count becomes 2.
		int count = getRewardSettingCount(type) - 1;
		// Math.max keeps the stored value at 0 or above: at 0 the next call computes -1 and still
		// stores 0. Once stored, the value replaces the getter fallback until
		// resetRewardSettingCount runs.
		preferences.edit().putInt(rewardCountKey(type), Math.max(count, 0)).apply();
	}

	/**
	 * The send time, code and number for phone binding live under three separate keys; saving one
	 * does not touch the others.
	 */
	private static final String KEY_PREF_BIND_PHONE_SEND_TIME = "pref_bind_phone_send_time";
	private static final String KEY_PREF_BIND_PHONE_VERIFY_CODE = "pref_bind_phone_verify_code";
	private static final String KEY_PREF_BIND_PHONE_NUMBER = "pref_bind_phone_number";

	@Override
	public long getLastVerifyCodeTime() {
		// Returns 0 until saveVerifyCodeTime has stored a send time.
		return preferences.getLong(KEY_PREF_BIND_PHONE_SEND_TIME, 0);
	}

	/**
	 * 保存验证码发送时间
	 */
	@Override
	public void saveVerifyCodeTime() {
		// Stores the current wall-clock time in milliseconds as the send time.
		preferences.edit().putLong(KEY_PREF_BIND_PHONE_SEND_TIME, System.currentTimeMillis()).apply();
	}

	@Override
	public String getLastBindPhone() {
		// Returns "" when no number has been saved.
		return preferences.getString(KEY_PREF_BIND_PHONE_NUMBER, "");
	}

	/**
	 * 保存绑定手机号码
	 *
	 * @param number 手机号码
	 */
	@Override
	public void saveBindPhone(String number) {
		// Stores the number as given; with a null number SharedPreferences removes the key, and
		// the getter returns "" again.
		preferences.edit().putString(KEY_PREF_BIND_PHONE_NUMBER, number).apply();
	}

	@Override
	public String getLastVerifyCode() {
		// Returns "" when no code has been saved.
		return preferences.getString(KEY_PREF_BIND_PHONE_VERIFY_CODE, "");
	}

	@Override
	public void saveVerifyCode(String verifyCode) {
		// Stores the code as given, independently of the send time above.
		preferences.edit().putString(KEY_PREF_BIND_PHONE_VERIFY_CODE, verifyCode).apply();
	}

	/**
	 * Plugin-update dialog state: time shown, version code, show count and cancel count, plus
	 * three remind flags kept as ints.
	 */
	private static final String KEY_PREF_UPDATE_PLUGIN_SHOW_TIME = "pref_update_plugin_show_time";
	private static final String KEY_PREF_UPDATE_PLUGIN_CODE = "pref_update_plugin_code";
	private static final String KEY_PREF_UPDATE_PLUGIN_SHOW_COUNT = "pref_update_plugin_show_count";
	private static final String KEY_PREF_UPDATE_PLUGIN_CANCEL_COUNT = "pref_update_plugin_cancel_count";
	private static final String KEY_PREF_SUPPORT_LIVE_SERVICE_IMAGE_TYPE = "pref_support_live_service_image_type";
	private static final String KEY_PREF_PLUGIN_IMAGE_UPDATE_REMIND_ENABLE = "pref_plugin_image_update_remind_enable";
	private static final String KEY_PREF_PLUGIN_SET_INSTALL_REMIND_ENABLE = "pref_plugin_set_install_remind_enable";
	private static final String KEY_PREF_PLUGIN_AUTO_INSTALL_REMIND_ENABLE = "pref_plugin_auto_install_remind_enable";


	/**
	 * 获取上次更新滚到锁屏插件弹窗时间
	 *
	 * @return 时间
	 */
	@Override
	public long getLastPluginUpdateTime() {
		// Returns 0 until setPluginUpdateTime stores a time.
		return preferences.getLong(KEY_PREF_UPDATE_PLUGIN_SHOW_TIME, 0);
	}

	/**
	 * 设置本次更新滚到锁屏插件弹窗时间
	 *
	 * @param time 时间
	 */
	@Override
	public void setPluginUpdateTime(long time) {
		// Stores the time the caller passes; nothing here reads the clock.
		preferences.edit().putLong(KEY_PREF_UPDATE_PLUGIN_SHOW_TIME, time).apply();
	}

	/**
	 * 获取上次弹出更新滚动插件弹窗的版本号
	 *
	 * @return 版本号
	 */
	@Override
	public int getUpdatePluginCode() {
		// Returns 0 until setUpdatePluginCode stores a version code.
		return preferences.getInt(KEY_PREF_UPDATE_PLUGIN_CODE, 0);
	}

	/**
	 * 设置本次点击更新滚动插件弹窗的版本号
	 *
	 * @param code 版本号
	 */
	@Override
	public void setUpdatePluginCode(int code) {
		preferences.edit().putInt(KEY_PREF_UPDATE_PLUGIN_CODE, code).apply();
	}

	/**
	 * 获取更新插件弹窗显示次数
	 *
	 * @return 显示次数
	 */
	@Override
	public int getPluginUpdateShowCount() {
		// Returns 0 until a count has been stored.
		return preferences.getInt(KEY_PREF_UPDATE_PLUGIN_SHOW_COUNT, 0);
	}

	/**
	 * 设置更新滚动插件弹窗显示次数
	 *
	 * @param count 显示次数
	 */
	@Override
	public void setPluginUpdateShowCount(int count) {
		// Overwrites the stored count; incrementing is left to the caller, which reads, adds and
		// writes back.
		preferences.edit().putInt(KEY_PREF_UPDATE_PLUGIN_SHOW_COUNT, count).apply();
	}

	@Override
	public int getImagePluginUpdateRemindEnable() {
		// The remind flags are ints, not booleans, and each defaults to 0 while unset.
		return preferences.getInt(KEY_PREF_PLUGIN_IMAGE_UPDATE_REMIND_ENABLE, 0);
	}

	@Override
	public void setImagePluginUpdateRemindEnable(int enable) {
		// Stores the int as given; no range check is made on it.
		preferences.edit().putInt(KEY_PREF_PLUGIN_IMAGE_UPDATE_REMIND_ENABLE, enable).apply();
	}

	@Override
	public int getPluginInstallRemindEnable() {
		// Returns 0 until setPluginInstallRemindEnable stores a value.
		return preferences.getInt(KEY_PREF_PLUGIN_SET_INSTALL_REMIND_ENABLE, 0);
	}

	@Override
	public void setPluginInstallRemindEnable(int enable) {
		preferences.edit().putInt(KEY_PREF_PLUGIN_SET_INSTALL_REMIND_ENABLE, enable).apply();
	}

	@Override
	public int getPluginAutoInstallRemindEnable() {
		// Returns 0 until setPluginAutoInstallRemindEnable stores a value.
		return preferences.getInt(KEY_PREF_PLUGIN_AUTO_INSTALL_REMIND_ENABLE, 0);
	}

	@Override
	public void setPluginAutoInstallRemindEnable(int enable) {
		preferences.edit().putInt(KEY_PREF_PLUGIN_AUTO_INSTALL_REMIND_ENABLE, enable).apply();
	}

	private static final String KEY_SHARED_PREF_APP_START_TIMES = "shared_pref_app_start_times";

	@Override
	public int getAppStartCount() {
		// Returns 0 on a fresh install.
		return preferences.getInt(KEY_SHARED_PREF_APP_START_TIMES, 0);
	}

	@Override
	public void setAppStartCount(int count) {
		// Overwrites the count with the caller's value; this class does not increment it itself.
		preferences.edit().putInt(KEY_SHARED_PREF_APP_START_TIMES, count).apply();
	}

	private static final String KEY_SHARED_PREF_USER_BG_IMG_URL = "shared_pref_user_bg_img_url";
	private static final String KEY_SHARED_PREF_USER_FOLLOWEE_COUNT = "shared_pref_user_followee_count";
	private static final String KEY_SHARED_PREF_USER_FOLLOWER_COUNT = "shared_pref_user_follower_count";
	private static final String KEY_SHARED_PREF_USER_MSG_COUNT = "shared_pref_user_msg_count";
	/**
	 * Despite the constant's name, the stored key begins with "shared_pref_"; the string value is
	 * what lives on disk.
	 */
	private static final String KEY_PREF_USER_UNREAD_IM_MSG_COUNT = "shared_pref_user_unread_im_msg_count";
	private static final String KEY_SHARED_PREF_USER_CMT_COUNT = "shared_pref_user_cmt_count";
	/**
	 * Backs getNoDisturbMessageTipEnable and setNoDisturbMessageTipEnable.
	 */
	private static final String KEY_PREF_USER_FREE_DISTURB_MESSAGE_TIP_ENABLE = "pref_free_disturb_message_tip_enable";
	private static final String KEY_PREF_USER_INTERACT_MESSAGE_SWITCH = "pref_user_interact_message_switch";
	private static final String KEY_PREF_USER_NO_DISTURB_MESSAGE_SWITCH = "pref_user_no_disturb_message_switch";
	/**
	 * Each message kind keeps a pair of ids, newest and used, under separate keys; both default to
	 * 0, so with nothing stored they compare equal.
	 */
	private static final String KEY_PREF_USER_NEWEST_SYSTEM_INTERACT_MESSAGE_ID = "pref_user_newest_system_interact_message_id";
	private static final String KEY_PREF_USER_USED_SYSTEM_INTERACT_MESSAGE_ID = "pref_user_used_system_interact_message_id";
	private static final String KEY_SHARED_PREF_USER_NEWEST_PRAISE_MSG_ID = "shared_pref_user_newest_praise_msg_id";
	private static final String KEY_SHARED_PREF_USER_USED_PRAISE_MSG_ID = "shared_pref_user_used_praise_msg_id";

	@Override
	public int getUserFolloweeCount() {
		// Returns 0 until setUserFolloweeCount stores a value.
		return preferences.getInt(KEY_SHARED_PREF_USER_FOLLOWEE_COUNT, 0);
	}

	@Override
	public void setUserFolloweeCount(int count) {
		preferences.edit().putInt(KEY_SHARED_PREF_USER_FOLLOWEE_COUNT, count).apply();

	}

	@Override
	public int getUserFollowerCount() {
		return preferences.getInt(KEY_SHARED_PREF_USER_FOLLOWER_COUNT, 0);
	}

	@Override
	public void setUserFollowerCount(int count) {
		preferences.edit().putInt(KEY_SHARED_PREF_USER_FOLLOWER_COUNT, count).apply();
	}

	@Override
	public int getUserMessageCount() {
		return preferences.getInt(KEY_SHARED_PREF_USER_MSG_COUNT, 0);
	}

	@Override
	public void setUserMessageCount(int count) {
		preferences.edit().putInt(KEY_SHARED_PREF_USER_MSG_COUNT, count).apply();
	}

	@Override
	public long getUnReadIMMessageCount() {
		// Stored as a long, unlike the int follower and comment counts above.
		return preferences.getLong(KEY_PREF_USER_UNREAD_IM_MSG_COUNT, 0);
	}

	@Override
	public void setUnReadIMMessageCount(long count) {
		preferences.edit().putLong(KEY_PREF_USER_UNREAD_IM_MSG_COUNT, count).apply();
	}

	@Override
	public long getUnReadIMOfflineMessageCount() {
		// Offline count kept under its own key, separate from the unread count above; neither
		// setter touches the other.
		return preferences.getLong(KEY_PREF_USER_UNREAD_IM_OFFLINE_MESSAGE_COUNT, 0);
	}

	@Override
	public void setUnReadIMOfflineMessageCount(long count) {
		preferences.edit().putLong(KEY_PREF_USER_UNREAD_IM_OFFLINE_MESSAGE_COUNT, count).apply();
	}

	@Override
	public int getUserCommentCount() {
		return preferences.getInt(KEY_SHARED_PREF_USER_CMT_COUNT, 0);
	}

	@Override
	public void setUserCommentCount(int count) {
		preferences.edit().putInt(KEY_SHARED_PREF_USER_CMT_COUNT, count).apply();
	}

	@Override
	public long getUserNewestPraiseMessageId() {
		// Returns 0 until setUserNewestPraiseMessageId stores an id.
		return preferences.getLong(KEY_SHARED_PREF_USER_NEWEST_PRAISE_MSG_ID, 0);
	}

	@Override
	public void setUserNewestPraiseMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_NEWEST_PRAISE_MSG_ID, msgId).apply();
	}

	@Override
	public long getUserUsedPraiseMessageId() {
		// Returns 0 until setUserUsedPraiseMessageId stores an id; it lives apart from the newest
		// id so the two can be compared.
		return preferences.getLong(KEY_SHARED_PREF_USER_USED_PRAISE_MSG_ID, 0);
	}

	@Override
	public void setUserUsedPraiseMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_USED_PRAISE_MSG_ID, msgId).apply();
	}

	@Override
	public long getUserNewestSystemInteractMessageId() {
		// Returns 0 until a newest system interact id is stored.
		return preferences.getLong(KEY_PREF_USER_NEWEST_SYSTEM_INTERACT_MESSAGE_ID, 0);
	}

	@Override
	public void setUserNewestSystemInteractMessageId(long msgId) {
		preferences.edit().putLong(KEY_PREF_USER_NEWEST_SYSTEM_INTERACT_MESSAGE_ID, msgId).apply();
	}

	@Override
	public long getUserUsedSystemInteractMessageId() {
		// Returns 0 until a used system interact id is stored.
		return preferences.getLong(KEY_PREF_USER_USED_SYSTEM_INTERACT_MESSAGE_ID, 0);
	}

	@Override
	public void setUserUsedSystemInteractMessageId(long msgId) {
		preferences.edit().putLong(KEY_PREF_USER_USED_SYSTEM_INTERACT_MESSAGE_ID, msgId).apply();
	}

	/**
	 * Same newest and used pair pattern as the praise ids, here for follow messages.
	 */
	private static final String KEY_SHARED_PREF_USER_NEWEST_FOLLOW_MSG_ID = "shared_pref_user_newest_follow_msg_id";

	@Override
	public long getUserNewestFollowMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_NEWEST_FOLLOW_MSG_ID, 0);
	}

	@Override
	public void setUserNewestFollowMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_NEWEST_FOLLOW_MSG_ID, msgId).apply();
	}

	private static final String KEY_SHARED_PREF_USER_USED_FOLLOW_MSG_ID = "shared_pref_user_used_follow_msg_id";

	@Override
	public long getUserUsedFollowMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_USED_FOLLOW_MSG_ID, 0);
	}

	@Override
	public void setUserUsedFollowMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_USED_FOLLOW_MSG_ID, msgId).apply();
	}

	/**
	 * Same newest and used pair pattern, here for comment messages.
	 */
	private static final String KEY_SHARED_PREF_USER_NEWEST_CMT_MSG_ID = "shared_pref_user_newest_cmt_msg_id";

	@Override
	public long getUserNewestCmtMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_NEWEST_CMT_MSG_ID, 0);
	}

	@Override
	public void setUserNewestCmtMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_NEWEST_CMT_MSG_ID, msgId).apply();
	}

	private static final String KEY_SHARED_PREF_USER_USED_CMT_MSG_ID = "shared_pref_user_used_cmt_msg_id";

	@Override
	public long getUserUsedCmtMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_USED_CMT_MSG_ID, 0);
	}

	@Override
	public void setUserUsedCmtMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_USED_CMT_MSG_ID, msgId).apply();
	}

	/**
	 * Same newest and used pair pattern, here for post messages.
	 */
	private static final String KEY_SHARED_PREF_USER_NEWEST_POST_MSG_ID = "shared_pref_user_newest_post_msg_id";

	@Override
	public long getUserNewestPostMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_NEWEST_POST_MSG_ID, 0);
	}

	@Override
	public void setUserNewestPostMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_NEWEST_POST_MSG_ID, msgId).apply();
	}

	private static final String KEY_SHARED_PREF_USER_USED_POST_MSG_ID = "shared_pref_user_used_post_msg_id";

	@Override
	public long getUserUsedPostMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_USED_POST_MSG_ID, 0);
	}

	@Override
	public void setUserUsedPostMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_USED_POST_MSG_ID, msgId).apply();
	}

	/**
	 * Same newest and used pair pattern, here for share messages.
	 */
	private static final String KEY_SHARED_PREF_USER_NEWEST_SHARE_MSG_ID = "shared_pref_user_newest_share_msg_id";

	@Override
	public long getUserNewestShareMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_NEWEST_SHARE_MSG_ID, 0);
	}

	@Override
	public void setUserNewestShareMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_NEWEST_SHARE_MSG_ID, msgId).apply();
	}

	private static final String KEY_SHARED_PREF_USER_USED_SHARE_MSG_ID = "shared_pref_user_used_share_msg_id";

	@Override
	public long getUserUsedShareMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_USED_SHARE_MSG_ID, 0);
	}

	@Override
	public void setUserUsedShareMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_USED_SHARE_MSG_ID, msgId).apply();
	}

	/**
	 * Same newest and used pair pattern, here for system messages.
	 */
	private static final String KEY_SHARED_PREF_USER_NEWEST_SYS_MSG_ID = "shared_pref_user_newest_sys_msg_id";

	@Override
	public long getUserNewestSystemMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_NEWEST_SYS_MSG_ID, 0);
	}

	@Override
	public void setUserNewestSystemMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_NEWEST_SYS_MSG_ID, msgId).apply();
	}

	private static final String KEY_SHARED_PREF_USER_USED_SYS_MSG_ID = "shared_pref_user_used_sys_msg_id";

	@Override
	public long getUserUsedSystemMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_USED_SYS_MSG_ID, 0);
	}

	@Override
	public void setUserUsedSystemMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_USED_SYS_MSG_ID, msgId).apply();
	}

	/**
	 * Same newest and used pair pattern, here for circles messages.
	 */
	private static final String KEY_PREF_USER_NEWEST_CIRCLES_MESSAGE_ID = "pref_user_newest_circles_message_id";

	@Override
	public long getUserNewestCirclesMessageId() {
		return preferences.getLong(KEY_PREF_USER_NEWEST_CIRCLES_MESSAGE_ID, 0);
	}

	@Override
	public void setUserNewestCirclesMessageId(long msgId) {
		preferences.edit().putLong(KEY_PREF_USER_NEWEST_CIRCLES_MESSAGE_ID, msgId).apply();
	}

	private static final String KEY_PREF_USER_USED_CIRCLES_MESSAGE_ID = "pref_user_used_circles_message_id";

	@Override
	public long getUserUsedCirclesMessageId() {
		return preferences.getLong(KEY_PREF_USER_USED_CIRCLES_MESSAGE_ID, 0);
	}

	@Override
	public void setUserUsedCirclesMessageId(long msgId) {
		preferences.edit().putLong(KEY_PREF_USER_USED_CIRCLES_MESSAGE_ID, msgId).apply();
	}

	/**
	 * Same newest and used pair pattern under the plain message keys.
	 */
	private static final String KEY_SHARED_PREF_USER_NEWEST_MSG_ID = "shared_pref_user_newest_msg_id";

	@Override
	public long getUserNewestMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_NEWEST_MSG_ID, 0);
	}

	@Override
	public void setUserNewestMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_NEWEST_MSG_ID, msgId).apply();
	}

	private static final String KEY_SHARED_PREF_USER_USED_MSG_ID = "shared_pref_user_used_msg_id";

	@Override
	public long getUserUsedMessageId() {
		return preferences.getLong(KEY_SHARED_PREF_USER_USED_MSG_ID, 0);
	}

	@Override
	public void setUserUsedMessageId(long msgId) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_USED_MSG_ID, msgId).apply();
	}

	@Override
	public String getUserBackgroundImage() {
		// Returns "" when nothing is stored.
		return preferences.getString(KEY_SHARED_PREF_USER_BG_IMG_URL, "");
	}

	@Override
	public void setUserBackgroundImage(String imgUrl) {
		// A null URL is stored as "" because putString with null removes the key; either way the
		// getter returns "".
		if (imgUrl == null) {
			imgUrl = "";
		}
		preferences.edit().putString(KEY_SHARED_PREF_USER_BG_IMG_URL, imgUrl).apply();
	}

	@Override
	public boolean getNoDisturbMessageTipEnable() {
		// Defaults to false while unset.
		return preferences.getBoolean(KEY_PREF_USER_FREE_DISTURB_MESSAGE_TIP_ENABLE, false);
	}

	@Override
	public void setNoDisturbMessageTipEnable(boolean enable) {
		preferences.edit().putBoolean(KEY_PREF_USER_FREE_DISTURB_MESSAGE_TIP_ENABLE, enable).apply();
	}

	@Override
	public boolean getInteractMessageSwitch() {
		// Defaults to true, unlike the no-disturb flags beside it, so interact messages count as
		// switched on until set otherwise.
		return preferences.getBoolean(KEY_PREF_USER_INTERACT_MESSAGE_SWITCH, true);
	}

	@Override
	public void setInteractMessageSwitch(boolean interactMessageSwitch) {
		preferences.edit().putBoolean(KEY_PREF_USER_INTERACT_MESSAGE_SWITCH, interactMessageSwitch).apply();
	}

	@Override
	public boolean getNoDisturbMessageSwitch() {
		// Defaults to false while unset.
		return preferences.getBoolean(KEY_PREF_USER_NO_DISTURB_MESSAGE_SWITCH, false);
	}

	@Override
	public void setNoDisturbMessageSwitch(boolean noDisturbMessageSwitch) {
		preferences.edit().putBoolean(KEY_PREF_USER_NO_DISTURB_MESSAGE_SWITCH, noDisturbMessageSwitch).apply();
	}

	private static final String KEY_SHARED_PREF_USER_LOGIN_COUNT = "shared_pref_user_login_count";

	@Override
	public int getUserLoginCount() {
		// Returns 0 until setUserLoginCount stores a value.
		return preferences.getInt(KEY_SHARED_PREF_USER_LOGIN_COUNT, 0);
	}

	@Override
	public void setUserLoginCount(int count) {
		preferences.edit().putInt(KEY_SHARED_PREF_USER_LOGIN_COUNT, count).apply();
	}

	@Override
	public String getUserWithdrawWx() {
		return preferences.getString(KEY_PREF_USER_WITHDRAW_WX, "");
	}

	@Override
	public void setUserWithdrawWx(String wx) {
		// Stored as given; a null value removes the key, so the getter returns "" again.
		preferences.edit().putString(KEY_PREF_USER_WITHDRAW_WX, wx).apply();
	}

	@Override
	public int getUserGender() {
		// Returns 0 when no gender has been stored; the int is kept as the caller passes it.
		return preferences.getInt(KEY_PREF_USER_GENDER, 0);
	}

	@Override
	public void setUserGender(int sex) {
		preferences.edit().putInt(KEY_PREF_USER_GENDER, sex).apply();
	}

	@Override
	public String getUserBirthday() {
		// The birthday is kept as text, in whatever form the caller passes.
		return preferences.getString(KEY_PREF_USER_BIRTHDAY, "");
	}

	@Override
	public void setUserBirthday(String birthday) {
		preferences.edit().putString(KEY_PREF_USER_BIRTHDAY, birthday).apply();
	}

	@Override
	public int getUserForbid() {
		// Returns 0 until setUserForbid stores a value.
		return preferences.getInt(KEY_PREF_USER_FORBID, 0);
	}

	@Override
	public void setUserForbid(int forbid) {
		preferences.edit().putInt(KEY_PREF_USER_FORBID, forbid).apply();
	}

	@Override
	public String getUserCoinCount() {
		// The coin count is kept as text, not as a number, and reads as "" while unset.
		return preferences.getString(KEY_PREF_USER_COIN_COUNT, "");
	}

	@Override
	public void setUserCoinCount(String coinCount) {
		preferences.edit().putString(KEY_PREF_USER_COIN_COUNT, coinCount).apply();
	}

	@Override
	public String getUserLevelInfo() {
		// Level, VIP, medal, avatar widget and theme data are each kept as one opaque string and
		// returned as stored, or "" while unset.
		return preferences.getString(KEY_PREF_USER_LEVEL_INFO, "");
	}

	@Override
	public void setUserLevelInfo(String levelInfo) {
		preferences.edit().putString(KEY_PREF_USER_LEVEL_INFO, levelInfo).apply();
	}

	@Override
	public String getUserVipInfo() {
		return preferences.getString(KEY_PREF_USER_VIP_INFO, "");
	}

	@Override
	public void setUserVipInfo(String vipInfo) {
		preferences.edit().putString(KEY_PREF_USER_VIP_INFO, vipInfo).apply();
	}

	@Override
	public String getUserWearMedal() {
		return preferences.getString(KEY_PREF_USER_WEAR_MEDAL, "");
	}

	@Override
	public void setUserWearMedal(String weilMedal) {
		preferences.edit().putString(KEY_PREF_USER_WEAR_MEDAL, weilMedal).apply();
	}

	@Override
	public String getWearAvatarData() {
		return preferences.getString(KEY_PREF_USER_WEAR_AVATAR_WIDGET, "");
	}

	@Override
	public void setWearAvatarData(String wearAvatarData) {
		preferences.edit().putString(KEY_PREF_USER_WEAR_AVATAR_WIDGET, wearAvatarData).apply();
	}

	@Override
	public String getThemeSkinData() {
		return preferences.getString(KEY_PREF_USER_WEAR_THEME_SKIN, "");
	}

	@Override
	public void setThemeSkinData(String themeSkinData) {
		preferences.edit().putString(KEY_PREF_USER_WEAR_THEME_SKIN, themeSkinData).apply();
	}

	@Override
	public int getUserPostCount() {
		// Returns 0 until setUserPostCount stores a value.
		return preferences.getInt(KEY_PREF_USER_POST_COUNT, 0);
	}

	@Override
	public void setUserPostCount(int postCount) {
		preferences.edit().putInt(KEY_PREF_USER_POST_COUNT, postCount).apply();
		// Runs after the apply() call, whose in-memory update is already visible, so AdStrategy is
		// reset after the new post count is stored.
		AdStrategy.resetOldUser();// 更新是否是老用户
	}

	@Override
	public int getOriginAuthor() {
		// Returns 0 until setOriginAuthor stores a value.
		return preferences.getInt(KEY_PREF_USER_ORIGIN_AUTHOR, 0);
	}

	@Override
	public void setOriginAuthor(int originAuthor) {
		preferences.edit().putInt(KEY_PREF_USER_ORIGIN_AUTHOR, originAuthor).apply();
	}

	@Override
	public String getUserInviteSUid() {
		// Returns "" when no inviter has been stored.
		return preferences.getString(KEY_PREF_USER_INVITE_SUID, "");
	}

	@Override
	public void setUserInviteSUid(String inviteSUid) {
		preferences.edit().putString(KEY_PREF_USER_INVITE_SUID, inviteSUid).apply();
	}

	@Override
	public String getUserWeiBo() {
		// Returns "" when nothing is stored.
		return preferences.getString(KEY_PREF_USER_WEIBO_ID, "");
	}


	@Override
	public void setUserWeiBo(String weibo) {
		preferences.edit().putString(KEY_PREF_USER_WEIBO_ID, weibo).apply();
	}

	@Override
	public String getUserDouYin() {
		return preferences.getString(KEY_PREF_USER_DOUYIN_ID, "");
	}


	@Override
	public void setUserDouYin(String douyin) {
		preferences.edit().putString(KEY_PREF_USER_DOUYIN_ID, douyin).apply();
	}


	private static final String KEY_SHARED_PREF_LAST_COMMENT_TIME = "shared_pref_last_comment_time";

	@Override
	public long getLastCommentTime() {
		// Returns 0 until setLastCommentTime stores a time.
		return preferences.getLong(KEY_SHARED_PREF_LAST_COMMENT_TIME, 0);
	}

	@Override
	public void setLastCommentTime(long lastCommentTime) {
		// Stores the time the caller passes; updateLastOperCommentTime further down uses a
		// different key and the clock.
		preferences.edit().putLong(KEY_SHARED_PREF_LAST_COMMENT_TIME, lastCommentTime).apply();
	}

    private static final String KEY_PREF_PUSH_NOTIFICATION_CHECK_ENABLE = "pref_push_notification_check_enable";

    @Override
    public boolean getPushNotificationCheckEnable() {
        // Defaults to true, so the check counts as enabled until switched off.
        return preferences.getBoolean(KEY_PREF_PUSH_NOTIFICATION_CHECK_ENABLE, true);
    }

    @Override
    public void setPushNotificationCheckEnable(boolean show) {
        preferences.edit().putBoolean(KEY_PREF_PUSH_NOTIFICATION_CHECK_ENABLE, show).apply();
    }

	private static final String KEY_PREF_NEED_MOBIL_DATA_ALERT = "pref_need_mobil_data_alert";

	@Override
	public boolean getNeedMobilDataAlert() {
		// Stored as text; a missing key yields null for the conversion below.
		String needAlert = preferences.getString(KEY_PREF_NEED_MOBIL_DATA_ALERT, null);
		// Passes true together with the stored text to ConvertUtils.convertToBoolean.
		return ConvertUtils.convertToBoolean(needAlert, true);
	}

	@Override
	public void setNeedMobilDataAlert(boolean needAlert) {
		// Written as "true" or "false" to match the getString read in the getter.
		preferences.edit().putString(KEY_PREF_NEED_MOBIL_DATA_ALERT, String.valueOf(needAlert)).apply();
	}


	/**
	 * Tags are joined into one string with "|" as the separator.
	 */
	private static final String KEY_PREF_UPLOAD_TAGS_V2 = "pref_upload_tags_v2";

	@Override
	public List<String> getUploadTags() {
		// A missing key gives null here.
		String tags = preferences.getString(KEY_PREF_UPLOAD_TAGS_V2, null);
		// Starts as an empty, growable ArrayList, which is what the caller gets when nothing
		// usable is stored.
		List<String> tagList = new ArrayList<>();
		// When StringUtils.isEmpty reports the stored text empty, the empty list above is
		// returned.
		if (!StringUtils.isEmpty(tags)) {
			// The pipe is escaped because split takes a regular expression, where a bare "|" is
			// alternation. Trailing empty pieces are dropped by split, so "sky|sea|" gives two
			// tags.
			String[] tagsArr = tags.split("\\|");
			// Arrays.asList returns a fixed-size list backed by the array, so add and remove on it
			// throw UnsupportedOperationException, unlike the empty-list case.
			tagList = Arrays.asList(tagsArr);
		}
		return tagList;
	}

	@Override
	public void setUploadTags(List<String> tags) {
		// The tags list must be non-null, since the loop below iterates it directly.
		StringBuilder tagStr = new StringBuilder();
		// Tags are written as given; a tag that itself holds "|" comes back as several tags, e.g.
		// ["a|b", "c"] reads back as a, b and c.
		for (String tag : tags) {
			// The separator goes before every tag but the first, so ["sky", "sea"] becomes
			// "sky|sea".
			if (tagStr.length() != 0) {
				tagStr.append("|");
			}
			tagStr.append(tag);
		}
		// An empty list stores "", which the getter turns back into an empty list.
		preferences.edit().putString(KEY_PREF_UPLOAD_TAGS_V2, tagStr.toString()).apply();
	}

	private static final String KEY_PREF_UPLOAD_PATH = "pref_upload_path";

	@Override
	public String getUploadPath() {
		return preferences.getString(KEY_PREF_UPLOAD_PATH, "");
	}

	@Override
	public void setUploadPath(String path) {
		preferences.edit().putString(KEY_PREF_UPLOAD_PATH, path).apply();
	}


	private static final String KEY_PREF_LIVE_WALLPAPER_VIDEO_ID = "pref_live_wallpaper_video_id";

	@Override
	public String getLiveWallpaperVideoId() {
		// Returns "" when no video id is stored.
		return preferences.getString(KEY_PREF_LIVE_WALLPAPER_VIDEO_ID, "");
	}

	@Override
	public void setLiveWallpaperVideoId(String videoId) {
		preferences.edit().putString(KEY_PREF_LIVE_WALLPAPER_VIDEO_ID, videoId).apply();
	}

	private static final String KEY_PREF_LIVE_WALLPAPER_PATH = "pref_live_wallpaper_path";
	@Override
	public String getLiveWallpaperPath() {
		// Returns "" when no path is stored.
		return preferences.getString(KEY_PREF_LIVE_WALLPAPER_PATH, "");
	}
	@Override
	public void setLiveWallpaperPath(String path) {
		preferences.edit().putString(KEY_PREF_LIVE_WALLPAPER_PATH, path).apply();
	}

	private static final String KEY_PREF_LIVE_WALLPAPER_LOCK_SCREEN_ENABLE = "pref_live_wallpaper_lock_screen_enable";

	@Override
	public boolean getLiveWallpaperLockScreenEnable() {
		// Stored as text; a missing key gives null, passed with true to
		// ConvertUtils.convertToBoolean.
		String enable = preferences.getString(KEY_PREF_LIVE_WALLPAPER_LOCK_SCREEN_ENABLE, null);
		return ConvertUtils.convertToBoolean(enable, true);
	}
	@Override
	public void setLiveWallpaperLockScreenEnable(boolean enable) {
		// Written as "true" or "false" to match the getString read.
		preferences.edit().putString(KEY_PREF_LIVE_WALLPAPER_LOCK_SCREEN_ENABLE, String.valueOf(enable)).apply();
	}

	private static final String KEY_PREF_LIVE_WALLPAPER_KEEP_RATIO = "pref_live_wallpaper_keep_ratio";
	@Override
	public boolean getLiveWallpaperKeepRatio() {
		// Stored as text; a missing key gives null, passed with true to
		// ConvertUtils.convertToBoolean.
		String keepRatio = preferences.getString(KEY_PREF_LIVE_WALLPAPER_KEEP_RATIO, null);
		return ConvertUtils.convertToBoolean(keepRatio, true);
	}
	@Override
	public void setLiveWallpaperKeepRatio(boolean keepRatio) {
		preferences.edit().putString(KEY_PREF_LIVE_WALLPAPER_KEEP_RATIO, String.valueOf(keepRatio)).apply();
	}

	private static final String KEY_PREF_LIVE_WALLPAPER_VOICE = "pref_live_wallpaper_voice";
	@Override
	public boolean getLiveWallpaperVoice() {
		// Stored as text; a missing key gives null, passed with false to
		// ConvertUtils.convertToBoolean.
		String voice = preferences.getString(KEY_PREF_LIVE_WALLPAPER_VOICE, null);
		return ConvertUtils.convertToBoolean(voice, false);
	}
	@Override
	public void setLiveWallpaperVoice(boolean isVoice) {
		// Written as "true" or "false" to match the getString read.
		preferences.edit().putString(KEY_PREF_LIVE_WALLPAPER_VOICE, String.valueOf(isVoice)).apply();
	}

	private static final String KEY_PREF_LIVE_WALLPAPER_LOGURL = "pref_live_wallpaper_logurl";
	@Override
	public String getLiveWallpaperLogurl() {
		return preferences.getString(KEY_PREF_LIVE_WALLPAPER_LOGURL, "");
	}
	@Override
	public void setLiveWallpaperLogurl(String logurl) {
		preferences.edit().putString(KEY_PREF_LIVE_WALLPAPER_LOGURL, logurl).apply();
	}

	private static final String KEY_PREF_LIVE_WALLPAPER_MEDIA_TYPE = "pref_live_wallpaper_media_type";
	@Override
	public int getLiveWallpaperMediaType() {
		// Returns 0 until setLiveWallpaperMediaType stores a value.
		return preferences.getInt(KEY_PREF_LIVE_WALLPAPER_MEDIA_TYPE, 0);
	}
	@Override
	public void setLiveWallpaperMediaType(int mediaType) {
		preferences.edit().putInt(KEY_PREF_LIVE_WALLPAPER_MEDIA_TYPE, mediaType).apply();
	}

	private static final String KEY_PREF_LIVE_WALLPAPER_MODE = "pref_live_wallpaper_mode";

	@Override
	public int getLiveWallpaperMode() {
		// Returns 201 while no mode has been stored.
		return preferences.getInt(KEY_PREF_LIVE_WALLPAPER_MODE, 201);
	}

	@Override
	public void setLiveWallpaperMode(int mode) {
		preferences.edit().putInt(KEY_PREF_LIVE_WALLPAPER_MODE, mode).apply();
	}

	private static final String KEY_SHARED_PREF_USER_DESP = "shared_pref_user_desp";

	@Override
	public String getUserDescribe() {
		// Returns "" when no description is stored.
		return preferences.getString(KEY_SHARED_PREF_USER_DESP, "");
	}

	@Override
	public void setUserDescribe(String describe) {
		// A null description is stored as "" rather than letting putString remove the key; the
		// getter returns "" either way.
		if (describe == null) {
			describe = "";
		}
		preferences.edit().putString(KEY_SHARED_PREF_USER_DESP, describe).apply();
	}

	private static final String KEY_SHARED_PREF_USER_FIRST_LOGIN = "shared_pref_user_first_login";

	@Override
	public long getUserFirstLogin() {
		// Returns 0 until setUserFirstLogin stores a value.
		return preferences.getLong(KEY_SHARED_PREF_USER_FIRST_LOGIN, 0);
	}

	@Override
	public void setUserFirstLogin(long firstLogin) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_FIRST_LOGIN, firstLogin).apply();
	}

	private static final String KEY_SHARED_PREF_USER_LAST_LOGIN = "shared_pref_user_last_login";

	@Override
	public long getUserLastLogin() {
		// Returns 0 until setUserLastLogin stores a value.
		return preferences.getLong(KEY_SHARED_PREF_USER_LAST_LOGIN, 0);
	}

	@Override
	public void setUserLastLogin(long lastLogin) {
		preferences.edit().putLong(KEY_SHARED_PREF_USER_LAST_LOGIN, lastLogin).apply();
	}

	private static final String KEY_SHARED_PREF_USER_ADMIN = "shared_pref_user_admin";

	@Override
	public int getUserAdmin() {
		// Returns 0 until setUserAdmin stores a value.
		return preferences.getInt(KEY_SHARED_PREF_USER_ADMIN, 0);
	}

	@Override
	public void setUserAdmin(int admin) {
		preferences.edit().putInt(KEY_SHARED_PREF_USER_ADMIN, admin).apply();
	}

	private static final String KEY_PREF_WALLPAPERDUODUO_USER_FROM = "pref_wallpaperduoduo_user_from";

	@Override
	public String getUserFrom() {
		return preferences.getString(KEY_PREF_WALLPAPERDUODUO_USER_FROM, "");
	}

	@Override
	public void setUserFrom(String from) {
		// A null source is stored as "" so the key is kept, not removed.
		if (from == null) {
			from = "";
		}
		preferences.edit().putString(KEY_PREF_WALLPAPERDUODUO_USER_FROM, from).apply();
	}

	private static final String KEY_PREF_WALLPAPERDUODUO_USER_SERVERID = "pref_wallpaperduoduo_user_serverid";

	@Override
	public int getUserServerId() {
		// Returns 0 only when no id has ever been stored; once setUserServerId has run with a
		// non-positive id it returns -1.
		return preferences.getInt(KEY_PREF_WALLPAPERDUODUO_USER_SERVERID, 0);
	}

	@Override
	public void setUserServerId(int serverId) {
		// Any id of 0 or less is stored as -1: setUserServerId(0) and setUserServerId(-5) both
		// store -1, while 42 is stored as 42.
		if (serverId <= 0) {
			// 无效的服务端ID统一存为-1
			serverId = -1;
		}
		preferences.edit().putInt(KEY_PREF_WALLPAPERDUODUO_USER_SERVERID, serverId).apply();
	}

	private static final String KEY_PREF_WALLPAPERDUODUO_USER_TOKEN = "pref_wallpaperduoduo_user_token";

	/**
	 * The "" default covers the unset key; setUserToken(null) removes the key, so the getter falls
	 * back to "" again.
	 */
	@NonNull
	@Override
	public String getUserToken() {
		return preferences.getString(KEY_PREF_WALLPAPERDUODUO_USER_TOKEN, "");
	}

	@Override
	public void setUserToken(String token) {
		// Stored as given, with no null check.
		preferences.edit().putString(KEY_PREF_WALLPAPERDUODUO_USER_TOKEN, token).apply();
	}

	/**
	 * Values already on disk are found only under this exact key string, so it must stay as
	 * written.
	 */
	private static final String KEY_PREF_WALLPAPERDUODUO_USER_PHONE = "pref_wallpaperdudouo_user_phone";

	@Override
	public String getUserPhone() {
		return preferences.getString(KEY_PREF_WALLPAPERDUODUO_USER_PHONE, "");
	}

	/**
	 * 设置用户绑定手机号
	 *
	 * @param phone 用户绑定手机号
	 */
	@Override
	public void setUserPhone(String phone) {
		// A null phone is stored as "" so the key is kept; any other value is stored unchanged.
		preferences.edit().putString(KEY_PREF_WALLPAPERDUODUO_USER_PHONE, phone == null ? "" : phone).apply();
	}

	private static final String KEY_PREF_WALLPAPERDUODUO_USER_NICKNAME = "pref_wallpaperdudouo_user_nickname";

	@Override
	public String getUserNickname() {
		// Returns "" when no nickname is stored.
		return preferences.getString(KEY_PREF_WALLPAPERDUODUO_USER_NICKNAME, "");
	}

	@Override
	public void setUserNickname(String nickname) {
		// A null nickname is stored as "" rather than removing the key.
		if (nickname == null) {
			nickname = "";
		}
		preferences.edit().putString(KEY_PREF_WALLPAPERDUODUO_USER_NICKNAME, nickname).apply();
	}


	private static final String KEY_PREF_WALLPAPERDUODUO_USER_PROFILE_IMAGE_URL = "pref_wallpaperduoduo_user_profile_image_url";

	@Override
	public String getUserProfileImage() {
		// Returns "" when no profile image URL is stored.
		return preferences.getString(KEY_PREF_WALLPAPERDUODUO_USER_PROFILE_IMAGE_URL, "");
	}

	@Override
	public void setUserProfileImage(String imgUrl) {
		// A null URL is stored as "" rather than removing the key.
		if (imgUrl == null) {
			imgUrl = "";
		}
		preferences.edit().putString(KEY_PREF_WALLPAPERDUODUO_USER_PROFILE_IMAGE_URL, imgUrl).apply();
	}

	private static final String KEY_PREF_CLOSE_NATIVE_AD_SHOW_VIP_TIME = "pref_close_native_ad_show_vip_time";

	@Override
	public long getCloseNativeAdShowVipTime() {
		// Returns 0 until setCloseNativeAdShowVipTime has run.
		return preferences.getLong(KEY_PREF_CLOSE_NATIVE_AD_SHOW_VIP_TIME, 0);
	}

	@Override
	public void setCloseNativeAdShowVipTime() {
		// Takes no argument: it always records the current wall-clock time.
		preferences.edit().putLong(KEY_PREF_CLOSE_NATIVE_AD_SHOW_VIP_TIME, System.currentTimeMillis()).apply();
	}

    private static final String KEY_PREF_LOCKSCREEN_SET_COUNT = "pref_lockscreen_set_count";

	@Override
	public int getLockScreenSetCount() {
		// Returns 0 until setLockScreenSetCount stores a value.
		return preferences.getInt(KEY_PREF_LOCKSCREEN_SET_COUNT, 0);
	}

	@Override
	public void setLockScreenSetCount(int count) {
		preferences.edit().putInt(KEY_PREF_LOCKSCREEN_SET_COUNT, count).apply();
	}

	private static final String KEY_PREF_CALL_SHOW_SET_COUNT = "pref_call_show_set_count";

	@Override
	public int getCallShowSetCount() {
		// Returns 0 until setCallShowSetCount stores a value.
		return preferences.getInt(KEY_PREF_CALL_SHOW_SET_COUNT, 0);
	}

	@Override
	public void setCallShowSetCount(int count) {
		preferences.edit().putInt(KEY_PREF_CALL_SHOW_SET_COUNT, count).apply();
	}

	private static final String KEY_PREF_WALLPAPER_SET_COUNT = "pref_wallpaper_set_count";

	@Override
	public int getWallpaperSetCount() {
		// Returns 0 until setWallpaperSetCount stores a value.
		return preferences.getInt(KEY_PREF_WALLPAPER_SET_COUNT, 0);
	}


	@Override
	public void setWallpaperSetCount(int count) {
		// Unlike the collect, download and view counts below, this setter does not call
		// AdStrategy.resetOldUser.
		preferences.edit().putInt(KEY_PREF_WALLPAPER_SET_COUNT, count).apply();
	}

	private static final String KEY_PREF_WALLPAPER_COLLECT_COUNT = "pref_wallpaper_collect_count";

	@Override
	public int getWallpaperCollectCount() {
		// Returns 0 until setWallpaperCollectCount stores a value.
		return preferences.getInt(KEY_PREF_WALLPAPER_COLLECT_COUNT, 0);
	}


	@Override
	public void setWallpaperCollectCount(int count) {
		preferences.edit().putInt(KEY_PREF_WALLPAPER_COLLECT_COUNT, count).apply();
		// Resets AdStrategy after the new collect count is stored.
		AdStrategy.resetOldUser();// 更新是否是老用户
	}

	private static final String KEY_PREF_WALLPAPER_DOWNLOAD_COUNT = "pref_wallpaper_download_count";


	@Override
	public int getWallpaperDownloadCount() {
		return preferences.getInt(KEY_PREF_WALLPAPER_DOWNLOAD_COUNT, 0);
	}

	@Override
	public void setWallpaperDownloadCount(int count) {
		preferences.edit().putInt(KEY_PREF_WALLPAPER_DOWNLOAD_COUNT, count).apply();
		// Resets AdStrategy after the new download count is stored.
		AdStrategy.resetOldUser();// 更新是否是老用户
	}

	private static final String KEY_PREF_WALLPAPER_VIEW_COUNT = "pref_wallpaper_view_count";

	@Override
	public int getWallpaperViewCount() {
		return preferences.getInt(KEY_PREF_WALLPAPER_VIEW_COUNT, 0);
	}

	@Override
	public void setWallpaperViewCount(int count) {
		preferences.edit().putInt(KEY_PREF_WALLPAPER_VIEW_COUNT, count).apply();
		// Resets AdStrategy after the new view count is stored.
		AdStrategy.resetOldUser();// 更新是否是老用户
	}

	@Override
	public long getCurVersionInstallTime() {
		// Stays 0 when the version code is unusable or nothing is stored for it.
		long time = 0;
		// The version code picks the entry: code 57 reads the key
		// "pref_cur_version_install_time57", so after a version change the getter returns 0 until
		// the new version's time is set.
		int code = CommonUtils.getVersionCode();
		// A version code of 0 or less skips the read and returns 0.
		if (code > 0) {
			time = preferences.getLong(KEY_PREF_CUR_VERSION_INSTALL_TIME + code, 0);
		}
		return time;
	}

	@Override
	public void setCurrentVersionInstallTime(long installTime) {
		// Uses the same version code as the getter, so the value is written under the key that
		// getCurVersionInstallTime reads.
		int code = CommonUtils.getVersionCode();
		// With a version code of 0 or less nothing is written and the call does nothing.
		if (code > 0) {
			preferences.edit().putLong(KEY_PREF_CUR_VERSION_INSTALL_TIME + code, installTime).apply();
		}
	}

	private static final String KEY_PREF_LEVEL_UP_PLUGIN_INSTALL_TASK = "pref_level_up_plugin_install_task";

	@Override
	public boolean getLevelUpPluginInstallTask(int level) {
		// One flag per level, e.g. level 3 reads "pref_level_up_plugin_install_task3"; levels
		// never set return false.
		return preferences.getBoolean(KEY_PREF_LEVEL_UP_PLUGIN_INSTALL_TASK + level, false);
	}

	@Override
	public void setLevelUpPluginInstallTask(int level) {
		// Only ever stores true; no method in this class clears a level's flag once set.
		preferences.edit().putBoolean(KEY_PREF_LEVEL_UP_PLUGIN_INSTALL_TASK + level, true).apply();
	}

	private static final String KEY_PREF_ANDROID_R_LOCAL_PATH_COMPAT = "pref_android_r_local_path__compat";

	@Override
	public boolean isAndroidRLocalPathCompat() {
		// Defaults to false while unset.
		return preferences.getBoolean(KEY_PREF_ANDROID_R_LOCAL_PATH_COMPAT, false);
	}

	@Override
	public void setAndroidRLocalPathCompat(boolean isCompat) {
		preferences.edit().putBoolean(KEY_PREF_ANDROID_R_LOCAL_PATH_COMPAT, isCompat).apply();
	}

    private static final String KEY_PREF_TOPIC_LIST_SORT = "pref_topic_list_sort";
    @Override
    public boolean getTopicListSort() {
        // Defaults to true while unset.
        return preferences.getBoolean(KEY_PREF_TOPIC_LIST_SORT, true);
    }

    @Override
    public void setTopicListSort(boolean newest) {
        preferences.edit().putBoolean(KEY_PREF_TOPIC_LIST_SORT, newest).apply();
    }

    private static final String KEY_PREF_PERSONAL_RECOMMEND_ENABLE = "pref_personal_recommend_enable";

    @Override
    public boolean getPersonalRecommendEnable() {
        // Defaults to true, so personal recommendations count as enabled until switched off.
        return preferences.getBoolean(KEY_PREF_PERSONAL_RECOMMEND_ENABLE, true);
    }

    @Override
    public void setPersonalRecommendEnable(boolean enable) {
        preferences.edit().putBoolean(KEY_PREF_PERSONAL_RECOMMEND_ENABLE, enable).apply();
    }

    private static final String KEY_PREF_OPEN_TEST = "pref_open_test";

    /**
     * 是否打开测试助手功能
     * @return true or false
     */
    @Override
    public boolean getOpenTest() {
        // True if either store holds true, so the flag reads off only when both the preferences
        // entry and the MMKV entry are false or absent.
        return preferences.getBoolean(KEY_PREF_OPEN_TEST, false) || MmkvUtils.WALLPAPER.decodeBool(KEY_PREF_OPEN_TEST, false);
    }

    /**
     * 设置 是否打开测试助手功能
     * @param enable :true or false
     */
    @Override
    public void setOpenTest(boolean enable) {
        // setOpenTest writes the same value to both stores, which is what lets the OR in
        // getOpenTest turn back to false.
        preferences.edit().putBoolean(KEY_PREF_OPEN_TEST, enable).apply();
        // Mirrors the flag into MMKV under the same key name.
        MmkvUtils.WALLPAPER.encode(KEY_PREF_OPEN_TEST, enable);
    }

    private static final String KEY_PREF_SHOP_LAST_INTERSTITIAL_MSG_ID = "pref_shop_last_interstitial_msg_id";
    /**
     * 获取商城中最后一条插屏广告消息ID，影响最后一次弹出消息ID
     * 如果是首次使用，则历来消息不在弹出
     * @return 最后一条消息ID
     */
    @Override
    public long getShopLastInterstitialMsgId() {
        // The -1 default tells "never stored" apart from a real id of 0.
        return preferences.getLong(KEY_PREF_SHOP_LAST_INTERSTITIAL_MSG_ID, -1);
    }

    /**
     * 设置商城中最后一条插屏广告消息ID，影响最后一次弹出消息ID
     * @param msgId 最后一条消息ID
     */
    @Override
    public void setShopLastInterstitialMsgId(long msgId) {
        // Stores the id as given; the getter returns it in place of -1 from then on.
        preferences.edit().putLong(KEY_PREF_SHOP_LAST_INTERSTITIAL_MSG_ID, msgId).apply();
    }

    private static final String KEY_PREF_LAST_INTERSTITIAL_MSG_ID = "pref_last_interstitial_msg_id";
    /**
     * 获取播放页中最后一条插屏广告消息ID，影响最后一次弹出消息ID
     * 如果是首次使用，则历来消息不在弹出
     * @return 最后一条消息ID
     */
    @Override
    public long getLastInterstitialMsgId() {
        // The -1 default tells "never stored" apart from a real id of 0; this key is separate from
        // the shop key above.
        return preferences.getLong(KEY_PREF_LAST_INTERSTITIAL_MSG_ID, -1);
    }

    /**
     * 设置播放页中最后一条插屏广告消息ID，影响最后一次弹出消息ID
     * @param msgId 最后一条消息ID
     */
    @Override
    public void setLastInterstitialMsgId(long msgId) {
        preferences.edit().putLong(KEY_PREF_LAST_INTERSTITIAL_MSG_ID, msgId).apply();
    }

    private static final String KEY_PREF_IS_AGREE_PRIVACY = "pref_is_agree_privacy";
    @Override
    public void agreeSplashPrivacy() {
        // Only ever stores true; no method in this class sets the flag back to false.
        preferences.edit().putBoolean(KEY_PREF_IS_AGREE_PRIVACY, true).apply();
    }

    @Override
    public boolean isAgreeSplashPrivacy() {
        // Defaults to false until agreeSplashPrivacy has run.
        return preferences.getBoolean(KEY_PREF_IS_AGREE_PRIVACY, false);
    }

    private static final String KEY_PREF_LAST_BOOT_PERMISSION_TIME = "pref_last_boot_permission_time";
    @Override
    public long getLastBootPermissionTime() {
        // The -1 default marks a time that has never been stored.
        return preferences.getLong(KEY_PREF_LAST_BOOT_PERMISSION_TIME, -1);
    }

    @Override
    public void setLastBootPermissionTime(long lastBootPermissionTime) {
        preferences.edit().putLong(KEY_PREF_LAST_BOOT_PERMISSION_TIME, lastBootPermissionTime).apply();
    }

    private static final String KEY_PREF_LAST_CHECK_NOTIFICATION_TIME = "pref_last_check_notification_time";
    @Override
    public long getLastCheckNotificationTime() {
        // The -1 default marks a time that has never been stored.
        return preferences.getLong(KEY_PREF_LAST_CHECK_NOTIFICATION_TIME, -1);
    }

    @Override
    public void setLastCheckNotificationTime(long lastCheckNotificationTime) {
        preferences.edit().putLong(KEY_PREF_LAST_CHECK_NOTIFICATION_TIME, lastCheckNotificationTime).apply();
    }

	private static final String KEY_PREF_LAST_PROMOTIONS_ID = "pref_last_promotions_id";
	// 最后一次显示的活动弹窗ID
	@Override
	public int getLastPromotionsId() {
		// The -1 default marks that no promotion dialog id has been stored yet.
		return preferences.getInt(KEY_PREF_LAST_PROMOTIONS_ID, -1);
	}

	/**
	 * 设置最后一次显示的活动弹窗ID
	 * @param lastPromotionsId 最后一次显示的活动弹窗ID
	 */
	@Override
	public void setLastPromotionsId(int lastPromotionsId) {
		preferences.edit().putInt(KEY_PREF_LAST_PROMOTIONS_ID, lastPromotionsId).apply();
	}

	private static final String KEY_PREF_LAST_PROMOTIONS_GET_NOT_TIP_ID = "pref_last_promotions_get_not_tip_id";
	/**
	 * 获取不再提示中的最大活动ID
	 * @return id
	 */
	@Override
	public int getLastPromotionsGetNotTipId() {
		// The -1 default marks that no id has been stored yet.
		return preferences.getInt(KEY_PREF_LAST_PROMOTIONS_GET_NOT_TIP_ID, -1);
	}

	@Override
	public void setLastPromotionsGetNotTipId(int id) {
		preferences.edit().putInt(KEY_PREF_LAST_PROMOTIONS_GET_NOT_TIP_ID, id).apply();
	}

	private static final String KEY_PREF_SEARCH_HISTORY_TEXT = "pref_search_history_text";
	@Override
	public String getSearchHistoryText() {
		// Returns "" when no history text is stored; the text is kept as one string in whatever
		// form the caller writes.
		return preferences.getString(KEY_PREF_SEARCH_HISTORY_TEXT, "");
	}

	@Override
	public void setSearchHistoryText(String historyText) {
		preferences.edit().putString(KEY_PREF_SEARCH_HISTORY_TEXT, historyText).apply();
	}

	private static final String KEY_PREF_LAST_VIP_DIALOG_SHOW_TIME = "pref_last_vip_dialog_show_time";
	@Override
	public long getLastVipDialogShowTime() {
		// Returns 0 until a show time is stored.
		return preferences.getLong(KEY_PREF_LAST_VIP_DIALOG_SHOW_TIME, 0);
	}

	@Override
	public void setLastVipDialogShowTime(long lastVipDialogShowTime) {
		preferences.edit().putLong(KEY_PREF_LAST_VIP_DIALOG_SHOW_TIME, lastVipDialogShowTime).apply();
	}

	private static final String KEY_PREF_LAST_VIP_RENEW_DIALOG_SHOW_TIME = "pref_last_vip_renew_dialog_show_time";
	@Override
	public long getLastVipRenewDialogShowTime() {
		// Returns 0 until a show time is stored; this key is separate from the VIP dialog time
		// above.
		return preferences.getLong(KEY_PREF_LAST_VIP_RENEW_DIALOG_SHOW_TIME, 0);
	}

	@Override
	public void setLastVipRenewDialogShowTime(long lastVipRenewDialogShowTime) {
		preferences.edit().putLong(KEY_PREF_LAST_VIP_RENEW_DIALOG_SHOW_TIME, lastVipRenewDialogShowTime).apply();
	}

	private static final String KEY_PREF_AETEMP_SO_VERSION = "pref_aetemp_so_version";
	@Override
	public int getAETempSOVersion() {
		// Returns 0 until setAETempSOVersion stores a version.
		return preferences.getInt(KEY_PREF_AETEMP_SO_VERSION, 0);
	}

	@Override
	public void setAETempSOVersion(int version) {
		preferences.edit().putInt(KEY_PREF_AETEMP_SO_VERSION, version).apply();
	}

	private static final String KEY_PREF_SLIDE_SO_VERSION = "pref_slide_so_version";
	@Override
	public int getSlideSOVersion() {
		// Returns 0 until setSlideSOVersion stores a version.
		return preferences.getInt(KEY_PREF_SLIDE_SO_VERSION, 0);
	}

	@Override
	public void setSlideSOVersion(int version) {
		preferences.edit().putInt(KEY_PREF_SLIDE_SO_VERSION, version).apply();
	}

	private static final String KEY_PREF_LAST_OPER_COMMENT_TIME = "pref_last_oper_comment_time";
	@Override
	public long getLastOperCommentTime() {
		// Returns 0 until updateLastOperCommentTime has run.
		return preferences.getLong(KEY_PREF_LAST_OPER_COMMENT_TIME, 0);
	}

	@Override
	public void updateLastOperCommentTime() {
		// Records the current wall-clock time, unlike setLastCommentTime, which stores the
		// caller's value.
		preferences.edit().putLong(KEY_PREF_LAST_OPER_COMMENT_TIME, System.currentTimeMillis()).apply();
	}

	private static final String KEY_PREF_USER_ORIGINAL_AD_FREE_COUNT = "pref_user_original_ad_free_count";
	@Override
	public int getOriginalAdFreeCount() {
		// Returns 0 until setOriginalAdFreeCount stores a value.
		return preferences.getInt(KEY_PREF_USER_ORIGINAL_AD_FREE_COUNT, 0);
	}

	@Override
	public void setOriginalAdFreeCount(int count) {
		preferences.edit().putInt(KEY_PREF_USER_ORIGINAL_AD_FREE_COUNT, count).apply();
	}


	private static final String KEY_PREF_USER_DOWN_AD_FREE_COUNT = "pref_user_down_ad_free_count";
	@Override
	public int getDownAdFreeCount() {
		// Returns 0 until setDownAdFreeCount stores a value.
		return preferences.getInt(KEY_PREF_USER_DOWN_AD_FREE_COUNT, 0);
	}

	@Override
	public void setDownAdFreeCount(int count) {
		preferences.edit().putInt(KEY_PREF_USER_DOWN_AD_FREE_COUNT, count).apply();
	}

	private static final String KEY_PREF_USER_DOWN_AD_FREE_TIME = "pref_user_down_ad_free_time";
	@Override
	public long getDownAdFreeTime() {
		// Returns 0 until setDownAdFreeTime stores a value.
		return preferences.getLong(KEY_PREF_USER_DOWN_AD_FREE_TIME, 0);
	}

	@Override
	public void setDownAdFreeTime(long down_ad_free_time) {
		preferences.edit().putLong(KEY_PREF_USER_DOWN_AD_FREE_TIME, down_ad_free_time).apply();
	}

	private static final String KEY_PREF_USER_NATIVE_AD_FREE_TIME = "pref_user_native_ad_free_time";
	@Override
	public long getNativeAdFreeTime() {
		// Returns 0 until setNativeAdFreeTime stores a value.
		return preferences.getLong(KEY_PREF_USER_NATIVE_AD_FREE_TIME, 0);
	}

	@Override
	public void setNativeAdFreeTime(long native_ad_free_time) {
		preferences.edit().putLong(KEY_PREF_USER_NATIVE_AD_FREE_TIME, native_ad_free_time).apply();
	}

	private static final String KEY_PREF_USER_BATCH_SET_AD_FREE_COUNT = "pref_user_batch_set_ad_free_count";
	@Override
	public int getBatchSetFreeAdCount() {
		// Returns 0 until setBatchSetFreeAdCount stores a value.
		return preferences.getInt(KEY_PREF_USER_BATCH_SET_AD_FREE_COUNT, 0);
	}

	@Override
	public void setBatchSetFreeAdCount(int free_ad_count) {
		preferences.edit().putInt(KEY_PREF_USER_BATCH_SET_AD_FREE_COUNT, free_ad_count).apply();
	}

	private static final String KEY_PREF_SERVICE_CONFIG_VERSION = "pref_service_config_version";
	@Override
	public int getServiceConfigVersion() {
		// Returns 0 until setServiceConfigVersion stores a version.
		return preferences.getInt(KEY_PREF_SERVICE_CONFIG_VERSION, 0);
	}

	@Override
	public void setServiceConfigVersion(int version) {
		preferences.edit().putInt(KEY_PREF_SERVICE_CONFIG_VERSION, version).apply();
	}

	@Override
	public String getCheckedIMIds() {
		// Returns "" when nothing is stored; the string is returned exactly as setCheckedIMIds
		// stored it.
		return preferences.getString(KEY_PREF_CHECKED_TIM_IDS, "");
	}

	@Override
	public void setCheckedIMIds(String tim) {
		preferences.edit().putString(KEY_PREF_CHECKED_TIM_IDS, tim).apply();
	}

	private static final String KEY_PREF_CIRCLES_BG_PATH = "pref_circles_bg_path";
	@Override
	public String getCirclesBgPath(@NonNull String id) {
		// One path per id under the key prefix, an underscore and the id, e.g. id "9" reads
		// "pref_circles_bg_path_9"; unknown ids return "".
		return preferences.getString(KEY_PREF_CIRCLES_BG_PATH + "_" + id, "");
	}

	@Override
	public void setCirclesBgPath(@NonNull String id, String path) {
		// Builds the same per-id key as the getter, so a path saved for one id does not affect
		// another.
		preferences.edit().putString(KEY_PREF_CIRCLES_BG_PATH + "_" + id, path).apply();
	}
}
