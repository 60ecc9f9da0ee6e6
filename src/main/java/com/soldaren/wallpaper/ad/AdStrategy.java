/*
 * Classifies the user as new or old by checking local usage counters against a server-supplied
 * AdReguConfig, and caches that verdict in a static field. It then combines the verdict with
 * server ad settings and VIP status to decide whether ads are hidden or reduced. isOldUser
 * computes the verdict lazily, once; resetOldUser may later upgrade a new user to old but never
 * downgrades one. judgeOldUser walks six criteria through checkAdCondition, which both reports
 * statistics and decides whether to stop early. The shouldHideAd overloads and isLimitAd are the
 * public entry points that read the cached verdict.
 */
package com.soldaren.wallpaper.ad;

import android.text.TextUtils;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.AdReguConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.HashMap;
import java.util.Locale;

public class AdStrategy {
	private static final String TAG = AdStrategy.class.getSimpleName();
	// 新老用户统计
	private static final String KEY_NEW_OLD_USER_RATIO = "new_old_user_ratio";
	private static final String KEY_OLD_USER_FROM_NEW = "old_user_from_new"; // 之前是新用户，后来变成了老用户；
	/**
	 * Null until the first judgment; once true it stays true, because resetOldUser skips old
	 * users.
	 */
	private static Boolean cachedOldUser; // 是否判断为老用户，统一判断方法，保证结果一致
	// 如果要判断是老用户，只要有一项满足即可；如果要判断是新用户，那么必须所有项都满足
	// 首次登录时间
	private static final String KEY_FIRST_LOGIN_TIME = "first_login_time";
	// 安装日期
	private static final String KEY_INSTALL_TIME = "install_time";
	// 安装时长
	private static final String KEY_INSTALL_DURATION = "install_duration";
	private static final String AD_TYPE_POST = "post";
	private static final String AD_TYPE_PREVIEW = "preview";
	private static final String AD_TYPE_FAVORITE = "favorite";
	private static final String AD_TYPE_DOWNLOAD = "download";
	// 累计使用时长
	private static final String AD_TYPE_KEEP_ALIVE = "keep_alive";
	private static final String KEY_VERSION = "version";
	private static final String KEY_NEW_USER = "new_user";
	private static final String VALUE_OLD = "old";
	private static final String VALUE_NEW = "new";
	private static final String VALUE_OLD_USER_FROM_NEW = "old_user_from_new";

	// 老用户判断
	private static boolean judgeOldUser() {
		boolean isOldUser = false;
		boolean isSendLog = false;
		boolean fromNewUser = false;
		// Both the parsed config and the raw ad_regu_config string must be present; otherwise the
		// user counts as new and no criterion is reported.
		AdReguConfig config = AdManager.getInstance().getAdReguConfig();
		if (config != null) {
			if (!StringUtils.isEmpty(ServerConfig.getString("ad_regu_config", ""))) {
				// isSendLog is true only on the first judgment, when nothing is cached yet, so
				// every criterion gets reported. fromNewUser is true only when re-judging a cached
				// new user, so the first met criterion returns true at once.
				isSendLog = (cachedOldUser == null);
				fromNewUser = cachedOldUser != null && !cachedOldUser;
				DDLog.d(TAG, "isSendLog: " + isSendLog + " fromNewUser: " + fromNewUser);
				// 1、使用过发壁纸曝光
				int postCount = AppDepend.Ins.provideDataManager().getUserPostCount();
				// A threshold of zero or less disables the criterion; e.g. a post threshold of 3
				// with 5 posts is met, while a threshold of 0 is never met.
				boolean isPostAdCondition = postCount >= config.getPost() && config.getPost() > 0;
				DDLog.d(TAG, "postCount: " + postCount + " config.post: " + config.getPost());
				if (checkAdCondition(AD_TYPE_POST, String.valueOf(postCount), isPostAdCondition, isSendLog, fromNewUser)) {
					return true;
				}

				// 2、使用壁纸预览曝光
				int wallpaperViewCount = AppDepend.Ins.provideDataManager().getWallpaperViewCount();
				boolean isViewAdCondition = wallpaperViewCount >= config.getPreview() && config.getPreview() > 0;
				DDLog.d(TAG, "previewCount: " + wallpaperViewCount + " config.preview: " + config.getPreview());
				if (checkAdCondition(AD_TYPE_PREVIEW, String.valueOf(wallpaperViewCount), isViewAdCondition, isSendLog, fromNewUser)) {
					return true;
				}
				// 3、使用过收藏曝光
				int wallpaperCollectCount = AppDepend.Ins.provideDataManager().getWallpaperCollectCount();
				boolean isCollectAdCondition = wallpaperCollectCount >= config.getFavorite() && config.getFavorite() > 0;
				DDLog.d(TAG, "favoriteCount: " + wallpaperCollectCount + " config.favorite: " + config.getFavorite());
				if (checkAdCondition(AD_TYPE_FAVORITE, String.valueOf(wallpaperCollectCount), isCollectAdCondition, isSendLog, fromNewUser)) {
					return true;
				}
				// 4、使用过下载曝光
				int wallpaperDownloadCount = AppDepend.Ins.provideDataManager().getWallpaperDownloadCount();
				boolean isDownloadAdCondition = wallpaperDownloadCount >= config.getDownload() && config.getDownload() > 0;
				DDLog.d(TAG, "downloadCount: " + wallpaperDownloadCount + " config.download: " + config.getDownload());
				if (checkAdCondition(AD_TYPE_DOWNLOAD, String.valueOf(wallpaperDownloadCount), isDownloadAdCondition, isSendLog, fromNewUser)) {
					return true;
				}
				// 5、保活时长曝光
				long keepAliveDuration = (AppDepend.Ins.provideDataManager().getTotalUseDuration() / 1000);
				boolean isKeepAliveAdCondition = keepAliveDuration > config.getKeepAlive() && config.getKeepAlive() > 0;
				DDLog.d(TAG, "keepAliveDuration: " + keepAliveDuration + " config.keepAlive: " + config.getKeepAlive());
				if (checkAdCondition(AD_TYPE_KEEP_ALIVE, getLogDuration(keepAliveDuration), isKeepAliveAdCondition, isSendLog, fromNewUser)) {
					return true;
				}
				// 6、安装时长曝光
				long serverCurTime = ServerConfig.getLong("current_server_time", 0);
				long curVersionInstallTime = AppDepend.Ins.provideDataManager().getCurVersionInstallTime();
				long installDuration = (serverCurTime - curVersionInstallTime);
				DDLog.d(TAG, "curVersionInstallTime: " + curVersionInstallTime + " serverCurTime: " + serverCurTime + " config.installDuration " + config.getInstallDuration());
				// Requires both timestamps to be positive, and the configured value is multiplied
				// by 60 before the comparison; e.g. a config of 30 gives a threshold of 1800, so a
				// difference of 2000 qualifies.
				boolean isInstallAdCondition = serverCurTime > 0 && curVersionInstallTime > 0 && config.getInstallDuration() > 0 && installDuration > (config.getInstallDuration() * 60L);
				// 安装时长按小时上报
				if (checkAdCondition(KEY_INSTALL_DURATION, getLogDuration(installDuration), isInstallAdCondition, isSendLog, fromNewUser)) {
					return true;
				}
				// 返回判别结果
				isOldUser = (isInstallAdCondition || isPostAdCondition || isViewAdCondition || isCollectAdCondition || isDownloadAdCondition || isKeepAliveAdCondition);
				if (cachedOldUser == null && !isOldUser) { // 首次判断，且不是老用户的时候，需要上报一个新用户
					logJudgeNewOldUser(KEY_NEW_USER, KEY_NEW_USER);
				}
				return isOldUser;
			}
		}
		DDLog.d(TAG, "新老用户配置为null");
		return false;
	}

	private static void logJudgeNewOldUser(String type, String newOld) {
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(newOld)) {
			DDLog.d(TAG, "logJudgeNewOldUser key: " + type + " value: " + newOld);
			HashMap<String, String> extra = new HashMap<>();
			// 新老用户统计
			extra.put(type, newOld);
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_JUDGE_NEW_OLD_USER", extra);
		}
	}

	/**
	 * Sends the value twice, once under the key itself and once under the key suffixed with _old
	 * or _new, so each outcome can be counted separately.
	 */
	private static void logJudgeNewOldUserDetail(String type, String curValue, boolean isOld) {
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(curValue)) {
			DDLog.d(TAG, "logJudgeNewOldUserDetail key: " + type + " value: " + curValue);
			HashMap<String, String> extra = new HashMap<>();
			// 新老用户统计
			extra.put(type, curValue);
			extra.put(isOld ? (type + "_old") : (type + "_new"), curValue);
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_JUDGE_NEW_OLD_USER_DETAIL", extra);
		}
	}

	/**
	 * Returns true only when a criterion is met while re-judging a former new user. During the
	 * first judgment it reports and returns false, so that all six criteria get reported.
	 */
	private static boolean checkAdCondition(String key, String value, boolean condition, boolean isSendLog, boolean fromNewUser) {
		if (condition) {
			if (isSendLog) {
				logJudgeNewOldUser(key, VALUE_OLD);
				logJudgeNewOldUserDetail(key, value, true);
				return false;
			}
			if (fromNewUser) {
				logJudgeNewOldUser(KEY_OLD_USER_FROM_NEW, key);
				logJudgeNewOldUserDetail(key, value, true);
				return true;
			}
		} else {
			if (isSendLog) {
				logJudgeNewOldUser(key, VALUE_NEW);
				logJudgeNewOldUserDetail(key, value, false);
			}
		}
		return false;
	}

	// 是否全局隐藏广告
	private static boolean isAdDisabledByConfig() {
		// 新用户是否开启广告
		if (isNewUser()) {
			// Missing settings default to 0, which hides ads. A setting of 1 keeps ads on here but
			// still counts as limited in isLimitAd.
			if (ServerConfig.getInt("new_user_ad_setting", 0) == 0) {
				return true;
			}
			// 老用户是否开启广告
		} else if (isOldUser()) {
			if (ServerConfig.getInt("old_user_ad_setting", 0) == 0) {
				return true;
			}
		}

		// 是否默认关闭广告
		if (ServerConfig.getInt("ad_enable", 0) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 输出日志转换，单位是小时，精确到0.1
	 */
	public static String getLogDuration(long seconds) {
		// E.g. 5400 seconds gives 1.5; the decimal separator follows the default locale.
		return String.format(Locale.getDefault(), "%.1f", seconds * 1.0f / 3600);
	}

	/**
	 * 是否需要减少广告曝光
	 */
	public static boolean isLimitAd() {
		if (isNewUser()) {
			// Settings of 0 and 1 both count as limited.
			return (ServerConfig.getInt("new_user_ad_setting", 0) <= 1);
		} else {
			return (ServerConfig.getInt("old_user_ad_setting", 0) <= 1);
		}
	}

	public static boolean isNewUser() {
		return !isOldUser();
	}

	public static boolean isOldUser() {
		if (cachedOldUser == null) {
			// cachedOldUser is still null during this call, so judgeOldUser runs in first-judgment
			// mode and reports every criterion.
			cachedOldUser = judgeOldUser();
			DDLog.d(TAG, "首次判定为: " + (cachedOldUser ? "老用户" : "新用户"));
			if (cachedOldUser) {
				logJudgeNewOldUser(KEY_NEW_OLD_USER_RATIO, VALUE_OLD);
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_JUDGE_OLD_USER");
			} else {
				logJudgeNewOldUser(KEY_NEW_OLD_USER_RATIO, VALUE_NEW);
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_JUDGE_NEW_USER");
			}
		}
		return cachedOldUser;
	}

	// 重置一下老用户，新用户时重新判断一次；
	public static void resetOldUser() {
		if (cachedOldUser == null) {
			isOldUser();
			DDLog.d(TAG, "resetOldUser1 判定为: " + (cachedOldUser ? "老用户" : "新用户"));
		} else if (!cachedOldUser) { // 老用户不再重新判断
			// Re-judged with fromNewUser true, so the first met criterion returns immediately and
			// reports the transition.
			cachedOldUser = judgeOldUser();
			DDLog.d(TAG, "resetOldUser2 判定为: " + (cachedOldUser ? "老用户" : "新用户"));
			if (cachedOldUser) {
				logJudgeNewOldUser(KEY_NEW_OLD_USER_RATIO, VALUE_OLD_USER_FROM_NEW);
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_JUDGE_OLD_USER_FROM_NEW");
			}
		}
	}

	/**
	 * 是否禁止展示广告：vip 用户不展示广告，用作广告总开关的默认值
	 */
	public static boolean isAdProhibit() {
		return WallpaperLoginUtils.getInstance().isVip();
	}

	/**
	 * 不区分广告位时是否隐藏广告：vip 或配置关闭了广告
	 */
	public static boolean shouldHideAd() {
		return WallpaperLoginUtils.getInstance().isVip() || isAdDisabledByConfig();
	}

	public static boolean shouldHideAd(int posId) {
		// A VIP user has every position hidden except 1015.
		if (WallpaperLoginUtils.getInstance().isVip() && 1015 != posId) {
			return true;
		}
		// Limited users lose only positions 1009 and 1010 before the general config check runs.
		if (isLimitAd() && (1009 == posId || 1010 == posId)) {
			return true;
		}
		if (isAdDisabledByConfig()) {
			return true;
		}
		return false;
	}

}
