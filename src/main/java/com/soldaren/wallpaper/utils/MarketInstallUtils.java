/*
 * Gets another app installed by opening its market details page in an installed app market, or,
 * when no market is chosen, by downloading the package directly. marketAndDownloadInstall tries
 * marketDownAndInstall first and uses selfDownAndInstall only when that returns false.
 * marketDownAndInstall matches tokens in the order string with contains, so the position of a
 * token in the string has no effect; priority comes only from the fixed order of its if-chain.
 * Each market attempt records a statistics event naming the market picked. setInstallSrc
 * separately records which screen the install came from.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.melnodex.channelutils.ChannelUtils;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.BigToastUtils;
import com.soldaren.wallpaper.di.AppDepend;

import java.util.HashMap;

/**
 * 市场安装工具类。
 *
 */
public class MarketInstallUtils {
	/**
	 * OPPO 应用市场
	 */
	private final static String oppoMarketPackage = "com.oppo.market";

	/**
	 * heytap 应用市场
	 */
	private final static String heytapMarketPackage = "com.heytap.market";

	/**
	 * VIVO 应用市场
	 */
	private final static String vivoAppStorePackage = "com.bbk.appstore";

	/**
	 * 华为 应用市场
	 */
	private final static String huaweiAppMarketPackage = "com.huawei.appmarket";

	/**
	 * 小米 应用市场
	 */
	private final static String xiaomiMarketPackage = "com.xiaomi.market";

	/**
	 * 联想 应用市场
	 */
	private final static String lenovoAppStorePackage = "com.lenovo.leos.appstore";

	/**
	 * 金立 应用市场
	 */
	private final static String gioneeMarketPackage = "com.gionee.aora.market";

	/**
	 * 魅族 应用市场
	 */
	private final static String meizuMarketPackage = "com.meizu.mstore";

	/**
	 * 乐视 应用市场
	 */
	private final static String letvAppStorePackage = "com.letv.app.appstore";

	/**
	 * 腾讯 应用市场
	 */
	private final static String tencentDownloaderPackage = "com.tencent.android.qqdownloader";

	/**
	 * 百度 应用市场
	 */
	private final static String baiduAppSearchPackage = "com.baidu.appsearch";

	/**
	 * 360 应用市场
	 */
	private final static String qihooAppStorePackage = "com.qihoo.appstore";

	/**
	 * 豌豆荚 应用市场
	 */
	private final static String wandoujiaPackage = "com.wandoujia.phoenix2";

	/**
	 * PP助手 应用市场
	 */
	private final static String ppAssistantPackage = "com.pp.assistant";

	/**
	 * 安智 应用市场
	 */
	private final static String goapkMarketPackage = "cn.goapk.market";

	/**
	 * Samsung 应用市场
	 */
	private final static String samsungAppsPackage = "com.sec.android.app.samsungapps";

	/**
	 * 应用市场安装，如果没有匹配的应用市场则直接下载后安装此应用。
	 *
	 * @param packageName App的包名
	 * @param url         该应用的下载地址
	 * @return 是否安装成功执行
	 */
	public static boolean marketAndDownloadInstall(String packageName, String url, String appName) {
		// Several branches below check tokens that this default string lacks, so those markets are
		// never chosen from here. The pp branch is also skipped: the only "pp" in this string sits
		// inside a longer token, and that token is removed before the check.
		return marketAndDownloadInstall(packageName, url, appName, "oppo|vivo|huawei|xiaomi|lenovo|letv|jinli|meizu|gdt");
	}

	/**
	 * Returns true once a market page has been opened or a download task has started, not once the
	 * app is installed. A null or empty url with no matching market gives false, and nothing else
	 * happens.
	 */
	public static boolean marketAndDownloadInstall(String packageName, String url, String appName, String marketOrder) {
		if (marketDownAndInstall(packageName, marketOrder)) {
			return true;
		} else {
			if (url == null || url.isEmpty()) {
				return false;
			} else {
				selfDownAndInstall(url, packageName, appName);
				return true;
			}
		}
	}

	/**
	 * 直接下载App的安装包并且安装
	 *
	 * @param url         安装包的下载地址
	 * @param packageName App的包名
	 * @param appName     App的名称
	 */
	public static void selfDownAndInstall(String url, String packageName, String appName) {
		ToastUtils.showShort("开始下载\"" + appName + "\"");
		// Uses the application context rather than an Activity, so this overload needs no screen;
		// there is no network check or prompt here.
		new DownloadAppTask(CommonUtils.getAppContext(), appName, packageName, url).execute();
	}

	/**
	 * 直接下载App的安装包并且安装，非WiFi网络下先弹窗确认
	 *
	 * @param activity    弹窗所在的界面
	 * @param url         安装包的下载地址
	 * @param packageName App的包名
	 * @param appName     App的名称
	 */
	public static void selfDownAndInstall(Activity activity, String url, String packageName, String appName) {
		// The preference is read once; inside the prompt branch it is always true, so the checkbox
		// below starts unchecked.
		boolean needMobilDataAlert = AppDepend.Ins.provideDataManager().getNeedMobilDataAlert();
		// On Wi-Fi, or when the user turned the prompt off, the method skips the dialog and goes
		// straight to the toast and download at the end.
		if (!CommonUtils.isWifi() && needMobilDataAlert) {
			new DDAlertDialog.Builder(activity).setTitle("温馨提示")
					.setMessage("正在使用流量下载，要继续吗？")
					.setLeftButton("继续下载", dialog -> {
						// Ticking "不再提示" stores false, so later calls skip the dialog. Tapping the
						// other button only dismisses the dialog and leaves the preference and the
						// download untouched.
						AppDepend.Ins.provideDataManager().setNeedMobilDataAlert(!dialog.isChecked());
						dialog.dismiss();
						ToastUtils.showShort("开始下载\"" + appName + "\"");
						new DownloadAppTask(CommonUtils.getAppContext(), appName, packageName, url).execute();
					})
					.setRightButton("暂不下载", Dialog::dismiss)
					.setCheckBox("不再提示", !ConvertUtils.convertToBoolean(needMobilDataAlert, true), null)
					.show();
			// Without this return the download would start at once, before the user picks a
			// button.
			return;
		}
		ToastUtils.showShort("开始下载\"" + appName + "\"");
		new DownloadAppTask(CommonUtils.getAppContext(), appName, packageName, url).execute();
	}

	/**
	 * 应用市场安装，跳转到匹配的应用市场下载此应用。
	 *
	 * @param packageName App的包名
	 * @param marketOrder 可使用的应用市场
	 * @return 是否有市场安装
	 */
	public static boolean marketDownAndInstall(String packageName, String marketOrder) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String url = "market://details?id=" + packageName;
			// The market scheme lets any installed market handle the link; the branches below pin
			// it to one package with setPackage.
			intent.setData(Uri.parse(url));
			boolean fromMarket = true;

			HashMap<String, String> map = new HashMap<>();

			// The first two branches apply only when the first token is in the order string and
			// Build.BRAND equals it ignoring case. If that brand's market is installed, it is
			// used. If it is not, the second branch gives up with false and no other market is
			// tried, even ones later in the chain.
			if (marketOrder != null && marketOrder.contains("xiaomi")
					&& "xiaomi".equalsIgnoreCase(Build.BRAND)
					&& CommonUtils.isAppInstalled(xiaomiMarketPackage)) {
				// 小米
				map.put("market", "xiaomi");
				intent.setPackage(xiaomiMarketPackage);
			} else if (marketOrder != null && marketOrder.contains("xiaomi")
					&& "xiaomi".equalsIgnoreCase(Build.BRAND)
					&& !CommonUtils.isAppInstalled(xiaomiMarketPackage)) {
				map.put("market", "xiaomi_failed");
				fromMarket = false;
			} else if (marketOrder != null && marketOrder.contains("huawei")
					&& CommonUtils.isAppInstalled(huaweiAppMarketPackage)) {
				// 华为
				map.put("market", "huawei");
				intent.setPackage(huaweiAppMarketPackage);
			} else if (marketOrder != null && marketOrder.contains("oppo")
					&& CommonUtils.isAppInstalled(oppoMarketPackage)) {
				// OPPO
				map.put("market", "oppo");
				intent.setPackage(oppoMarketPackage);
			} else if (marketOrder != null && marketOrder.contains("oppo")
					&& CommonUtils.isAppInstalled(heytapMarketPackage)) {
				// heytap
				map.put("market", "oppo");
				// An alternative package for the same token is tried only when the first one is
				// missing, and both are logged under the same market value.
				intent.setPackage(heytapMarketPackage);
			} else if (marketOrder != null && marketOrder.contains("vivo")
					&& CommonUtils.isAppInstalled(vivoAppStorePackage)) {
				// VIVO
				map.put("market", "vivo");
				intent.setPackage(vivoAppStorePackage);
			} else if (marketOrder != null && marketOrder.contains("xiaomi")
					&& CommonUtils.isAppInstalled(xiaomiMarketPackage)) {
				// 小米
				map.put("market", "xiaomi");
				intent.setPackage(xiaomiMarketPackage);
			} else if (marketOrder != null && marketOrder.contains("lenovo")
					&& CommonUtils.isAppInstalled(lenovoAppStorePackage)) {
				// 联想
				map.put("market", "lenovo");
				intent.setPackage(lenovoAppStorePackage);
			} else if (marketOrder != null && marketOrder.contains("letv")
					&& CommonUtils.isAppInstalled(letvAppStorePackage)) {
				// 乐视
				map.put("market", "letv");
				intent.setPackage(letvAppStorePackage);
			} else if (marketOrder != null && marketOrder.contains("jinli")
					&& CommonUtils.isAppInstalled(gioneeMarketPackage)) {
				// 金立
				map.put("market", "jinli");
				intent.setPackage(gioneeMarketPackage);
			} else if (marketOrder != null && marketOrder.contains("meizu")
					&& CommonUtils.isAppInstalled(meizuMarketPackage)) {
				// 魅族
				map.put("market", "meizu");
				intent.setPackage(meizuMarketPackage);
			} else if (marketOrder != null && marketOrder.contains("gdt")
					&& CommonUtils.isAppInstalled(tencentDownloaderPackage)) {
				// 腾讯应用宝
				map.put("market", "gdt");
				intent.setPackage(tencentDownloaderPackage);
			} else if (marketOrder != null && marketOrder.contains("baidu")
					&& CommonUtils.isAppInstalled(baiduAppSearchPackage)) {
				// 百度appsearch
				map.put("market", "baidu");
				intent.setPackage(baiduAppSearchPackage);
			} else if (marketOrder != null && marketOrder.contains("qh360")
					&& CommonUtils.isAppInstalled(qihooAppStorePackage)) {
				// 奇虎360
				map.put("market", "qh360");
				intent.setPackage(qihooAppStorePackage);
			} else if (marketOrder != null && marketOrder.contains("wdj")
					&& CommonUtils.isAppInstalled(wandoujiaPackage)) {
				// 豌豆荚
				map.put("market", "wdj");
				intent.setPackage(wandoujiaPackage);
			} else if (marketOrder != null && marketOrder.replace("oppo", "").contains("pp")
					&& CommonUtils.isAppInstalled(ppAssistantPackage)) {
				// PP助手
				map.put("market", "pp");
				// The pp condition strips one longer token before searching, because that token
				// itself contains the letters "pp". Without the strip, any order string holding it
				// would match here.
				intent.setPackage(ppAssistantPackage);
			} else if (marketOrder != null && marketOrder.contains("anzhi")
					&& CommonUtils.isAppInstalled(goapkMarketPackage)) {
				// 安智
				map.put("market", "anzhi");
				intent.setPackage(goapkMarketPackage);
			} else if (marketOrder != null && marketOrder.contains("samsung")
					&& CommonUtils.isAppInstalled(samsungAppsPackage)) {
				// Samsung
				map.put("market", "samsung");
				intent.setPackage(samsungAppsPackage);
			} else {
				// No branch matched, so the caller will fall back to a direct download. A second
				// event records Build.BRAND so unmatched devices can be counted.
				map.put("market", "others");
				fromMarket = false;
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("brand", Build.BRAND);
				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "MARKET_INSTALL_NOT_MATCH_BRAND", map2);
			}

			// Sent on every path that reaches this line, including the failure branches, with
			// market set to the chosen key, "xiaomi_failed" or "others".
			StatisticsHelper.onEvent(CommonUtils.getAppContext(), "MARKET_INSTALL_MARKET", map);

			if (fromMarket) {
				BigToastUtils.showLong("即将跳转第三方应用市场");
				// FLAG_ACTIVITY_NEW_TASK, set above, is what lets this start from a context that
				// may not be an Activity.
				AppDepend.Ins.provideContext().startActivity(intent);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, for example no activity able to handle the intent, becomes false, so
			// marketAndDownloadInstall falls back to a direct download.
			return false;
		}
	}

	// 安装来源
	public enum Install_SRC {
		/**
		 * Each constant carries its own lowercase name as the source string that is appended in
		 * setInstallSrc.
		 */
		search("search"), feedad("feedad"), ringbar("ringbar"), setring("setring");
		String src;

		Install_SRC(String src) {
			this.src = src;
		}

		public String getInstallSrc() {
			return src;
		}
	}

	/**
	 * 设置安装应用来源
	 *
	 */
	public static void setInstallSrc(String packageName, Install_SRC installSrc) {
		if (!TextUtils.isEmpty(packageName) && installSrc != null) {
			// The channel key is the package name, a dot, then the source, e.g. "com.example.app"
			// with search gives "com.example.app.search". An empty package name or a null source
			// records nothing.
			ChannelUtils.getInstance().createChannelInfo(BaseApplication.getContext(), packageName + "." + installSrc.getInstallSrc());
		}
	}

}
