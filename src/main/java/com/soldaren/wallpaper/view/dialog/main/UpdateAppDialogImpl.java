/*
 * Offers an app update when the server announces a newer version and a download address, and
 * starts a download task when the user accepts. canShow() only reads ServerConfig and the running
 * version name. show() logs the showing through UmengEvent, builds a non-cancelable two-button
 * DDAlertDialog and keeps it in the field that dismiss() closes. This entry stores no show time or
 * count, so it is offered every time the queue asks while the condition holds.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.DownloadAppTask;

/**
 * App 升级弹框实现类
 *
 */
public class UpdateAppDialogImpl implements DialogQueueManage.IDialogListener {

	private DDAlertDialog dialog;

	/**
	 * 是否可以展示 app 升级弹框
	 *
	 * @return true 可以展示
	 */
	@Override
	public boolean canShow() {
		String version = ServerConfig.getString("update_version", "");
		// An empty version ends the check before any comparison is made.
		if (StringUtils.isEmpty(version)) {
			return false;
		}

		String url = ServerConfig.getString("update_url", "");
		// Compared with the running version part by part, as numbers. The prompt shows only if it
		// is newer and update_url is non-empty.
		return StringUtils.compareVersion(version, CommonUtils.getVersionName()) > 0 && !StringUtils.isEmpty(url);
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
		// For a destroyed activity nothing is shown or logged, and listener is not called.
		if (ActivityUtils.isDestroy(activity)) {
			return;
		}

		UmengEvent.logAppUpdate("dialog_show");

		dialog = new DDAlertDialog.Builder(activity)
				.setTitle("升级提示")
				.setMessage("壁纸多多有新的版本啦，立即下载升级吧！")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setLeftButton("以后再说", new DDAlertDialog.OnClickListener() {
					@Override
					public void onClick(DDAlertDialog dialog) {
						// 关闭弹框
						dialog.dismiss();
						UmengEvent.logAppUpdate("dialog_cancel");
					}
				})
				.setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
				.setRightButton("现在升级", new DDAlertDialog.OnClickListener() {
					@Override
					public void onClick(DDAlertDialog dialog) {
						// 关闭弹框
						dialog.dismiss();
						UmengEvent.logAppUpdate("dialog_confirm");

						// The address is read again at click time rather than taken from
						// canShow(). If it is now empty, the dialog still closes but no download
						// starts.
						String url = (String) ServerConfig.getInstance().getConfig("update_url");
						if (!TextUtils.isEmpty(url)) {
							DownloadAppTask downloadAppTask = new DownloadAppTask(activity, CommonUtils.getAppName(),
									BaseApplication.getContext().getPackageName(), url);
							downloadAppTask.execute();
						}
					}
				})
				.setOnDismissListener(new DDAlertDialog.OnDismissListener() {
					@Override
					public void onDismiss(DDAlertDialog dialog) {
						// This forwards a dismissal from either button to the queue's listener, if
						// one was given.
						if (null != listener) {
							listener.onDismiss(dialog);
						}
					}
				})
				.show();
	}
}
