/*
 * Lets the user switch the lock screen feature and its sound on or off, see whether a secure
 * keyguard is still set, and open pages for the lock permission fix, the keyguard and the white
 * list. Each switch uses the button's selected state as its on/off flag and stores it through
 * LockScreenParamsData. The keyguard label is set in initView and refreshed in onResume.
 */
package com.soldaren.wallpaper.video.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.soldaren.callshow.CallShowHelper;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.core.permissioncompat.lockscreen.PermissionSettingUtil;
import com.soldaren.lockscreen.LockScreenHelper;
import com.soldaren.lockscreen.LockScreenParamsData;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

public class LockScreenSettingActivity extends BaseActivity {
	private ImageButton openSwitch, voiceSwitch;
	private TextView keyguardText;

	/**
	 * tool_btn opens the lock permission fix page with a null argument; the other views route to
	 * the handlers below.
	 */
	private void setClickListeners() {
		findViewById(R.id.tool_btn).setOnClickListener(v -> PermissionCompat.getInstance().openLockPermissionFixPage(null));
		openSwitch.setOnClickListener(this::onOpenSwitchClick);
		voiceSwitch.setOnClickListener(this::onVoiceSwitchClick);
		findViewById(R.id.keyguard_ll).setOnClickListener(this::onKeyguardClick);
		findViewById(R.id.white_list_rl).setOnClickListener(this::onWhiteListClick);
	}

	/**
	 * The new value is the inverse of the current selection and is written both to the button and
	 * to LockScreenParamsData; only turning it on wakes the call-show service, and turning it off
	 * makes no service call.
	 */
	private void onOpenSwitchClick(View view) {
		boolean isSelected = !openSwitch.isSelected();
		openSwitch.setSelected(isSelected);
		LockScreenParamsData.getInstance().setEnable(isSelected);

		if (isSelected) {
			// 服务已停止时重新唤醒
			CallShowHelper.wakeServiceIfStopped(BaseApplication.getContext());
		}
	}

	private void onVoiceSwitchClick(View view) {
		boolean isSelected = !voiceSwitch.isSelected();
		voiceSwitch.setSelected(isSelected);
		LockScreenParamsData.getInstance().setHasVoice(isSelected);
	}

	private void onKeyguardClick(View view) {
		PermissionSettingUtil.manageLockPass(this);
	}

	private void onWhiteListClick(View view) {
		CommonUtils.startLockHelpPage(this);
	}

	private void initView() {
		DDTopBar ddTopBar = findViewById(R.id.top_bar);
		ddTopBar.setTitle("锁屏设置");
		ddTopBar.setLeftBackClickListener(this::onBackClick);

		openSwitch = findViewById(R.id.open_switch);
		openSwitch.setSelected(LockScreenParamsData.getInstance().isEnable());
		voiceSwitch = findViewById(R.id.voice_switch);
		voiceSwitch.setSelected(LockScreenParamsData.getInstance().isHasVoice());
		keyguardText = findViewById(R.id.keyguard_tv);
		updateKeyguardStatus();
	}

	private void onBackClick(View view) {
		finish();
	}

	/**
	 * A secure keyguard shows "未关闭" in dark text; without one, "已关闭" shows in the theme color. The
	 * null check covers a missing keyguard_tv view.
	 */
	private void updateKeyguardStatus() {
		if (keyguardText != null) {
			if (LockScreenHelper.isKeyguardSecure(this)) {
				keyguardText.setText("未关闭");
				keyguardText.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_text_black_2_color));
			} else {
				keyguardText.setText("已关闭");
				keyguardText.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color));
			}
		}
	}

	/**
	 * A plain launch with no extras; the page reads all of its state from LockScreenParamsData and
	 * LockScreenHelper.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, LockScreenSettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_lock_screen_setting);

		// initView must run first, because it assigns openSwitch and voiceSwitch, which
		// setClickListeners uses.
		initView();
		setClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every return to the page, so a change made on the keyguard page opened by
		// onKeyguardClick shows without restarting the activity.
		updateKeyguardStatus();
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}
}
