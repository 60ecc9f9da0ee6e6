/*
 * Drives the dialogs of the wallpaper-setting flow. It takes callbacks from the set flow, the
 * download step and the plugin installer, and shows or dismisses the matching dialog. On a user
 * choice it adjusts the SetWallpaperFlowImpl.Builder and passes it back through
 * OnSetWallpaperUiListener.startSetFlow to run the flow again. The activity, builder and current
 * media all come from that listener, so nearly every entry point returns early once getActivity()
 * is null. A static flag set by onPluginInstall makes the next onResume open the activation dialog
 * and restart the flow, provided the plugin is enabled and not already running the wallpaper.
 */
package com.soldaren.wallpaper.video.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.webview.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.LiveWallpaperUtils;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.video.WPPluginInstall;
import com.soldaren.wallpaper.video.dialog.ActivatePluginDialog;
import com.soldaren.wallpaper.video.dialog.InstallWPPluginDialog;
import com.soldaren.wallpaper.video.dialog.LiveWallpaperOptionDialog;
import com.soldaren.wallpaper.video.dialog.LiveWallpaperSuccessDialog;
import com.soldaren.wallpaper.video.dialog.TrySetUpConfirmDialog;
import com.soldaren.wallpaper.view.dialog.DownloadDialog;

import java.io.File;

/**
 * Implements three callback interfaces so one object serves the flow, the plugin installer and the
 * downloader; it registers with the installer singleton when constructed and must be released
 * through onDestroy.
 */
public class SetWallpaperUIImpl implements
		SetWallpaperFlowImpl.ISetWallpaperFlow,
		WPPluginInstall.OnPluginInstallListener,
		SetWallpaperDownImpl.ISetWallpaperDown
{
	private static final String TAG = SetWallpaperUIImpl.class.getSimpleName();

	/**
	 * Static, so an install reported to one instance is seen by whichever instance next runs
	 * onResume; onPluginInstall sets it and onResume clears it.
	 */
	private static boolean pluginInstallPending = false;
	/**
	 * Passed to the builder by both activation paths; onResume resets it to true and sets it false
	 * when an image wallpaper skips the update prompt.
	 */
	private boolean isSetPlugin = true;
	/**
	 * Holds the do-not-remind checkbox state for whichever of the install or update dialogs is
	 * open; each of those dialogs resets it to false when shown.
	 */
	private boolean notRemind = false;
	/**
	 * One-shot flag: setWallpaperSuccess acts only while it is true and clears it before doing any
	 * other work.
	 */
	private boolean showSetSuccessDialog = false;

	private ProgressDialog progressDialog = null;
	private DownloadDialog downloadDialog = null;
	private InstallWPPluginDialog installPluginDialog = null;
	private TrySetUpConfirmDialog trySetUpDialog = null;
	private LiveWallpaperOptionDialog optionDialog = null;
	private ActivatePluginDialog activatePluginDialog = null;
	private LiveWallpaperSuccessDialog successDialog = null;
	/**
	 * Source of the activity, builder and media data; it is null after onDestroy, which turns most
	 * methods here into no-ops.
	 */
	private OnSetWallpaperUiListener uiListener = null;

	public SetWallpaperUIImpl() {
		// Must be paired with the removeListener call in onDestroy, or this object stays
		// registered with the installer singleton.
		WPPluginInstall.getInstance().addListener(this);
	}

	// 运行设置流程
	private void startSetFlow2(SetWallpaperFlowImpl.Builder builder) {
		// With no listener the builder is dropped and the flow does not restart.
		if (uiListener != null) {
			uiListener.startSetFlow(builder);
		}
	}

	/**
	 * 如果插件是新版本，就显示动态壁纸引导界面
	 * @return 如果成功显示引导界面返回true，否则返回false
	 */
	private boolean tryShowPluginGuide() {
		// Only plugin version codes of 2020 or above get the guide; lower versions return false so
		// the caller goes on to the success popup.
		if (PluginHelper.getPluginVersionCode() >= 2020) {
			LiveWallpaperModule.showGuideForPlugin();
			// 延时走设置完成的回调
			CommonUtils.postDelayed(this::setWallpaperSuccess, 200);
			return true;
		}
		return false;
	}

	/**
	 * Called on the disk IO executor from handleLegacyFile; the copy runs there and only the
	 * dialog and flow work is posted to the main thread.
	 */
	private void copyFileAndSet(final String legacyFilePath, final String newFilePath, final SetWallpaperFlowImpl.Builder builder) {
		boolean copySucceed = FileUtils.fileCopy(new File(legacyFilePath), new File(newFilePath));
		AppExecutors.getInstance().mainThread().execute(new Runnable() {
			@Override
			public void run() {
				// After onDestroy the listener is null, so the copy result is discarded.
				if (getActivity() == null) {
					return;
				}
				dismissQuietly(progressDialog);
				progressDialog = null;

				if (copySucceed) {
					// On success the flow restarts with the same builder; on failure only a toast
					// is shown and the flow stops here.
					startSetFlow2(builder);
				} else {
					ToastUtils.showShort("文件拷贝出错");
				}
			}
		});
	}

	/**
	 * Implemented by the host screen; the activity and builder are fetched through it on every
	 * call rather than stored here.
	 */
	public interface OnSetWallpaperUiListener {
		void startSetFlow(SetWallpaperFlowImpl.Builder builder);
		Activity getActivity();
		SetWallpaperFlowImpl.Builder getSetBuilder();
		BaseData getCurrentMediaData();
	}

	/**
	 * Dialogs are closed while uiListener is still set, because dismissPopupSafely skips the popup
	 * once the listener is null.
	 */
	public void onDestroy() {
		WPPluginInstall.getInstance().removeListener(this);
		closeAllDialog();
		uiListener = null;
	}

	/**
	 * Reports the success event, then logs a set record only when the current media has a positive
	 * data id; video and still wallpapers use different calls, and other media types are not
	 * logged.
	 */
	private void logSetWallpaperEvent()
	{
		UmengEvent.logLiveWallpaperServiceSetWallpaperSuccess(
				CurrentLiveWallpaperParamsData.getInstance().getMediaType());

		// 上报壁纸设置记录
		try {
			BaseData mediaData = getCurrentMediaData();
			if (mediaData != null && mediaData.getDataid() > 0) {
				if (mediaData instanceof VideoData) {
					AppDepend.Ins.provideDataManager()
							.logVideoWPSet(mediaData.getDataid(), 1001, ((VideoData) mediaData).suid)
							.enqueue(null);
				} else if (mediaData instanceof WallpaperData) {
					AppDepend.Ins.provideDataManager().logSetWallpaper(mediaData.getDataid(),
							((WallpaperData) mediaData).category,
							1000,
							((WallpaperData) mediaData).suid)
							.enqueue(null);
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * 插件未安装时，提示安装或尝试设置的对话框
	 */
	private void showTrySetUpDialog(SetWallpaperFlowImpl.Builder builder) {
		Activity act = getActivity();
		if (act == null || builder == null) {
			return;
		}

		// Dismisses any previous instance so only one dialog of this kind is open.
		dismissQuietly(trySetUpDialog);
		trySetUpDialog = null;

		trySetUpDialog = new TrySetUpConfirmDialog.Builder(act)
				.setOnInstallListener(dialog -> {
					WPPluginInstall.getInstance().requestInstall(true);
					UmengEvent.logSettingWarningDialog("install");
				})
				.setOnTrySetUpListener(dialog -> onTrySetUpDeclined(builder, dialog))
				.setOnCloseListener(dialog -> UmengEvent.logSettingWarningDialog("close"))
				.create();
		if (trySetUpDialog != null) {
			trySetUpDialog.show();
		}

		UmengEvent.logSettingWarningDialog("show");
	}

	/**
	 * Restarts the flow with try-install turned off, then closes this dialog and drops the
	 * reference to it.
	 */
	private void onTrySetUpDeclined(SetWallpaperFlowImpl.Builder builder, TrySetUpConfirmDialog dialog) {
		startSetFlow2(builder.setTryInstallPlugin(false));
		UmengEvent.logSettingWarningDialog("set");
		dialog.dismiss();
		trySetUpDialog = null;
	}

	/**
	 * Each field is dismissed and then nulled; the success popup goes through dismissPopupSafely
	 * because it is a PopupWindow, not a Dialog.
	 */
	public void closeAllDialog() {
		dismissQuietly(installPluginDialog);
		installPluginDialog = null;
		dismissQuietly(trySetUpDialog);
		trySetUpDialog = null;
		dismissQuietly(optionDialog);
		optionDialog = null;
		dismissPopupSafely(successDialog);
		successDialog = null;
		dismissQuietly(activatePluginDialog);
		activatePluginDialog = null;
		dismissQuietly(downloadDialog);
		downloadDialog = null;
		dismissQuietly(progressDialog);
		progressDialog = null;
	}

	/**
	 * Null and already hidden dialogs are skipped; an exception from dismiss is printed and
	 * ignored.
	 */
	private void dismissQuietly(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void dismissPopupSafely(PopupWindow window) {
		// The popup is dismissed only until onDestroy has run. getActivity() is already null
		// there for a finishing activity, so it is not asked.
		if (null != window && null != uiListener && window.isShowing()) {
			try {
				window.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null both before a listener is set and after onDestroy.
	 */
	private Activity getActivity() {
		if (uiListener != null) {
			return uiListener.getActivity();
		}
		return null;
	}

	private SetWallpaperFlowImpl.Builder getBuilder() {
		if (uiListener != null) {
			return uiListener.getSetBuilder();
		}
		return null;
	}

	public void setOnSetWallpaperUiListener(OnSetWallpaperUiListener uiListener) {
		this.uiListener = uiListener;
	}

	/**
	 * 下次设置成功后显示成功对话框
	 */
	public void setShowSetSuccessDialog() {
		showSetSuccessDialog = true;
	}

	@Override
	public void showInstallWPPluginDialog(SetWallpaperFlowImpl.Builder builder) {
		Activity act = getActivity();
		if (act == null || builder == null) {
			return;
		}

		dismissQuietly(installPluginDialog);
		installPluginDialog = null;

		// Reset so a checkbox state from an earlier dialog does not carry over.
		notRemind = false;

		InstallWPPluginDialog.Builder dialogBuilder = new InstallWPPluginDialog.Builder(act)
				.setOnInstallListener(dialog -> {
					UmengEvent.logInstallPluginDialog("install");
					WPPluginInstall.getInstance().requestInstall(true);
				}).setOnTrySetUpListener(dialog -> onInstallDialogTrySetUp(builder, dialog))
				.setOnCloseListener(dialog -> UmengEvent.logInstallPluginDialog("close"));

		// “不再提示”选项受服务器控制
		int remindEnable = ServerConfig.getInt("wpplugin_install_remind_enable", 0);
		// Only a server value of exactly 1 adds the checkbox; with the default 0, notRemind stays
		// false and try-anyway always leads to the confirmation dialog.
		if (remindEnable == 1) {
			dialogBuilder.setCheckBox(this::onInstallRemindChecked);
		}

		installPluginDialog = dialogBuilder.create();
		if (installPluginDialog != null) {
			installPluginDialog.show();
		}

		UmengEvent.logInstallPluginDialog("show");
	}

	private void onInstallDialogTrySetUp(SetWallpaperFlowImpl.Builder builder, InstallWPPluginDialog dialog) {
		// With the box checked, the stored remind setting is written as 1 and the flow restarts
		// without the install step; otherwise the user is asked once more.
		if (notRemind) {
			UmengEvent.logInstallPluginDialog("not_remind");
			// 不再提示安装插件，直接继续设置
			AppDepend.Ins.provideDataManager().setPluginInstallRemindEnable(1);
			startSetFlow2(builder.setTryInstallPlugin(false));
		} else {
			showTrySetUpDialog(builder);
		}

		UmengEvent.logInstallPluginDialog("set");
		// Dismissal comes after the branch, so the confirmation dialog is created while this one
		// is still open.
		dialog.dismiss();
		installPluginDialog = null;
	}

	private void onInstallRemindChecked(CompoundButton button, boolean isChecked) {
		notRemind = isChecked;
	}

	@Override
	public void showSelectSoundModeDialog(SetWallpaperFlowImpl.Builder builder) {
		Activity act = getActivity();
		if (act == null || builder == null) {
			return;
		}

		dismissQuietly(optionDialog);
		optionDialog = null;

		optionDialog = new LiveWallpaperOptionDialog.Builder(act)
				.setOnSelectSoundModeListener((dialog, checked) -> onSoundModeSelected(builder, dialog, checked))
				.create();
		if (optionDialog != null) {
			optionDialog.show();
		}
	}

	private void onSoundModeSelected(SetWallpaperFlowImpl.Builder builder, LiveWallpaperOptionDialog dialog, boolean hasVoice) {
		startSetFlow2(builder.setHasVoice(hasVoice).setSelectSoundMode(false));
		dialog.dismiss();
	}

	@Override
	public void startDownload(int progress) {
		Activity act = getActivity();
		if (act == null) {
			return;
		}
		if (downloadDialog == null) {
			downloadDialog = new DownloadDialog.Builder(act)
					.setCancelable(true)
					.setRewardAdTip(true)
					.create();
			// The close is logged from the dismiss listener, so it fires both for a user cancel
			// and for dismissals made by changeDownProgress.
			downloadDialog.setOnDismissListener(dialog -> UmengEvent.logDownloadVideoDialog("close"));
		}
		if (downloadDialog != null && !downloadDialog.isShowing()) {
			downloadDialog.setText("下载" + progress + "%");
			downloadDialog.setProgress(progress);
			downloadDialog.show();
			UmengEvent.logDownloadVideoDialog("show");
		}
	}

	/**
	 * 提示升级插件
	 */
	@Override
	public void updatePluginVersion(SetWallpaperFlowImpl.Builder builder) {
		Activity act = getActivity();
		if (act == null || builder == null) {
			return;
		}

		// 关闭相关对话框
		dismissQuietly(installPluginDialog);
		installPluginDialog = null;
		dismissQuietly(trySetUpDialog);
		trySetUpDialog = null;
		dismissQuietly(activatePluginDialog);
		activatePluginDialog = null;

		notRemind = false;

		DDAlertDialog.Builder dialogBuilder = new DDAlertDialog.Builder(act)
				.setTitle("温馨提示")
				.setMessage("多多桌面小助手需要升级才可以设置图片呦")
				.setCancelable(true)
				.setCanceledOnTouchOutside(false)
				.setLeftButton("以后再说", dialog -> onUpdateLaterClicked(builder, dialog))
				.setRightButtonTextColor(ContextCompat.getColor(act, R.color.common_theme_color))
				.setRightButton("现在升级", dialog -> {
					dialog.dismiss();
					UmengEvent.logPluginImageUpdateDialog("update");
					WPPluginInstall.getInstance().installFromAssets();
				});
		// “不再提示”选项受服务器控制
		int updateEnable = ServerConfig.getInt("image_wpplugin_update_remind_enable", 0);
		// As in the install dialog, only a server value of 1 offers the checkbox.
		if (updateEnable == 1) {
			dialogBuilder.setCheckBox("不再提示", false, this::onUpdateRemindChecked);
		}

		// The dialog is not kept in a field, so closeAllDialog and onPluginInstall do not dismiss
		// it.
		dialogBuilder.show();
		UmengEvent.logPluginImageUpdateDialog("show");
	}

	private void onUpdateRemindChecked(CompoundButton button, boolean isChecked) {
		notRemind = isChecked;
	}

	/**
	 * Writes 1 to the image-plugin remind setting only when the box is checked; onResume skips the
	 * update prompt only when that setting is nonzero and the server value is 1.
	 */
	private void onUpdateLaterClicked(SetWallpaperFlowImpl.Builder builder, DDAlertDialog dialog) {
		dialog.dismiss();
		UmengEvent.logPluginImageUpdateDialog("set");
		if (notRemind) {
			UmengEvent.logPluginImageUpdateDialog("not_remind");
			// 不再提示升级插件
			AppDepend.Ins.provideDataManager().setImagePluginUpdateRemindEnable(1);
		}
		startSetFlow2(builder.setIsSetPlugin(false));
	}

	/**
	 * 将文件拷贝到新路径后继续设置流程
	 * @param imagePath 原文件路径
	 * @param copyPath 拷贝后的文件路径
	 */
	@Override
	public void handleLegacyFile(SetWallpaperFlowImpl.Builder builder, String imagePath, String copyPath) {
		Activity act = getActivity();
		if (act == null || builder == null || builder.mediaData == null) {
			return;
		}

		if (!FileUtils.fileExists(imagePath)) {
			return;
		}

		dismissQuietly(progressDialog);
		progressDialog = null;
		progressDialog = new ProgressDialog(act);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage("设置中...");
		progressDialog.show();

		AppExecutors.getInstance().diskIO().execute(() -> copyFileAndSet(imagePath, copyPath, builder));
	}

	@Override
	public BaseData getCurrentMediaData() {
		return uiListener != null ? uiListener.getCurrentMediaData() : null;
	}

	/**
	 * 传入的数据与当前设置的数据一致时，重新开始设置流程
	 * @param dataModel 需要重新设置的数据，与当前的数据不一致会被忽略
	 */
	@Override
	public void requestReset(BaseData dataModel) {
		if (getActivity() == null) {
			return;
		}
		SetWallpaperFlowImpl.Builder builder = getBuilder();
		if (builder != null && dataModel == builder.mediaData) {
			startSetFlow2(builder);
		}
	}

	@Override
	public void setWallpaperSuccess() {
		Activity act = getActivity();
		if (act == null) {
			return;
		}

		if (!showSetSuccessDialog) {
			return;
		}
		showSetSuccessDialog = false;

		logSetWallpaperEvent();

		// Read, increment, write: a stored count of 4 becomes 5, and 5 is logged.
		int wallpaperSetCount = AppDepend.Ins.provideDataManager().getWallpaperSetCount() + 1;
		AppDepend.Ins.provideDataManager().setWallpaperSetCount(wallpaperSetCount);
		DDLog.d(TAG, "wallpaperSetCount +1: " + wallpaperSetCount);
		dismissQuietly(trySetUpDialog);
		trySetUpDialog = null;
		dismissPopupSafely(successDialog);
		successDialog = null;

		// Only a dialog that is still showing can lead to the guide; a hidden one is simply
		// dropped.
		if (activatePluginDialog != null) {
			if (activatePluginDialog.isShowing()) {
				activatePluginDialog.dismiss();
				activatePluginDialog = null;
				// 插件为新版本时显示引导界面
				if (tryShowPluginGuide()) {
					SetWallpaperFlowImpl.Builder guideBuilder = getBuilder();
					// Lock-screen enabling is applied here too, because the return below skips the
					// same step at the end of the method.
					if (guideBuilder != null && guideBuilder.lockScreenEnable) {
						CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(true);
						LiveWallpaperModule.changeLockScreenEnable(true);
						// 确保进入下一环节时，参数准确
						guideBuilder.setLockScreenEnable(false);
					}
					return;
				}
			}
			activatePluginDialog = null;
		}

		final int whichDialog = ServerConfig.getInt("vwp_setting", 3);
		LiveWallpaperSuccessDialog.Builder dialogBuilder = new LiveWallpaperSuccessDialog.Builder(act);
		// UPGRADE or INSTALL is chosen only when the version code is below 100 and the server
		// value is 3, its default; every other case shows COURSE. For example, version 50 with the
		// plugin package installed gives UPGRADE, and with it absent gives INSTALL.
		if (PluginHelper.getPluginVersionCode() < 100 &&
				whichDialog == 3) {
			// 未安装插件，或者插件版本太旧
			if (CommonUtils.isAppInstalled("com.soldaren.wpplugin") &&
					PluginHelper.getPluginVersionCode() < 100) {
				successDialog = dialogBuilder.setType(LiveWallpaperSuccessDialog.EType.UPGRADE).build();
			} else { // 未安装走安装流程
				successDialog = dialogBuilder.setType(LiveWallpaperSuccessDialog.EType.INSTALL).build();
			}
		} else { // 直接展示教程
			successDialog = dialogBuilder.setType(LiveWallpaperSuccessDialog.EType.COURSE).build();
		}
		successDialog.setOnBackHomeClickListener(dialog -> CommonUtils.returnToDestTop(act));
		successDialog.setOnInstallPluginListener(dialog -> WPPluginInstall.getInstance().requestInstall(true));
		successDialog.setOnIntoCourseListener(dialog -> {
			// Plugins with version code 6002200 or above open their own app; older ones get the
			// web guide in BdImgActivity, built from the server's help domain.
			if (PluginHelper.getPluginVersionCode() >= 6002200) {
				PluginHelper.openPluginApp();
			} else {
				// 跳转到网页教程
				String url;
				url = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wpshare/plugin/index.html";
				Intent intent = new Intent(act, BdImgActivity.class);
				intent.putExtra("url", url);
				act.startActivity(intent);
			}
		});

		if (successDialog != null) {
			successDialog.show();
		}

		SetWallpaperFlowImpl.Builder builder = getBuilder();
		// The builder flag is cleared after enabling, so a later success on the same builder does
		// not apply the lock-screen change again.
		if (builder != null && builder.lockScreenEnable) {
			CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(true);
			LiveWallpaperModule.changeLockScreenEnable(true);
			// 确保进入下一环节时，参数准确
			builder.setLockScreenEnable(false);
		}
	}

	@Override
	public void changeDownProgress(int status, int progress) {
		if (getActivity() == null) {
			return;
		}
		switch (status) {
			case SetWallpaperDownImpl.DOWNLOAD_STATUS_IDLE:
			case SetWallpaperDownImpl.DOWNLOAD_STATUS_FINISH:
				dismissQuietly(downloadDialog);
				downloadDialog = null;
				break;
			case SetWallpaperDownImpl.DOWNLOAD_STATUS_DOWNLOADING:
				if (downloadDialog != null) {
					downloadDialog.setText("下载" + progress + "%");
					downloadDialog.setProgress(progress);
				}
				break;
			default: break;
		}
	}


	//================= WPPluginInstall.OnPluginInstallListener  =========
	@Override
	public void onPluginInstall() {
		DDLog.d(TAG, "onPluginInstall()");
		if (getActivity() == null) {
			return;
		}

		pluginInstallPending = true;

		// 关闭可能显示的弹窗
		dismissQuietly(installPluginDialog);
		installPluginDialog = null;
		dismissQuietly(trySetUpDialog);
		trySetUpDialog = null;
		dismissQuietly(optionDialog);
		optionDialog = null;
		dismissPopupSafely(successDialog);
		successDialog = null;
		dismissQuietly(activatePluginDialog);
		activatePluginDialog = null;
	}


	//============== 壁纸插件激活 ===============================
	/**
	 * 插件安装并且授权之后，主动拉起壁纸流程
	 */
	public void onResume() {
		Activity act = getActivity();
		if (act == null) {
			return;
		}

		if (!PluginHelper.isPluginEnable() || LiveWallpaperUtils.isLiveWallpaperRunningFromPlugin(act)) {
			dismissQuietly(activatePluginDialog);
			activatePluginDialog = null;
			pluginInstallPending = false;
			return;
		}

		if (!pluginInstallPending) {
			return;
		}
		pluginInstallPending = false;

		SetWallpaperFlowImpl.Builder builder = getBuilder();
		if (builder == null || builder.mediaData == null) {
			return;
		}
		isSetPlugin = true;
		// 插件支持图片升级检查时，对图片壁纸进行版本检查
		if (PluginHelper.checkPluginSupportImageUpdate() && builder.mediaData instanceof WallpaperData) {
			// For example, a server value of 1 with a stored setting of 1 skips the prompt and
			// sets isSetPlugin to false; a server value of 0, or a stored 0, shows the update
			// prompt and stops here.
			int remind = ConvertUtils.convertToInt(ServerConfig.getInstance()
					.getConfig("image_wpplugin_update_remind_enable"), 0);
			if (remind != 1 || AppDepend.Ins.provideDataManager().getImagePluginUpdateRemindEnable() == 0) {
				updatePluginVersion(builder);
				return;
			} else {
				isSetPlugin = false;
			}
		}

		// The dialog appears at 300 ms and the flow restarts on its own at 800 ms, so no tap is
		// needed; an earlier tap restarts it through onActivatePluginClicked.
		CommonUtils.postDelayed(this::showActivatePluginDialog, 300);
		// 稍后直接激活插件
		CommonUtils.postDelayed(this::directActivatePlugin, 800);
	}

	private void showActivatePluginDialog() {
		// Checked again because this runs after a delay, by which time onDestroy may have cleared
		// the listener.
		if (getActivity() == null) {
			return;
		}
		dismissQuietly(activatePluginDialog);
		activatePluginDialog = null;
		activatePluginDialog = new ActivatePluginDialog.Builder(getActivity())
				.setHasVoice(false)
				.setOnSetUpClickListener(this::onActivatePluginClicked)
				.setOnDismissListener(dialog -> UmengEvent.logActivatePluginDialog("close"))
				.create();
		if (activatePluginDialog != null) {
			activatePluginDialog.show();
		}

		UmengEvent.logActivatePluginDialog("show");
	}

	/**
	 * 直接激活插件，不显示对话框引导用户激活
	 */
	private void directActivatePlugin() {
		// With a null listener getBuilder returns null, so nothing runs if the delay ends after
		// onDestroy.
		SetWallpaperFlowImpl.Builder builder = getBuilder();
		if (builder != null) {
			builder.setTryInstallPlugin(false)
					.setSelectSoundMode(false)
					.setIsSetPlugin(isSetPlugin);
			startSetFlow2(builder);
			UmengEvent.logActivatePluginDialog("direct_activate");
		}
	}

	/**
	 * Makes the same builder changes as directActivatePlugin; only the reported event differs.
	 */
	private void onActivatePluginClicked(ActivatePluginDialog dialog, boolean hasVoice) {
		SetWallpaperFlowImpl.Builder builder = getBuilder();
		if (builder != null) {
			builder.setTryInstallPlugin(false)
					.setSelectSoundMode(false)
					.setIsSetPlugin(isSetPlugin);
			startSetFlow2(builder);
			UmengEvent.logActivatePluginDialog("activate");
		}
	}
}
