/*
 * Static helpers for an Android app: device and SIM identifiers, app version and channel strings,
 * launcher shortcuts, preference flags, carrier detection, XML attribute reads and system-property
 * probes. Most helpers read the static context set by setContext and return a fixed fallback value
 * when it is still null. Identifier and version getters are synchronized on the class, fill their
 * static cache on the first call and return that cached value afterwards. Identifiers tied to the
 * privacy or phone-state permission are read only after BaseApplication reports privacy agreement.
 * Carrier detection prefers a stored login phone number and otherwise caches a result taken from
 * the IMSI.
 */
package com.soldaren.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.soldaren.App;
import com.soldaren.utils.NativeDES;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.WelcomeActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Pattern;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class CommonUtils {
	private static final String TAG = CommonUtils.class.getSimpleName();
	// 移动号段，为空时使用默认号段
	private static final String BLUE_MOBILE_PHONE_AREAS = "";
	// 联通号段，为空时使用默认号段
	private static final String GREEN_CUCC_PHONE_AREAS = "";
	// 电信号段，为空时使用默认号段
	private static final String BROWN_CTC_PHONE_AREAS = "";

	// 号码判断的结果
	private static final String PHONE_NUMBER_TYPE_CM = "2";
	/**
	 * getMobileType returns one of these three codes, or "0" when no prefix list matches;
	 * getOperatorType maps them to ServiceType values.
	 */
	private static final String PHONE_NUMBER_TYPE_CU = "1";
	private static final String PHONE_NUMBER_TYPE_CT = "3";


	private static String versionName;								// 应用版本名称
	private static String version;		// 带前缀的应用版本字符串
	private static String userId;						// 用户ID
	private static int versionCode;								// 应用版本号

	private static String umengChannel;  // 友盟上传的渠道

	private static String androidVersion;
	private static String deviceName;

	private static String macAddr;
	private static String imei;
	private static String imsi;

	private static Boolean cachedFlagOne;
	private static Boolean cachedFlagTwo;
	private static Boolean cachedFlagThree;
	private static Boolean cachedFlagFour;
	private static Boolean cachedFlagFive;
	private static String installSrc;
	/**
	 * Shared by nearly every helper below; until setContext runs, those helpers return their
	 * null-context fallbacks instead of touching the system.
	 */
	private static Context context = null;

	private static boolean enabled = true;

    /**
     * Created lazily by getServiceType; once it exists, its st value is returned on every later
     * call that is not answered by a logged-in phone number.
     */
    private static ServiceProvider serviceProvider;

    /**
     * none marks an unknown carrier; getOperatorType returns it for unrecognised numbers, and
     * getServiceType replaces it with cm before caching.
     */
    public enum ServiceType {
        cm, ct, cu, none
    }

    public static class ServiceProvider {
        public ServiceType st = ServiceType.none;
    }

    /**
     * One shared instance, used by ddEncode only when NativeDES reports that its native library
     * loaded.
     */
    public final static NativeDES des = new NativeDES();   // jni方式加密

    private static final String PREF_CONTINUOUS_PLAY = "preference_continuous_play";

    private static final long TWO_HOURS_MILLIS = 2 * 60 * 60 * 1000;

    /**
     * 首次启动时间的key
     */
    private static final String FIRST_START_TIME_KEY = "first_start_time:";

    /**
     * Null or empty input comes back unchanged, and so does any input when the native library is
     * not loaded, so callers may receive plain text; otherwise the result is the encrypted text
     * passed through FormatUtils.urlEncode.
     */
    public static String ddEncode(String unenc) {
        if (TextUtils.isEmpty(unenc)) {
            return unenc;
        }
        else if (NativeDES.isLoadLibSuccess()) {
            return FormatUtils.urlEncode
                    (des.Encrypt(unenc));
        }
        return unenc;
    }

    private static boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

	/**
	 * Must be called before the context-dependent getters; their first result is cached, so
	 * calling them earlier can leave fallback values such as "unknown" in place.
	 */
	public static void setContext(Context context) {
		CommonUtils.context = context;
	}

	/**
	 * Adds the duration under the "__ct__" key of the caller's own map before forwarding it, so
	 * the map is changed and must not be null.
	 */
	public static void onUmengEventCT(Context ctx, String eventId, HashMap<String, String> map, long duration) {
		map.put("__ct__", String.valueOf(duration));
		StatisticsHelper.onEvent(ctx, eventId, map);
	}

	/**
	 * Returns true only when an error was actually forwarded, which requires setContext to have
	 * run and a non-empty message.
	 */
	public static boolean umengReportError(String error) {
		if (context != null && error != null && error.length() != 0) {
			StatisticsHelper.reportError(context, error);
			return true;
		}
		return false;
	}

	/**
	 * 向Launcher添加快捷方式
     */

	public static void addShortcut(Context ctx, String name, int icon) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClass(ctx, WelcomeActivity.class);
		// The inner intent reopens WelcomeActivity as a launcher entry, and the "duplicate" extra
		// asks the launcher not to add a second icon with the same name.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(ctx, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// 发送广播
		ctx.sendBroadcast(shortcut);
	}

    /**
     * Extra key carrying the action number; shortcut_action_to_wallpaper (1) is the action value
     * placed under it.
     */
    public static String shortcut_action = "com.soldaren.ringtone.shortcut_action";
    public static int shortcut_action_to_wallpaper = 1;

    /**
     * Same broadcast as the three-argument overload, plus the action number stored under
     * shortcut_action in the launched intent so that WelcomeActivity can read it.
     */
    public static void addShortcut(Context ctx, String name, int action, int icon) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setClass(ctx, WelcomeActivity.class);
        shortcutIntent.putExtra(shortcut_action, action);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false); // 不允许重复创建

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(ctx, icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 发送广播
        ctx.sendBroadcast(shortcut);
    }

	/**
	 * 删除程序的桌面快捷方式
	 */
	public static void delShortcut(Context ctx, String name) {
		// The launcher matches the shortcut by name and by launch intent, so this intent is built
		// like the one in addShortcut.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		Intent intent = new Intent();
		intent.setClass(ctx, WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);

		// 发送广播
		ctx.sendBroadcast(shortcut);
	}

	public static boolean isContinuousPlay() {
		if (context == null) {
			return false;
		}
		// -1 stands for a value that was never saved; the first call then saves 1, so continuous
		// play defaults to on and later calls read the stored flag.
		int value = SharedPref.loadPrefInt(context, PREF_CONTINUOUS_PLAY, -1);
		if (value < 0) {
			SharedPref.savePrefInt(context, PREF_CONTINUOUS_PLAY, 1);	// 默认连续播放
			return true;
		} else {
			if (value == 1) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static void setContinuousPlay(boolean isContinuous) {
		if (context == null) {
			return;
		}
		SharedPref.savePrefInt(context, PREF_CONTINUOUS_PLAY, isContinuous ? 1 : 0);
	}

	private static void initUserId() {
		if (null == context) {
			return;
		}

		//优先用IMEI获取ID
		String strIMEI = getIMEI();
		// getIMEI returns "default_imei" when no IMEI could be read; the CPU serial is tried next,
		// and if that is empty too, userId stays null so getUserID can fill in its default.
		if (null == strIMEI || "default_imei".equals(strIMEI)) {
			strIMEI = readCpuSerial();
			if (!TextUtils.isEmpty(strIMEI)) {
				userId = strIMEI;
			}
			return;
		}
		userId = strIMEI;
	}

	/**
	 * 将图片转换为PNG格式的字节数组
	 *
	 * @param will_be_byte 传入的图片
	 * @param recycleSource 是否在处理完图片以后回收源资源
	 * @return PNG格式的字节数组
     */
	public static byte[] bmpToByteArray(final Bitmap will_be_byte, boolean recycleSource) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG compression is lossless, so the quality argument has no effect here; recycling after
		// compress is fine because the bytes are already in the stream.
		will_be_byte.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		if (recycleSource)
			will_be_byte.recycle();
		byte[] result = byteArrayOutputStream.toByteArray();
		try {
			byteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 读取CPU序列号
	 * @return 返回CPU序列号，读取失败时返回null
	 */
	private static String readCpuSerial() {
		String serial = null;
		Process process = null;
		try {
			// Reads at most 99 lines of the shell output and stops at the first line containing
			// "Serial"; an IOException or a missing line leaves the result null.
			process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (int i = 1; i < 100; i++) {
				String str = input.readLine();
				if (str != null) {
					if (str.indexOf("Serial") > -1) {
						// Keeps the text after the first colon, trimmed: for example "Serial :
						// XYZ" gives "XYZ".
						serial = str.substring(str.indexOf(":") + 1,
								str.length()).trim();
						break;
					}
				} else {
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return serial;
	}

	/**
	 * 是否可以展示横幅广告，当前始终返回false
     */
	public static boolean canShowBannerAd() {
		synchronized (CommonUtils.class) {
		}

		return false;
	}

	/**
	 * Follows canShowBannerAd, so it currently answers false as well.
	 */
	public static boolean canShowQuitAd() {
		return canShowBannerAd();
	}

	public static boolean canShowWallAd() {
		synchronized (CommonUtils.class) {
		}

		return false;
	}

	public static boolean canShowWallPaper() {
		synchronized (CommonUtils.class) {
		}
		return true;
	}

	/**
	 * 是否显示移动的彩铃内容
	 * @return true，表示当前运营商为移动
	 */
	public static boolean canShowCMCailing() {
		// getServiceType never returns none, so exactly one of these three carrier checks is true
		// at any time.
		if (CommonUtils.getServiceType().equals(ServiceType.cm)) {
            return true;
        }else {
            return false;
        }
	}

	/**
	 * 获取电信铃声
	 * @return true， 表示显示电信的铃声；false，不显示
	 */
	public static synchronized boolean canShowCTCailing() {
        if (CommonUtils.getServiceType().equals(ServiceType.ct)) {
            return true;
        }else {
            return false;
        }
	}

	/**
	 * 是否显示联通的彩铃内容
     * @return true，表示当前运营商为联通
     */
	public static synchronized boolean canShowCUCailing() {
        if (CommonUtils.getServiceType().equals(ServiceType.cu)) {
            return true;
        }else {
            return false;
        }
	}


	public static synchronized String getAndroidVersion() {
		if (androidVersion == null) {
			androidVersion = Build.VERSION.SDK_INT + ">" + Build.VERSION.RELEASE;
			if (androidVersion == null)
				androidVersion = "Unknown_Version";
		}
		return androidVersion;
	}

	public static synchronized String getDeviceName() {
		if (deviceName == null) {
			deviceName = Build.BRAND + ">" + Build.PRODUCT + ">" + Build.MODEL;
			if (deviceName == null)
				deviceName = "Unknown_Model";
		}
		return deviceName;
	}

	/**
	 * 将系统 build.prop 中的全部属性输出到日志
	 */
	public static synchronized void getBuildProperty() {
		Properties properties = new Properties();
		try {
			// Reads the system partition's build.prop file; a missing or unreadable file is only
			// printed, and nothing is logged.
			FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			Enumeration<?> names = properties.propertyNames();
			while (names.hasMoreElements()) {
				String key = (String) names.nextElement();
				DDLog.d("build", key + ":" + properties.getProperty(key));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public static void getAllSystemSettings() {
        // Uses the static context without a null check and logs the first three columns of every
        // system-settings row, so setContext must have run first.
        Cursor cursor = context.getContentResolver().query(Settings.System.CONTENT_URI
                , null, null, null, null);

        // read the settings
        while (cursor.moveToNext()) {
            DDLog.d("settings", cursor.getString(0) + " : " + cursor.getString(1) + " = " + cursor.getString(2));
        }

        cursor.close();
    }

	@SuppressLint("SimpleDateFormat")
	public static String getTimeStamp(String format) {
		String host = "";

		try {
			if (TextUtils.isEmpty(host)) {
				// host is always empty at this point, so the fixed URL is used on every call.
				host = "http://www.time-source.example";
			}

			URL url = new URL(host);
			URLConnection uc = url.openConnection();

			uc.connect();
			// getDate returns the server's Date header in milliseconds, or 0 when the header is
			// absent.
			long date = uc.getDate();// server time
			Date d = new Date(date);

			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String timestamp = sdf.format(d);

			DDLog.d(TAG, "online time:" + timestamp);

			// A 1970 result means no usable server time was read; it falls through to the local
			// clock, and so does any failure, including a network call made on the main thread.
			if (!timestamp.startsWith("1970")) {
				return timestamp;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String timestamp = sdf.format(new Date());
		DDLog.d(TAG, "user local time:" + timestamp);

		return timestamp;
	}

	public static String getTimeStamp() {
		return getTimeStamp("yyyyMMddHHmmss");
	}

	public static NetworkInfo getNetworkInfo() {
		if (context == null) {
			return null;
		}
		// Returns whatever network the system reports as active, which may be null when none is
		// connected.
		ConnectivityManager connManager = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
		return connManager.getActiveNetworkInfo();
	}

	public static int getMobileNetworkType() {
		if (context == null) {
			return -1;
		}
		TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleManager == null) {
			return -1;
		}
		return teleManager.getNetworkType();
	}

	/**
	 * Channel comes from the manifest meta-data key UMENG_CHANNEL; it is cached only after a
	 * successful lookup, so a null context or NameNotFoundException returns "unknown" without
	 * caching it.
	 */
	public static synchronized String getUmengChannel() {
		if (umengChannel == null) {
			String channel = "unknown";
			if (null == CommonUtils.context) {
				return channel;
			}

			try {
				ApplicationInfo appInfo = CommonUtils.context.getPackageManager()
						.getApplicationInfo(CommonUtils.context.getPackageName(), PackageManager.GET_META_DATA);
				if (null != appInfo && null != appInfo.metaData) {
					channel = appInfo.metaData.getString("UMENG_CHANNEL");
					DDLog.d(TAG, "channel = " + channel);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return channel;
			}

			// A missing or empty meta-data value is replaced with "unknown" so the cache always
			// holds a non-empty string.
			if (TextUtils.isEmpty(channel)) {
				channel = "unknown";
			}
			umengChannel = channel;
		}

		return umengChannel;
	}

	/**
	 * Result is prefix + version + "_" + channel + suffix, all from resources and meta-data; it is
	 * cached only on success.
	 */
	public static synchronized String getInstallSrc() {
		if (installSrc == null) {
			String channel = "unknown";
			String res = "";
			if (null == CommonUtils.context) {
				return channel;
			}

			try {
				ApplicationInfo appInfo = CommonUtils.context.getPackageManager()
						.getApplicationInfo(CommonUtils.context.getPackageName(), PackageManager.GET_META_DATA);
				if (null != appInfo && null != appInfo.metaData) {
					channel = appInfo.metaData.getString("UMENG_CHANNEL");
					DDLog.d(TAG, "channel = " + channel);
				}
				res += CommonUtils.context.getResources().getString(R.string.ringdd_app_version_prefix);
				res += CommonUtils.context.getResources().getString(R.string.ringdd_ver);
				res += "_";
				res += channel;
				res += CommonUtils.context.getResources().getString(R.string.ringdd_install_source_suffix);
			} catch (Exception e) {
				e.printStackTrace();
				return CommonUtils.context.getResources().getString(R.string.ringdd_app_version_prefix)
						+ "0.0.0.0"
						+ CommonUtils.context.getResources().getString(R.string.ringdd_install_source_suffix);
			}

			if (TextUtils.isEmpty(res)) {
				res = "unknown";
			}
			installSrc = res;
		}

		return installSrc;
	}

	/**
	 * 当前用户的唯一标识
	 *
	 * @return "DEFAULT_USER" 表示没有获取成功
     */
	public static synchronized String getUserID() {
		// Lookup is attempted only after privacy agreement, and any exception from it is ignored.
		if (userId == null && BaseApplication.getBaseApplication().isAgreePrivacy()) {
			try {
				initUserId();
			} catch (Exception e) {
			}
		}

		// Once set to "DEFAULT_USER", userId is no longer null, so no later call retries the
		// lookup even after privacy agreement.
		if (TextUtils.isEmpty(userId)) {
			userId = "DEFAULT_USER";
		}

		return userId;
	}

	public static synchronized int getVersionCode() {
		// 0 means both "not loaded yet" and "resource did not parse", in which case String2Int
		// falls back to 0 and the resource is read again on every call.
		if (versionCode == 0) {
			if (CommonUtils.context == null) {
				return 0;
			}

			// 版本号配置在字符串资源 ringdd_vercode 中
			String vercode = CommonUtils.context.getResources().getString(R.string.ringdd_vercode);
			int code = FormatUtils.String2Int(vercode, 0);
			versionCode = code;
		}

		return versionCode;
	}

	public static synchronized String getVersionName() {
		if (versionName == null) {
			if (CommonUtils.context == null) {
				return "unknown";
			}

			versionName = CommonUtils.context.getResources().getString(R.string.ringdd_ver);
			if (TextUtils.isEmpty(versionName)) {
				versionName = "unknown";
			}
		}

		return versionName;
	}

	/**
	 * 获取整个应用的版本字符串，由版本前缀和版本名称组成
     */
	public static synchronized String getVersion() {
		if (version == null) {
			if (CommonUtils.context == null) {
				return "unknown";
			}

			StringBuilder builder = new StringBuilder();
			builder.append(context.getResources().getString(R.string.ringdd_app_version_prefix));
			builder.append(context.getResources().getString(R.string.ringdd_ver));
			version = builder.toString();
			if (TextUtils.isEmpty(version)) {
				version = "unknown";
			}
		}

		return version;
	}

	public static int dip2px(float dpValue) {
		if (CommonUtils.context == null) {
			return -1;
		}
		// Converts with the display density: at density 2.0, 10 dp gives 10 * 2.0 + 0.5 = 20.5,
		// which truncates to 20 px.
		final float scale = CommonUtils.context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		if (CommonUtils.context == null) {
			return -1;
		}
		final float scale = CommonUtils.context.getResources().getDisplayMetrics().density;
		// Reverses dip2px with the same half-up rounding; -1 signals that no context was set.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 生成指定长度的随机数字串
	 */
	public static String genRandomKey(int length) {
		Random random = new SecureRandom();
		StringBuilder builder = new StringBuilder();
		// The do-while always appends at least one digit, so a length of zero or less still
		// returns one digit.
		do {
			int value = random.nextInt();
			// Math.abs(Integer.MIN_VALUE) stays negative and would append a minus sign with the
			// digit, so that value is skipped and another is drawn.
			if (value != Integer.MIN_VALUE) {
				builder.append(Math.abs(value) % 10);
			}
		} while (builder.length() < length);
		return builder.toString();
	}

	public static synchronized String getMacAddr() {
		if (macAddr == null) {
			// Without a context or privacy agreement the placeholder below is cached, and the real
			// address is never read during this process.
			if (context != null && BaseApplication.getBaseApplication().isAgreePrivacy()) {
                WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (wifiMan != null) {
                    macAddr = DeviceInfoHelper.getMacAddress(DeviceInfoHelper.getConnectionInfo(wifiMan));
                }
			}
			// A null, empty or blank address is stored as "MAC_ADDR_UNAVAILABLE".
			if (TextUtils.isEmpty(macAddr != null ? macAddr.trim() : null)) {
				macAddr = "MAC_ADDR_UNAVAILABLE";
			}
		}
		return macAddr;
	}

	/**
	 * getMobileType always returns a non-null code, so equals is safe here; "0" and any other code
	 * map to none.
	 */
	public static ServiceType getOperatorType(String phone) {
	    String operatorType = CommonUtils.getMobileType(phone);
        if(operatorType.equals(CommonUtils.PHONE_NUMBER_TYPE_CU)){
            return ServiceType.cu;
        } else if (operatorType.equals(CommonUtils.PHONE_NUMBER_TYPE_CM)) {
            return ServiceType.cm;
        } else if(operatorType.equals(CommonUtils.PHONE_NUMBER_TYPE_CT)){
            return ServiceType.ct;
        }
        return ServiceType.none;
    }

	/// Return mobile type from a phone number
	/// "1" means China Unicom
	/// "2" means China Mobile
	/// "3" means China Telecom
	/// "0" means UnKnown
	public static String getMobileType(String phone){
        if (TextUtils.isEmpty(phone)) {
            return "0";
        }
        phone = phone.trim();
		// Drops everything up to the first "0" for a leading "0" or "+860", and only the "+86" for
		// other international forms; for example "+8613x..." keeps "13x...".
		if (phone.startsWith("0") || phone.startsWith("+860")) {
			phone = phone.substring(phone.indexOf("0") + 1);
		}
		else if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		// Fewer than 11 digits after stripping is treated as an unknown carrier.
		if (phone.length() < 11) {
			return "0";
		}

		String blueMobilePhoneAreas = CommonUtils.BLUE_MOBILE_PHONE_AREAS;
		String greenCUCCPhoneAreas = CommonUtils.GREEN_CUCC_PHONE_AREAS;
		String brownCTCPhoneAreas = CommonUtils.BROWN_CTC_PHONE_AREAS;

		if(TextUtils.isEmpty(blueMobilePhoneAreas)){
			blueMobilePhoneAreas = "134/135/136/137/138/139/147/150/151/152/157/158/159/182/183/184/187/188/178/198";
		}
		if(TextUtils.isEmpty(greenCUCCPhoneAreas)){
			greenCUCCPhoneAreas = "130/131/132/145/155/156/185/186/175/176/166";
		}
		if(TextUtils.isEmpty(brownCTCPhoneAreas)){
			brownCTCPhoneAreas = "133/153/180/181/189/177/170/173/199/191";
		}

		// Checks the first three digits against each slash-separated list in order, so a prefix is
		// taken from the first list that contains it.
		String prefix = phone.substring(0, 3);
		if (blueMobilePhoneAreas.contains(prefix)) {
			return PHONE_NUMBER_TYPE_CM;
		}
		else if (greenCUCCPhoneAreas.contains(prefix)) {
			return PHONE_NUMBER_TYPE_CU;
		}
		else if (brownCTCPhoneAreas.contains(prefix)) {
			return PHONE_NUMBER_TYPE_CT;
		}

		return "0";
	}

	public static String getEnglishName() {
		if (CommonUtils.context == null) {
			return "unknown";
		}

		return CommonUtils.context.getResources().getString(R.string.ringdd_english_name);
	}

	/**
	 * 获取当前设备的唯一标识
	 * 当前用IMEI作为唯一身份标识
	 *
	 * @return 设备的唯一标识
     */
	public static synchronized String getIMEI() {
		// Requires privacy agreement and phone-state permission; otherwise "default_imei" is
		// cached and no later call retries.
		if (imei == null) {
			if (context != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					if (BaseApplication.getBaseApplication().isAgreePrivacy() && (ContextCompat
							.checkSelfPermission(BaseApplication.getContext(),
									Manifest.permission.READ_PHONE_STATE) == PackageManager
							.PERMISSION_GRANTED)) {
						imei = DeviceInfoHelper.getDeviceId(tm);
					}
				}
			}
			if (TextUtils.isEmpty(imei)) {
				imei = "default_imei";
			}
		}

		return imei;
	}

	public static String getPackageName() {
		if (CommonUtils.context == null) {
			return "com.soldaren.ringtone";
		}

		return CommonUtils.context.getPackageName();
	}

	public static boolean isAppInstalled(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		if (CommonUtils.context == null) {
			return false;
		}

		PackageInfo packageInfo;
		try {
			// NameNotFoundException means the package is absent; any other result counts as
			// installed.
			packageInfo = CommonUtils.context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		return packageInfo != null;
	}

	public static boolean hasShortcut(Context ctx) {
		String title = null;
		try {
			final PackageManager pm = ctx.getPackageManager();
			title = pm.getApplicationLabel(pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}

		// Below SDK 8 the older launcher provider authority is queried; the lookup is by the app's
		// label taken from the package manager.
		final String AUTHORITY = (Build.VERSION.SDK_INT < 8) ? "com.android.launcher.settings" :
				"com.android.launcher2.settings";
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
		// If the label lookup failed, title is null and the query runs with a null argument.
		Cursor c = ctx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{title}, null);
		if (c != null && c.getCount() > 0){
			c.close();
			return true;
		}
		else{
			if (c != null) {
				c.close();
			}
			return false;
		}
	}

	/**
	 * 弹出对话框，提示用户安装指定apk
	 * @param path apk路径
	 */
	public static void installPackage(String path) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the stored context may be the application context rather than
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FileProviderUtils.setIntentDataAndType(intent, "application/vnd.android.package-archive", new File(path), true);
		context.startActivity(intent);
	}

	public static boolean isCmccSimCard(String imsi) {
		if (imsi == null || imsi.length() == 0) {
			return false;
		}

		// Uses the same IMSI prefixes that getServiceType maps to cm.
		return imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007");
	}

	public static String getPhoneNum() {
		// Uses App.getContext instead of the static context field, so it works before setContext;
		// it returns "" without the permission.
		TelephonyManager tm = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String phonenum = "";
		if (tm != null) {
			if (ContextCompat.checkSelfPermission(BaseApplication.getContext(),
					Manifest.permission.READ_PHONE_STATE) ==
					PackageManager.PERMISSION_GRANTED) {
				phonenum = tm.getLine1Number();
			}
			DDLog.d(TAG, "phone num:" + phonenum);

			if (!TextUtils.isEmpty(phonenum)) {
				// 返回的号码里可能带有+86，需要将其去掉
				phonenum = phonenum.trim();
				// Removes "+86" anywhere in the number, then spaces and tabs, so "+86 138 ..."
				// becomes "138..." with no separators.
				phonenum = phonenum.replace("+86", "");
				// 再去掉其中的空格和制表符
				phonenum = phonenum.replace(" ", "");
				phonenum = phonenum.replace("\t", "");
			}
		}

		return phonenum;
	}

	public static boolean isPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }

        // 号码里可能带有+86，需要将其去掉
        phoneNum = phoneNum.trim();
        phoneNum = phoneNum.replace("+86", "");
        // Expects 11 digits after "+86" is removed: a listed carrier prefix followed by exactly 8
        // more digits.
        String regex = "^((13[0-9])|14[5,7]|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";//手机号码规则
        return Pattern.compile(regex).matcher(phoneNum).matches();
    }

	public static synchronized ServiceType getServiceType() {
		// A logged-in user's saved phone number wins and is re-checked on every call; only a
		// number with an unknown prefix falls through to the cached or IMSI-based result.
		String phoneNum = SharedPref.loadPrefString(context, "user_phone_num", "");
		int loginStatus = SharedPref.loadPrefInt(context, "user_loginStatus", 0);
		if (!TextUtils.isEmpty(phoneNum) && loginStatus != 0) {
			ServiceType type = getOperatorType(phoneNum);
			if (type != ServiceType.none) {
				return type;
			}
		}

		// The provider is created before any detection, so the first fallback call fixes the
		// result for all later fallback calls.
		if (null == CommonUtils.serviceProvider) {
            CommonUtils.serviceProvider = new ServiceProvider();
        }
        else {
		    return CommonUtils.serviceProvider.st;
        }

		// With no context on that first call, none is cached and returned, and later calls keep
		// returning none.
		if (CommonUtils.context == null) {
			CommonUtils.serviceProvider.st = ServiceType.none;
			return CommonUtils.serviceProvider.st;
		}

		TelephonyManager tm = (TelephonyManager) CommonUtils.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			CommonUtils.serviceProvider.st = ServiceType.none;
			return CommonUtils.serviceProvider.st;
		}

		String imsi = null;
		if (hasPhoneStatePermission(CommonUtils.context)) {
		    imsi = DeviceInfoHelper.getSubscriberId(tm);
		}

		// IMSI prefixes map to carriers; a null IMSI or an unmatched prefix leaves st as none.
		if (imsi != null) {
			DDLog.d(TAG, "imsi:" + imsi);
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				DDLog.d(TAG, "cm");
				CommonUtils.serviceProvider.st = ServiceType.cm;
			}
			else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				DDLog.d(TAG, "cu");
				CommonUtils.serviceProvider.st = ServiceType.cu;
			}
			else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				DDLog.d(TAG, "ct");
				CommonUtils.serviceProvider.st = ServiceType.ct;
			}
			else if (imsi.startsWith("46020")) {
			}
		}
		else {
			DDLog.d(TAG, "imsi is null");
		}

		// Whatever could not be identified is cached as cm, so from here on the result is never
		// none.
		if (CommonUtils.serviceProvider.st == ServiceType.none) {
			// 未识别出运营商时默认按移动处理
			CommonUtils.serviceProvider.st = ServiceType.cm;
		}

		return CommonUtils.serviceProvider.st;
	}

	/**
	 * Same gating as getIMEI: without privacy agreement and permission, "default_imsi" is cached
	 * for the process.
	 */
	public static synchronized String getIMSI() {
		if (imsi == null) {
			if (context != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					if (BaseApplication.getBaseApplication().isAgreePrivacy() && (ContextCompat
							.checkSelfPermission(BaseApplication.getContext(),
									Manifest.permission.READ_PHONE_STATE) == PackageManager
							.PERMISSION_GRANTED)) {
						imsi = DeviceInfoHelper.getSubscriberId(tm);
					}
				}
			}
			if (TextUtils.isEmpty(imsi)) {
				imsi = "default_imsi";
			}
		}

		return imsi;
	}

	public static String getSystemProperty(final String propName) {
		String line;
		BufferedReader input = null;
		java.lang.Process p = null;

		DDLog.d(TAG, "start getSystemProperty");
		try {
			// Returns the first output line of getprop, which is null when the command prints
			// nothing; an IOException returns null too.
			p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (final IOException ex) {
			DDLog.e(TAG, "Unable to read sysprop " + propName);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (final IOException e) {
					DDLog.e(TAG, "Exception while closing InputStream");
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
		DDLog.d(TAG, "end getSystemProperty");
		return line;
	}

	public static boolean getXmlNodeBooleanValue(NamedNodeMap attrs, String name, boolean defaultValue) {
		Node node = attrs.getNamedItem(name);
		if (node == null) {
			return defaultValue;
		}
		String value = node.getNodeValue();
		if (value == null) {
			return defaultValue;
		}
		boolean result = defaultValue;
		try {
			// parseBoolean does not throw, and any text other than "true", in any case, yields
			// false rather than defaultValue.
			result = Boolean.parseBoolean(value);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int getXmlNodeIntValue(NamedNodeMap attrs, String name, int defaultValue) {
		Node node = attrs.getNamedItem(name);
		if (node == null) {
			return defaultValue;
		}
		String value = node.getNodeValue();
		if (TextUtils.isEmpty(value)) {
			return defaultValue;
		}
		int result = defaultValue;
		try {
			// Non-numeric text, such as "abc", keeps defaultValue after the exception is printed.
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getXmlNodeValue(NamedNodeMap attrs, String name) {
		Node node = attrs.getNamedItem(name);
		if (node == null) {
			return "";
		}
		String value = node.getNodeValue();
		if (value == null) {
			return "";
		}
		return value;
	}

	public static String getXmlNodeValue(NamedNodeMap attrs, String name, String defaultValue) {
		Node node = attrs.getNamedItem(name);
		if (node == null) {
			return defaultValue;
		}
		String value = node.getNodeValue();
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
	private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
	private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

	public static boolean isMIUI() {
		try {
			final BuildProperties prop = BuildProperties.newInstance();
			// True when any one of the three vendor properties exists; an IOException from reading
			// the properties yields false.
			return prop.getProperty(MIUI_VERSION_CODE_PROP, null) != null
					|| prop.getProperty(MIUI_VERSION_NAME_PROP, null) != null
					|| prop.getProperty(MIUI_STORAGE_PROP, null) != null;
		} catch (final IOException e) {
			return false;
		}
	}

	public static boolean isFlyme() {
		try {
			// 查找 Build.hasSmartBar() 方法是否存在
			final Method method = Build.class.getMethod("hasSmartBar");
			// getMethod throws when the method is absent, so reaching this line means it exists
			// and the result is true.
			return method != null;
		} catch (final Exception e) {
			return false;
		}
	}

	@SuppressLint("NewApi")
	public static boolean isMIUIBigFontMode() {
		// Masks uiMode down to its type bits and returns true only for 11, 14 or 15; every other
		// value, including 12 and 13, gives false.
		int fontMode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
		if (fontMode != 12 && fontMode != 13) {
			if (fontMode == 14 || fontMode == 15 || fontMode == 11) {
				return true;
			}
		}
		return false;
	}
}
