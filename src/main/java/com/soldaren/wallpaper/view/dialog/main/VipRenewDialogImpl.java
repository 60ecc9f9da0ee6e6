/*
 * Reminds a member who has not renewed and is not a lifetime member that the membership is about
 * to expire, using a server-supplied image in a CommonInterstitialDialog. canShow() applies the
 * server switch, the membership data from WallpaperLoginUtils, a minimum gap between showings and
 * a lead window before the end date. show() records the show time and reports the showing, clicks
 * and closes through trackEvent. A click opens VipActivity.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.CommonInterstitialDialog;

/**
 * Vip 到期插屏弹窗管理
 *
 */
public class VipRenewDialogImpl implements DialogQueueManage.IDialogListener {

	/*
	 * 弹窗页面
	 */
	private CommonInterstitialDialog dialog;

	/**
	 * Every status string is sent under the same event name, so the three outcomes differ only in
	 * this argument.
	 */
	private void trackEvent(String status) {
		StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_VIP_RENEW_INITIAL_DIALOG", status);
	}

	/**
	 * 是否可以展示 vip 到期插屏
	 *
	 */
	@Override
	public boolean canShow() {
		// This defaults to 1, so the reminder is on unless the server sets 0.
		int enabled = ServerConfig.getInt("vip_renew_initial_enabled", 1);
		// 服务器配置不弹框
		if(enabled == 0) {
			return false;
		}

		VipInfoData vipInfoData = WallpaperLoginUtils.getInstance().getVipInfoData();
		// 非会员不弹框
		if (vipInfoData == null || vipInfoData.getEnd_date() <= 0 || !vipInfoData.isVip()) {
			// Missing data, or an end date of 0 or less, counts as no membership.
			return false;
		}

		// 终身会员不弹框
		if (vipInfoData.isForever()) {
			return false;
		}

		// 已续费，不弹框
		if(vipInfoData.isRenew()) {
			return false;
		}

		// 获取服务器配置
		String vipInitialIcon = ServerConfig.getString("vip_renew_initial_icon", "http://cdn.wallpaper.example/wpres/interstitial_msg/vip/vip_will_expire.png");
		if(StringUtils.isEmpty(vipInitialIcon)) {
			return false;
		}

		long currentTime = System.currentTimeMillis();
		long lastLockDialogShowTime = AppDepend.Ins.provideDataManager().getLastVipRenewDialogShowTime();
		int interval = ServerConfig.getInt("vip_renew_initial_interval", 2);
		// 间隔配置时间
		if(lastLockDialogShowTime > 0 && currentTime - lastLockDialogShowTime < (interval * 24 * 3600 * 1000L)) {
			// With the default of 2 days the gap is 2 * 24 * 3600 * 1000 = 172,800,000 ms. A
			// stored time of 0 means never shown and skips this check.
			return false;
		}

		// 默认过期前 5天弹框
		long timeLeft = vipInfoData.getEnd_date() - currentTime;
		int when = ServerConfig.getInt("vip_renew_initial_before", 5);
		// 会员过期，不弹框
		if (timeLeft <= 0) {
			return false;
		} else {
			// Example with the default of 5 days: an end date 3 days away gives about 259,200,000
			// ms, which is less than 432,000,000, so the reminder shows. An end date 6 days away
			// does not.
			return timeLeft < when * 24 * 3600 * 1000L;
		}
	}

	/**
	 * 关闭弹框
	 */
	@Override
	public void dismiss() {
		// 关闭弹框
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 展示弹框
	 *
	 * @param activity 作为弹框 context
	 * @param listener dismiss 回调
	 */
	@Override
	public void show(final Activity activity, final DialogInterface.OnDismissListener listener) {
		if (ActivityUtils.isDestroy(activity)) {
			return;
		}

		trackEvent("展示");
		// 更新展示时间
		AppDepend.Ins.provideDataManager().setLastVipRenewDialogShowTime(System.currentTimeMillis());

		dialog = new CommonInterstitialDialog.Builder(activity)
				.icon(ServerConfig.getString("vip_renew_initial_icon", ""))
				.setOnDismissListener(listener)
				.setOnDialogClickListener(new CommonInterstitialDialog.OnDialogClickListener() {
					@Override
					public void onClick() {
						// 跳转 VIP页面
						VipActivity.start(activity, "会员续费插屏");
						trackEvent("点击插屏");
					}

					@Override
					public void onClose() {
						trackEvent("点击关闭");
					}
				}).show();
	}
}
