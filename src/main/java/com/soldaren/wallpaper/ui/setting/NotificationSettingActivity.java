/*
 * Lets a logged-in user turn two push-notification preferences on and off: interactive messages
 * and do-not-disturb. Each switch starts from the value stored in the data manager. A click sends
 * the opposite value to the server. Only when that call succeeds does the code store the new
 * value, log a statistics event and update the switch, so a failed call leaves the switch as it
 * was. Turning interactive messages off needs a confirmation dialog, and turning do-not-disturb on
 * first shows an explanation dialog unless its "不再提醒" box was ticked before.
 */
package com.soldaren.wallpaper.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.SimpleLoadingUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.push.PushHelper;

@StatisticsPage("通知设置页面")
public class NotificationSettingActivity extends BaseActivity {
	/**
	 * Mirrors the "不再提醒" check box in the do-not-disturb dialog and is read when that dialog is
	 * dismissed; nothing in this class sets it back to false after construction.
	 */
	private boolean noDisturbTipChecked;

	public NotificationSettingActivity() {
		noDisturbTipChecked = false;
	}

	//互动消息开关
	private ImageButton interactSwitch;
	//免打扰开关
	private ImageButton noDisturbSwitch;

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	/**
	 * Users who are not logged in are sent to the login screen instead of this page.
	 */
	public static void start(Activity activity) {
		if (WallpaperLoginUtils.getInstance().isLogin()) {
			activity.startActivity(new Intent(activity, NotificationSettingActivity.class));
		} else {
			UserLoginActivity.start(activity);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_notification_setting);

		initView();

		bindListeners();
	}

	private void bindListeners() {
		interactSwitch.setOnClickListener(v -> onInteractSwitchClick(v));
		noDisturbSwitch.setOnClickListener(v -> onNoDisturbSwitchClick(v));
	}

	private void onInteractSwitchClick(View v) {
		// Selected means the option is currently on: turning it on goes straight to the server,
		// and turning it off asks for confirmation first.
		if (!interactSwitch.isSelected()) {//开启
			toggleInteractSwitch();
		} else {//关闭
			new DDAlertDialog.Builder(mActivity)
					.setMessage("确认关闭互动消息吗？")
					.setCancelable(true)
					.setCanceledOnTouchOutside(false)
					.setLeftButton("取消", null)
					.setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
					.setRightButton("确认", dialog -> onInteractDisableConfirmed(dialog))
					.show();
		}
	}

	private void onNoDisturbSwitchClick(View v) {
		toggleNoDisturbSwitch();
	}

	private void onBackClick(View v) {
		finish();
	}

	private void initView() {
		DDTopBar topBar = findViewById(R.id.top_bar);
		topBar.setTitle("通知设置");
		topBar.setLeftBackClickListener(v -> onBackClick(v));

		interactSwitch = findViewById(R.id.interact_switch);
		// The stored values only seed the switches; after this they change only through a
		// successful server call.
		interactSwitch.setSelected(AppDepend.Ins.provideDataManager().getInteractMessageSwitch());

		noDisturbSwitch = findViewById(R.id.no_disturb_switch);
		noDisturbSwitch.setSelected(AppDepend.Ins.provideDataManager().getNoDisturbMessageSwitch());
	}


	private void onInteractDisableConfirmed(DDAlertDialog dialog) {
		dialog.dismiss();
		toggleInteractSwitch();
	}

	private void onNoDisturbTipCheckChanged(CompoundButton buttonView, boolean isChecked) {
		noDisturbTipChecked = isChecked;
	}

	/**
	 * Runs on every dismissal, whether by cancel, back or "立即开启", so ticking the box and then
	 * cancelling still stops the tip from showing again.
	 */
	private void onNoDisturbDialogDismissed(DDAlertDialog dialog) {
		if (noDisturbTipChecked) {
			AppDepend.Ins.provideDataManager().setNoDisturbMessageTipEnable(true);
		}
	}

	/**
	 * enabled is the target state; on success the local value, the switch and the "no_disturb"
	 * push tag are all brought into line with it.
	 */
	private void setNoDisturbEnabled(final boolean enabled) {
		SimpleLoadingUtils.show(this, "请稍等...");
		AppDepend.Ins.provideDataManager().setPushNoDisturbSwitch(enabled).enqueue(new HttpCallback<Void>() {
			@Override
			public void onSuccess(ApiResponse<Void> response) {
				// A callback that arrives after the activity is destroyed returns before
				// dismissing the loading indicator and before storing the value, so the stored
				// state stays as it was.
				if (ActivityUtils.isDestroy(NotificationSettingActivity.this)) {
					return;
				}

				SimpleLoadingUtils.dismiss();

				AppDepend.Ins.provideDataManager().setNoDisturbMessageSwitch(enabled);
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SYSTEM_MSG_NO_DISTURB_SWITCH", enabled ? "open" : "close");
				if (noDisturbSwitch != null) {
					noDisturbSwitch.setSelected(enabled);
				}

				if (enabled) {
					PushHelper.addTags("no_disturb");
				} else {
					PushHelper.deleteTags("no_disturb");
				}
			}

			@Override
			public void onFail(String msg, int errCode) {
				if (!ActivityUtils.isDestroy(NotificationSettingActivity.this)) {
					SimpleLoadingUtils.dismiss();

					// Falls back to a generic failure message when the server sends no text.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showShort(msg);
					} else {
						ToastUtils.showShort("操作失败");
					}
				}
			}
		});
	}

	/**
	 *  在互动消息开关被选中，即显示时，点击后就关闭了。
	 */
	private void toggleInteractSwitch() {
		// The target is the opposite of what the switch shows: a selected (on) switch sends false.
		final boolean enabled = !interactSwitch.isSelected();

		SimpleLoadingUtils.show(this, "请稍等...");
		AppDepend.Ins.provideDataManager().setPushInteractSwitch(enabled)
				.enqueue(new HttpCallback<Void>() {
					@Override
					public void onSuccess(ApiResponse<Void> response) {
						if (ActivityUtils.isDestroy(NotificationSettingActivity.this)) {
							return;
						}

						SimpleLoadingUtils.dismiss();

						AppDepend.Ins.provideDataManager().setInteractMessageSwitch(enabled);
						StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SYSTEM_INTERACT_MSG_SWITCH", enabled ? "open" : "close");
						if (interactSwitch != null) {
							interactSwitch.setSelected(enabled);
						}
					}

					@Override
					public void onFail(String msg, int errCode) {
						if (!ActivityUtils.isDestroy(NotificationSettingActivity.this)) {
							SimpleLoadingUtils.dismiss();

							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showShort(msg);
							} else {
								ToastUtils.showShort("操作失败");
							}
						}
					}
				});
	}

	/**
	 * 切换免打扰开关，开启且未关闭提示时先弹出说明对话框。
	 */
	private void toggleNoDisturbSwitch() {
		final boolean enable = !noDisturbSwitch.isSelected();

		// The tip dialog appears only when turning on while the tip is still enabled; turning off,
		// or turning on after the tip was disabled, goes directly to the request.
		if (enable && !AppDepend.Ins.provideDataManager().getNoDisturbMessageTipEnable()) {
			new DDAlertDialog.Builder(this)
					.setTitle("消息通知免打扰")
					.setMessage("开启后22:00-08:00期间不接收任何通知消息")
					.setCancelable(true)
					.setCanceledOnTouchOutside(false)
					.setCheckBox("不再提醒", false, (buttonView, isChecked) -> onNoDisturbTipCheckChanged(buttonView, isChecked))
					.setLeftButton("取消", null)
					.setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
					.setRightButton("立即开启", new DDAlertDialog.OnClickListener() {
						@Override
						public void onClick(DDAlertDialog dialog) {
							dialog.dismiss();
							// Reads the switch again at click time instead of using enable; while
							// the switch is still unselected, this requests true.
							setNoDisturbEnabled(!noDisturbSwitch.isSelected());
						}
					})
					.setOnDismissListener(dialog -> onNoDisturbDialogDismissed(dialog))
					.show();
		} else {
			setNoDisturbEnabled(enable);
		}
	}


}
