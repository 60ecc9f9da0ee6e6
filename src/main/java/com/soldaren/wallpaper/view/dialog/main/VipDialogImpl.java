/*
 * Shows a server-supplied promotional image to non-members, at most once per day and only during
 * their first seven days. canShow() reads the membership flag, the configured image address and
 * two stored times. show() records the show time before building a CommonInterstitialDialog whose
 * click opens VipActivity.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.CommonInterstitialDialog;

/**
 * Vip 插屏弹窗管理
 *
 */
public class VipDialogImpl implements DialogQueueManage.IDialogListener {

	/*
	 * 弹窗页面
	 */
	private CommonInterstitialDialog dialog;

	/**
	 * 是否可以展示 vip 插屏
	 *
	 */
	@Override
	public boolean canShow() {
		// vip 用户不能展示
		if (WallpaperLoginUtils.getInstance().isVip()) {
			return false;
		}

		// 获取服务器配置
		String vipInitialIcon = ServerConfig.getString("vip_initial_icon", "");
		if(StringUtils.isEmpty(vipInitialIcon)) {
			return false;
		}

		long currentTime = System.currentTimeMillis();
		// 初次安装时间超过 7天 不再弹框
		if (currentTime - AppDepend.Ins.provideDataManager().getFirstOpenAppTimeForAllVersion() > 7 * 24 * 3600 * 1000L) {
			// Seven days is 7 * 24 * 3600 * 1000 = 604,800,000 ms, measured from the first-open
			// time that is kept across versions.
			return false;
		}

		long lastVipDialogShowTime = AppDepend.Ins.provideDataManager().getLastVipDialogShowTime();
		// 每天只展示一次
		if(currentTime - lastVipDialogShowTime > 24 * 3600 * 1000) {
			// A stored time of 0 makes the difference huge, so a first showing passes. The product
			// 24 * 3600 * 1000 = 86,400,000 still fits in an int.
			return true;
		} else {
			return false;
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

		// 更新展示时间
		AppDepend.Ins.provideDataManager().setLastVipDialogShowTime(System.currentTimeMillis());

		// The image address is read again here, so a config change between canShow() and show()
		// takes effect. The queue's listener is handed straight to the builder.
		dialog = new CommonInterstitialDialog.Builder(activity)
				.icon(ServerConfig.getString("vip_initial_icon", ""))
				.setOnDismissListener(listener)
				.setOnDialogClickListener(new CommonInterstitialDialog.OnDialogClickListener() {
					@Override
					public void onClick() {
						// 跳转 VIP页面
						VipActivity.start(activity, "会员插屏");
					}

					@Override
					public void onClose() {

					}
				}).show();
	}
}
