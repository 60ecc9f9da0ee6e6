/*
 * Shows two option buttons for the running auto-changing live wallpaper, one for play order and
 * one that either toggles video sound or opens the image rotation-time settings. The host must
 * call initView after inflation; it binds the child views, draws their first state and attaches
 * the click handlers. A click hands the change to LiveWallpaperModule and shows a toast, but the
 * icons are redrawn only when EventManager delivers a voice or mode changed event to update. The
 * view registers for those events while attached and unregisters on detach, so no redraw reaches
 * it while off screen.
 */
package com.soldaren.wallpaper.user.autochange;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.video.WPPluginInstall;
import com.soldaren.wallpaper.video.dialog.ImagePlayModeDialog;

public class AutoChangeOptionsView extends RelativeLayout implements Observer {
	/**
	 * Null until initView runs, which is why both update methods return early when these are
	 * missing.
	 */
	private ImageView voiceIv, modeIv;
	private TextView voiceTv;
	/**
	 * Chooses what the second button means, set once by initView: true gives the sound toggle,
	 * false gives the rotation-time dialog.
	 */
	private boolean isVideoMode;

	public AutoChangeOptionsView(Context context) {
		this(context, null);
	}
	
	public AutoChangeOptionsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoChangeOptionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflates with this view as parent, so the layout's children become direct descendants
		// and findViewById on this view finds them.
		View.inflate(context, R.layout.wallpaperdd_view_auto_change_options, this);
	}

	private void initChangeModeView() {
		modeIv = (ImageView) findViewById(R.id.change_mode_iv);
		updateModeIcon();

		// The whole row is the click target, not only the icon.
		findViewById(R.id.change_mode_ll).setOnClickListener(this::onChangeModeClick);
	}

	private void initVoiceView() {
		voiceIv = (ImageView) findViewById(R.id.voice_mode_iv);
		voiceTv = (TextView) findViewById(R.id.voice_mode_tv);
		updateVoiceView();

		findViewById(R.id.voice_mode_ll).setOnClickListener(this::onVoiceClick);
	}

	private void onChangeModeClick(View v) {
		if (isVideoMode) {
			StatisticsHelper.onEvent(getContext(), "EVENT_MINE_USING_CLICK_CHANGE_MODE", "video");
		} else {
			StatisticsHelper.onEvent(getContext(), "EVENT_MINE_USING_CLICK_CHANGE_MODE", "image");
		}

		// 播放模式：201 顺序，202 单曲循环，203 随机
		int mode = CurrentLiveWallpaperParamsData.getInstance().getMode();
		// Starts as the random mode so the default branch needs no assignment; any value other
		// than 201 or 203, including 202, moves to 203.
		int newMode = 203;
		String showToast;
		// Cycles 201 to 202, 202 to 203, 203 to 201; for example, a current mode of 203 sets 201
		// and shows the sequential-play toast, so the toast always names the new mode.
		switch (mode) {
		case 201:
			newMode = 202;
			showToast = "单曲循环";
			break;
		case 203:
			newMode = 201;
			showToast = "顺序播放";
			break;
		default:
			showToast = "随机播放";
			break;
		}

		// The icon is not changed here; it follows when the mode changed event reaches update.
		LiveWallpaperModule.changeMode(newMode);
		ToastUtils.showShort(showToast);
	}

	private void onVoiceClick(View v) {
		if (isVideoMode) { // 视频+音乐模式
			StatisticsHelper.onEvent(getContext(), "EVENT_MINE_USING_CLICK_CHANGE_VOICE");

			// Reads the stored sound flag and flips it, so each click toggles between the two
			// states.
			if (CurrentLiveWallpaperParamsData.getInstance().isHasVoice()) {
				// 改为静音模式
				LiveWallpaperModule.setVoiceSilence(getContext());
				ToastUtils.showShort("视频桌面声音已关闭");
			} else {
				// 改为音乐模式
				LiveWallpaperModule.setVoiceNormal(getContext());
				ToastUtils.showShort("视频桌面声音已打开");
			}
		} else { // 轮播时间
			StatisticsHelper.onEvent(getContext(), "EVENT_MINE_USING_CLICK_CHANGE_TIME");
			Activity activity = ActivityUtils.getActivityByContext(getContext());
			// When the plugin is enabled but cannot take the image play-mode message, an upgrade
			// prompt replaces the settings dialog; with the plugin disabled the dialog opens
			// directly.
			if(PluginHelper.isPluginEnable() && !PluginHelper.checkPluginHasImagePlayModeMessage()){
				new DDAlertDialog.Builder(activity)
						.setTitle("温馨提示")
						.setMessage("多多桌面小助手需要升级才可以设置呦")
						.setCancelable(true)
						.setCanceledOnTouchOutside(false)
						.setLeftButton("取消", new DDAlertDialog.OnClickListener() {
							@Override
							public void onClick(DDAlertDialog alertDialog) {
								alertDialog.dismiss();
							}
						})
						.setRightButtonTextColor(ContextCompat.getColor(getContext(), R.color.common_theme_color))
						.setRightButton("现在升级", new DDAlertDialog.OnClickListener() {
							@Override
							public void onClick(DDAlertDialog alertDialog) {
								alertDialog.dismiss();
								// Dismisses first, then starts installing the plugin bundled in
								// the app's assets.
								WPPluginInstall.getInstance().installFromAssets();
							}
						})
						.show();
			}else{
				new ImagePlayModeDialog.Builder(activity).show();
			}
		}
		
	}

	private void updateModeIcon() {
		if (modeIv == null) {
			return;
		}

		int mode = CurrentLiveWallpaperParamsData.getInstance().getMode();
		// Any mode other than 203 or 201 falls through to the loop icon, matching the click cycle,
		// which treats them the same way.
		if (mode == 203) {
			modeIv.setImageResource(R.drawable.wallpaperdd_icon_change_mode_random);
		} else if (mode == 201) {
			modeIv.setImageResource(R.drawable.wallpaperdd_icon_change_mode_order);
		} else { // 单曲循环
			modeIv.setImageResource(R.drawable.wallpaperdd_icon_change_mode_looper);
		}
	}

	private void updateVoiceView() {
		if (voiceTv == null || voiceIv == null) {
			return;
		}

		if (isVideoMode) {
			voiceTv.setText("背景音乐");
			if (CurrentLiveWallpaperParamsData.getInstance().isHasVoice()) {
				voiceIv.setImageResource(R.drawable.wallpaperdd_icon_voice_mode_open);
			} else {
				voiceIv.setImageResource(R.drawable.wallpaperdd_icon_voice_mode_close);
			}
		} else {
			// In image mode the label and icon are fixed, and no sound state is read.
			voiceTv.setText("轮播时间");
			voiceIv.setImageResource(R.drawable.wallpaperdd_icon_auto_change_time);
		}
	}

	public void initView(boolean isVideoMode) {
		// Must be set before the two init calls, because updateVoiceView reads it to choose the
		// label and icon.
		this.isVideoMode = isVideoMode;

		initChangeModeView();
		initVoiceView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Registration is tied to the window lifetime, so a detached view gets no callbacks and
		// holds no reference in EventManager after detach.
		EventManager.getInstance().registerEvent("event_autochangelivewallpaper_voice_changed", this);
		EventManager.getInstance().registerEvent("event_autochangelivewallpaper_mode_changed", this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		EventManager.getInstance().unregisterEvent("event_autochangelivewallpaper_voice_changed", this);
		EventManager.getInstance().unregisterEvent("event_autochangelivewallpaper_mode_changed", this);
	}

	@Override
	public void update(Observable obj, EventInfo arg) {
		// Each event redraws only its own button; other event names are ignored.
		if ("event_autochangelivewallpaper_voice_changed".equals(arg.getEventName())) {
			updateVoiceView();
		} else if ("event_autochangelivewallpaper_mode_changed".equals(arg.getEventName())) {
			updateModeIcon();
		}
	}
}
