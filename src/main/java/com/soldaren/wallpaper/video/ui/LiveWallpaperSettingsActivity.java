/*
 * Builds the video desktop settings screen: sound and keep-aspect-ratio toggles, vendor-specific
 * rows that open auto-start and app-management screens, a help tutorial link and a
 * server-controlled plugin download row. onCreate detects the device vendor once into boolean
 * fields, then each setup method reads those fields to hide its row or fill in its text and click
 * handler. Toggle clicks only ask LiveWallpaperModule to change the stored setting; the buttons'
 * selected state is refreshed in update when the matching event arrives, so registration in the
 * setup methods must be paired with unregistration in onDestroy.
 */
package com.soldaren.wallpaper.video.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melnodex.componentbase.lockscreen.LockScreenComponent;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.DeviceInfo;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.ui.webview.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.DDLockCommonUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.WPPluginInstall;

/*
 * 动态壁纸设置 页面
 */
@StatisticsPage("动态壁纸设置")
public class LiveWallpaperSettingsActivity extends BaseActivity implements Observer {
	private ImageButton voiceSwitchButton; // 声音开关按钮
	private ImageButton keepRatioSwitchButton; // 保持比例开关按钮
	private boolean isMiui = false;
	private boolean isEmui = false;
	private boolean isMeizu = false;
	private boolean isOppo = false;
	private boolean isVivo = false;
	/**
	 * Only assigned on EMUI devices; elsewhere it keeps the default 0.0f.
	 */
	private float emuiVersion;

	/**
	 * update dispatches on these exact strings, and the same constants are used to register and
	 * unregister, so all three places must stay in step.
	 */
	private static final String EVENT_AUTOCHANGELIVEWALLPAPER_VOICE_CHANGED = "event_autochangelivewallpaper_voice_changed";
	private static final String EVENT_AUTOCHANGELIVEWALLPAPER_VIDEO_RATION = "event_autochangelivewallpaper_video_ration";

	/**
	 * 帮助视频地址
	 */
	private static final String helpVideoUrl = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wpshare/help/video.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_livewallpaper_settings);
		DDTopBar topBar = (DDTopBar) findViewById(R.id.top_bar);
		topBar.setTitle("视频桌面设置");
		// The top bar's back arrow simply finishes the activity.
		topBar.setLeftBackClickListener(this::onTopBarBack);

		isMiui = DeviceInfo.isMIUI(this);
		isEmui = DeviceInfo.isEMUI(this);
		if (isEmui) {
			emuiVersion = DeviceInfo.getEMUIVersion(this);
		}
		isOppo = DeviceInfo.isOppo(this);
		// Meizu and Vivo count only when none of MIUI, EMUI or Oppo matched, while those three
		// flags are not made exclusive of each other; the click handlers below test in the order
		// MIUI, EMUI, Oppo, Vivo, so the first true flag wins.
		isMeizu = DeviceInfo.isMeizuDevice() && !isMiui && !isEmui && !isOppo;
		isVivo = DeviceInfo.isVivo() && !isMiui && !isEmui && !isOppo;

		// These run after vendor detection because the auto-start and management rows read the
		// flags to decide visibility.
		setupVoiceSwitch();
		setupKeepRatioSwitch();
		setupAutoStartSetting();
		setupThirdPartyManage();
		setupTutorial();
		setupDownloadPlugin();
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	@Override
	protected void onDestroy() {
		// Removes both registrations so EventManager stops calling update on a destroyed activity.
		EventManager.getInstance().unregisterEvent(EVENT_AUTOCHANGELIVEWALLPAPER_VOICE_CHANGED, this);
		EventManager.getInstance().unregisterEvent(EVENT_AUTOCHANGELIVEWALLPAPER_VIDEO_RATION, this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, EventInfo info) {
		// The new value is re-read from CurrentLiveWallpaperParamsData rather than taken from the
		// event, so the button always mirrors the stored setting.
		if (EVENT_AUTOCHANGELIVEWALLPAPER_VOICE_CHANGED.equals(info.getEventName())) {
			// Guards against an event arriving before the button field has been assigned.
			if (voiceSwitchButton != null)
				voiceSwitchButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isHasVoice());
		} else if (EVENT_AUTOCHANGELIVEWALLPAPER_VIDEO_RATION.equals(info.getEventName())) {
			if (keepRatioSwitchButton != null)
				keepRatioSwitchButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio());
		}
	}

	/**
	 * 设置声音开关
	 */
	private void setupVoiceSwitch() {
		TextView voiceSwitchTV = (TextView) findViewById(R.id.voice_switch_prompt_tv);
		voiceSwitchTV.setText("声音开关");
		Drawable drawable = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_icon_auto_change_when_unlock);
		// setCompoundDrawables draws using the drawable's own bounds, so without this the icon
		// would have zero size and not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		voiceSwitchTV.setCompoundDrawables(drawable, null, null, null);

		TextView voiceSwitchHintTV = findViewById(R.id.voice_switch_hint_tv);
		voiceSwitchHintTV.setVisibility(View.VISIBLE);
		voiceSwitchHintTV.setText("打开/关闭视频桌面的声音");

		voiceSwitchButton = (ImageButton)findViewById(R.id.voice_switch_ib);
		voiceSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored value and requests the opposite, e.g. sound on leads to
				// setVoiceSilence and the "closed" toast; the button itself is not touched here
				// and changes only through update.
				boolean isVoiceSetting = CurrentLiveWallpaperParamsData.getInstance().isHasVoice();
				if (isVoiceSetting) {
					LiveWallpaperModule.setVoiceSilence(mActivity);

					ToastUtils.showShort("视频桌面声音已关闭");
				} else {
					LiveWallpaperModule.setVoiceNormal(mActivity);

					ToastUtils.showShort("视频桌面声音已打开");
				}
			}
		});
		// Sets the initial state from storage before registering, so later changes arrive through
		// update.
		voiceSwitchButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isHasVoice());
		EventManager.getInstance().registerEvent(EVENT_AUTOCHANGELIVEWALLPAPER_VOICE_CHANGED, this);
	}

	/**
	 * 设置保持比例开关
	 */
	private void setupKeepRatioSwitch() {
		TextView keepRatioTV = (TextView) findViewById(R.id.keep_ratio_switch_prompt_tv);
		keepRatioTV.setText("保持视频比例");
		Drawable drawable = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_icon_live_wallpaper_setting_keep_ratio);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		keepRatioTV.setCompoundDrawables(drawable, null, null, null);

		TextView keepRatioHintTV = findViewById(R.id.keep_ratio_switch_hint_tv);
		keepRatioHintTV.setVisibility(View.VISIBLE);
		keepRatioHintTV.setText("保持视频桌面壁纸的宽高比");

		keepRatioSwitchButton = (ImageButton)findViewById(R.id.keep_ratio_switch_ib);
		keepRatioSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle pattern as sound: true (keeping ratio) switches to full-screen with
				// false, otherwise requests true.
				boolean isVideoRatio = CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio();
				if (isVideoRatio) {
					LiveWallpaperModule.changeVideoRatio(mActivity,false);
					ToastUtils.showShort("视频桌面壁纸已全屏展示");
				} else {
					LiveWallpaperModule.changeVideoRatio(mActivity,true);
					ToastUtils.showShort("视频桌面壁纸已保持比例");
				}
			}
		});
		keepRatioSwitchButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio());
		EventManager.getInstance().registerEvent(EVENT_AUTOCHANGELIVEWALLPAPER_VIDEO_RATION, this);
	}

	/**
	 * 设置自启动的内容
	 */
	private void setupAutoStartSetting() {
		View autoStartLayout = findViewById(R.id.settings_auto_start_layout);
		// The auto-start row is shown only for MIUI, EMUI, Oppo or Vivo; Meizu and other devices
		// hide it entirely.
		if (!isEmui && !isMiui && !isOppo && !isVivo) {
			autoStartLayout.setVisibility(View.GONE);
		}
		else {
			TextView textBtn = (TextView) autoStartLayout.findViewById(R.id.ddlock_settings_text_btn);
			textBtn.setText("点此允许自启动");
			textBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each branch shows its instruction text only when the matching open call
					// returns true, so a failed launch leaves no floating window.
					if (isMiui) {
						// 小米设备，尝试进入 "自启动管理" 界面
						if (DDLockCommonUtils.openMIUIAutoStartManagement(mActivity)) {
							showFloatingText("请找到「" + CommonUtils.getAppName() +
									"」\n点击右边的「开关」\n完成后按手机返回键");
						}
					} else if (isEmui) {
						// 华为设备 ，尝试进入 "自启动管理" 界面
						if (DDLockCommonUtils.openHuaweiAutoStartManagement(mActivity)) {
							showFloatingText("允许「" + CommonUtils.getAppName() +
									"」右边开关\n完成后按手机返回键");
						}
					} else if (isOppo) {
						// oppo 设备 ，尝试进入 "自启动管理" 界面
						if (DDLockCommonUtils.openOppoAutoStart(mActivity)) {
							showFloatingText("进入「自启动管理」\n允许「" + CommonUtils.getAppName() +
									"」\n完成后按手机返回键");
						}
					} else if (isVivo) {
						// vivo 设备 ，尝试进入 "自启动管理" 界面
						if (DDLockCommonUtils.openVivoCenter(mActivity)) {
							showFloatingText("进入「软件管理」「自启动管理」\n打开「" + CommonUtils.getAppName() +
									"」右边的开关\n完成后按手机返回键");
						}
					}
				}
			});
			TextView textBtnHint = (TextView) autoStartLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
			textBtnHint.setText("必须设置，否则部分机型退出应用后失效");
		}
	}

	/**
	 * 设置 oppo 或者 vivo 的管理软件界面
	 */
	private void setupThirdPartyManage() {
		View thirdPartyManageLayout = findViewById(R.id.ddlock_third_party_manage_layout);
		// The management row applies only to Oppo and Vivo; all other devices hide it.
		if (!isOppo && !isVivo) {
			// 既不是 oppo 也不是 vivo
			thirdPartyManageLayout.setVisibility(View.GONE);
		}
		else {
			// oppo 与 vivo
			TextView thirdPartyManageTextBtn = (TextView) thirdPartyManageLayout.findViewById(R.id.ddlock_settings_text_btn);
			thirdPartyManageTextBtn.setText("点此设置管理软件");
			thirdPartyManageTextBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			thirdPartyManageTextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOppo) {
						// 尝试打开 oppo 的系统软件列表，response 为悬浮窗口应该显示的文字
						String response = DDLockCommonUtils.openSystemAppsList(mActivity);
						// The Oppo call returns the text to display; null or empty means nothing
						// is shown.
						if (null != response && response.length() > 0)
							showFloatingText(response);
					}
					else if (isVivo) {
						// Vivo reuses the same vendor center screen as the auto-start row but with
						// whitelist instructions.
						if (DDLockCommonUtils.openVivoCenter(mActivity)) {
							showFloatingText("进入「手机清理」右上角「设置」或「白名单」\n在「白名单」内点击「" +
									CommonUtils.getAppName() + "」右边的小锁\n完成后按手机返回键");
						}
					}
				}
			});
			TextView thirdPartyManageTextBtnHint = (TextView) thirdPartyManageLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
			thirdPartyManageTextBtnHint.setText("设置常用管理及软件的权限，以免被屏蔽。");
		}
	}

	/**
	 * 查看更多设置教程
	 */
	private void setupTutorial() {
		View tutorialLayout = findViewById(R.id.ddlock_tutorial_layout);
		// The tutorial row is always shown regardless of vendor.
		TextView textBtn = (TextView) tutorialLayout.findViewById(R.id.ddlock_settings_text_btn);
		textBtn.setText("查看更多设置教程");
		textBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BdImgActivity.class);
				// BdImgActivity receives the help page under the "url" extra, built from the
				// server-configured help_domain.
				intent.putExtra("url", helpVideoUrl);
				mActivity.startActivity(intent);
			}
		});
		TextView textBtnHint = (TextView) tutorialLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
		textBtnHint.setText("视频桌面消失、无法正常使用，请查看此教程。");
	}

	/**
	 * 设置下载桌面小助手
	 * 仅当 ServerConfig 中 vwp_setting 为 3（默认值）时显示
	 */
	private void setupDownloadPlugin ()
	{
		// 是否显示 “下载桌面小助手” 布局在服务器的控制下，不为 3 时不显示。
		int wpsetting = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
		View layout = findViewById(R.id.download_plugin_layout);
		// With 3 as the fallback, a config of "3" shows the row while, for example, "2" hides it.
		if (wpsetting != 3) {
			layout.setVisibility(View.GONE);
		} else {
			TextView textBtn = (TextView) layout.findViewById(R.id.download_plugin_text_btn);
			textBtn.setText("下载桌面小助手");
			textBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					WPPluginInstall.getInstance().requestInstall(true);
				}
			});
			TextView textBtnHint = (TextView) layout.findViewById(R.id.download_plugin_text_btn_hint);
			textBtnHint.setText("安装后，不用设置白名单，不卡顿，更省电。");
		}
	}

	/**
	 * 用悬浮窗口显示文字
	 * MIUI 6 及以上版本不显示
	 * @param response 悬浮窗口显示的文字
	 */
	private void showFloatingText(String response) {
		// Checks MIUI again through DeviceInfo instead of reusing the isMiui field.
		if (DeviceInfo.isMIUI(this)) {
			try {
				// For example, a version of "8" returns without showing anything and "5" falls
				// through; if parsing throws, the exception is swallowed and the window is still
				// shown.
				int miuiVer = Integer.valueOf(DeviceInfo.getMIUIVersion(this));
				if (miuiVer >= 6) {
					return;
				}
			} catch (Exception e) {
			}
		}

		// Every instruction path ends here, passing the activity and the text to the lock-screen
		// component's floating window.
		LockScreenComponent.Ins.service().showFloatingTextWnd(mActivity, response);
	}

	private void onTopBarBack(View v) {
		finish();
	}
}
