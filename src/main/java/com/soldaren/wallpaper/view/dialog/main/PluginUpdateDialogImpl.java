/*
 * Decides whether to prompt for a helper-plugin upgrade and shows that prompt as one entry of
 * DialogQueueManage. canShow() reads server switches, the plugin's update state and persisted
 * counters from the data manager. show() then writes back the show time, an incremented show count
 * and the fixed code 6002150, which canShow() compares against on later calls. The queue is
 * expected to call canShow() before show(), and dismiss() closes the dialog only if this instance
 * created it and it is still showing.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.video.WPPluginInstall;

/**
 * 小助手升级弹框实现类
 *
 */
public class PluginUpdateDialogImpl implements DialogQueueManage.IDialogListener {

	private static final String tag = PluginUpdateDialogImpl.class.getSimpleName();

	private DDAlertDialog dialog;

	/**
	 * 是否可以展示小助手升级弹框
	 */
	@Override
	public boolean canShow() {
		// A missing key yields 0, so the prompt stays off unless the server turns it on.
		int enable = ServerConfig.getInt("wpplugin_update_enable", 0);

		if (enable == 0) {
			DDLog.d(tag, "小助手配置不升级");
			return false;
		}

		// 未安装或已是最新版，不弹框
		if (!PluginHelper.checkPluginIsNeedUpdate()) {
			DDLog.d(tag, "小助手未安装/已是最新版");
			return false;
		}

		// 升级弹框展示间隔时间（小时）
		int updateIntervalTime = ServerConfig.getInt("wpplugin_update_interval_time", 6);
		// 升级弹框上次展示的时间
		long lastPluginUpdateTime = AppDepend.Ins.provideDataManager().getLastPluginUpdateTime();

		// 距离上次展示时间 小于 配置间隔 不弹框
		if (lastPluginUpdateTime > 0 && System.currentTimeMillis() - lastPluginUpdateTime < updateIntervalTime * 3600 * 1000L) {
			// A stored time of 0 skips the interval check. With the default of 6 hours the window
			// is 6 * 3600 * 1000 = 21,600,000 ms, and the L suffix makes the product a long.
			DDLog.d(tag, "小助手升级间隔时间太短 配置间隔时长: " + updateIntervalTime);
			return false;
		}

		// 如果小助手的新版本>老版本，认为小助手版本更新了，之前的弹框展示次数、取消次数等都要重置
		if (6002150 > AppDepend.Ins.provideDataManager().getUpdatePluginCode()) {
			// This runs inside canShow() itself, so merely asking can reset the count. After
			// show() stores 6002150, the condition is false and the reset does not repeat.
			AppDepend.Ins.provideDataManager().setPluginUpdateShowCount(0);
			DDLog.d(tag, "小助手升级重置展示、取消次数");
		}

		// 升级弹框允许展示次数
		int showCount = ServerConfig.getInt("wpplugin_update_show_count", 3);
		// 升级弹框已展示次数
		int pluginUpdateShowCount = AppDepend.Ins.provideDataManager().getPluginUpdateShowCount();
		// 已展示次数达到配置，不再弹框
		if (pluginUpdateShowCount >= showCount) {
			DDLog.d(tag, "小助手升级弹框展示次数已满，不再提示升级");
			return false;
		}

		return true;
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
	public void show(Activity activity, final DialogInterface.OnDismissListener listener) {
		// Returning here writes no counters and never calls listener.
		if (ActivityUtils.isDestroy(activity)) {
			return;
		}

		int pluginUpdateShowCount = AppDepend.Ins.provideDataManager().getPluginUpdateShowCount();
		// The increment happens inside the log argument, so the stored count relies on this line.
		// With the default limit of 3, the stored counts 1, 2 and 3 allow three showings before
		// canShow() refuses.
		DDLog.d(tag, "小助手升级 已展示次数: " + (++pluginUpdateShowCount));

		// 弹框展示时间更新
		AppDepend.Ins.provideDataManager().setPluginUpdateTime(System.currentTimeMillis());
		// 弹框展示次数更新
		AppDepend.Ins.provideDataManager().setPluginUpdateShowCount(pluginUpdateShowCount);
		// 弹框 code 设置新的
		AppDepend.Ins.provideDataManager().setUpdatePluginCode(6002150);

		UmengEvent.logPluginUpdate("dialog_show");

		dialog = new DDAlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage("多多桌面小助手升级了！体验更好，快去使用吧。")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setLeftButton("以后再说", new DDAlertDialog.OnClickListener() {
					@Override
					public void onClick(DDAlertDialog dialog) {
						// 关闭弹框
						dialog.dismiss();
						UmengEvent.logPluginUpdate("dialog_cancel");
					}
				})
				.setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
				.setRightButton("现在升级", new DDAlertDialog.OnClickListener() {
					@Override
					public void onClick(DDAlertDialog dialog) {
						// 关闭弹框
						dialog.dismiss();
						UmengEvent.logPluginUpdate("dialog_confirm");
						// 安装/升级助手
						WPPluginInstall.getInstance().installFromAssets();
					}
				})
				.setOnDismissListener(new DDAlertDialog.OnDismissListener() {
					@Override
					public void onDismiss(DDAlertDialog dialog) {
						// The DDAlertDialog is passed where a DialogInterface is expected, and a
						// null listener is tolerated.
						if (null != listener) {
							listener.onDismiss(dialog);
						}
					}
				})
				.show();
	}
}
