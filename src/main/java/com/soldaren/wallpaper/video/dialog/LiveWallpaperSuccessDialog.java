/*
 * Bottom popup shown after a wallpaper is set. Its texts and buttons depend on the type chosen on
 * the Builder: a tips message (COURSE), a plugin upgrade prompt (UPGRADE) or a plugin install
 * prompt (INSTALL). show() builds the content view and stores it, with a height, in the inherited
 * builder fields before calling super.show(). Listeners live on the Builder, and the setters on
 * the dialog write into that same Builder. The click lambdas read those fields at click time, so
 * listeners set after show still take effect. None of the click handlers dismiss the popup.
 */
package com.soldaren.wallpaper.video.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.DeviceUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

public class LiveWallpaperSuccessDialog extends BottomPopupWindow {

	/**
	 * The type selects the texts and the click routing in show(); COURSE is the Builder default.
	 */
	public enum EType {
		COURSE,
		UPGRADE,
		INSTALL
	}

	/**
	 * 进入教程页面的监听器
	 */
	public interface OnIntoCourseListener {
		void onIntoCourse(LiveWallpaperSuccessDialog dialog);
	}

	/**
	 * 返回桌面的监听器
	 */
	public interface OnBackHomeClickListener {
		void onBackHome(LiveWallpaperSuccessDialog dialog);
	}

	/**
	 * 安装小助手监听器
	 */
	public interface OnInstallPluginListener {
		void onInstallPlugin(LiveWallpaperSuccessDialog dialog);
	}

	public static final class Builder extends BottomPopupWindow.Builder {

		private OnBackHomeClickListener backHomeListener;
		private OnInstallPluginListener installPluginListener;
		private OnIntoCourseListener intoCourseListener;

		private EType type = EType.COURSE;

		public Builder(@NonNull Activity activity) {
			super(activity);
			setFloating(false);
		}

		public Builder setOnBackHomeClickListener(OnBackHomeClickListener listener) {
			backHomeListener = listener;
			return this;
		}

		public Builder setOnInstallPluginListener(OnInstallPluginListener listener) {
			installPluginListener = listener;
			return this;
		}

		public Builder setOnIntoCourseListener(OnIntoCourseListener listener) {
			intoCourseListener = listener;
			return this;
		}

		public Builder setType(EType type) {
			this.type = type;
			return this;
		}

		@Override
		public LiveWallpaperSuccessDialog build() {
			return new LiveWallpaperSuccessDialog(this);
		}

		/**
		 * Ignores the passed view and returns the Builder unchanged, because show() always builds
		 * and assigns its own content view.
		 */
		@Override
		@Deprecated
		public Builder setContentView(View contentView) {
			return this;
		}
	}

	private LiveWallpaperSuccessDialog(Builder builder) {
		super(builder);
	}

	/**
	 * Applies only when the inherited builder is this class's Builder; for any other builder the
	 * call is silently ignored.
	 */
	public void setOnBackHomeClickListener(OnBackHomeClickListener listener) {
		if (builder instanceof Builder) {
			((Builder) builder).backHomeListener = listener;
		}
	}

	public void setOnInstallPluginListener(OnInstallPluginListener listener) {
		if (builder instanceof Builder) {
			((Builder) builder).installPluginListener = listener;
		}
	}

	public void setOnIntoCourseListener(OnIntoCourseListener listener) {
		if (builder instanceof Builder) {
			((Builder) builder).intoCourseListener = listener;
		}
	}

	@Override
	public void show() {
		// The type and listeners exist only on this Builder, so with any other builder type
		// nothing is shown.
		if (!(builder instanceof Builder)) {
			return;
		}
		if (builder.activity == null || builder.activity.isFinishing()) {
			return;
		}
		// Captured once so the click lambdas can read the listeners without casting again.
		Builder thisBuilder = (Builder) this.builder;
		View contentView = View.inflate(builder.activity, R.layout.wallpaperdd_dialog_livewallpapersuccess, null);

		TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
		ImageView assistantIv = (ImageView) contentView.findViewById(R.id.assistant_iv);
		TextView messageTv = (TextView) contentView.findViewById(R.id.message_tv);
		TextView negativeButtonTv = (TextView) contentView.findViewById(R.id.negative_button_tv);
		TextView positiveButtonTv = (TextView) contentView.findViewById(R.id.positive_button_tv);

		switch (((Builder) builder).type) {
			case COURSE: {
				titleTv.setText("壁纸设置成功！");
				assistantIv.setVisibility(View.VISIBLE);
				// The plugin version code picks the message set: 100 or above gives the gesture
				// tips, and below 100 gives a single install suggestion.
				int vc = PluginHelper.getPluginVersionCode();
				if (vc >= 100) {
					String[] contentArray;
					// At 2040 or above on vivo devices, the tips describe a two-finger tap instead
					// of a double tap.
					if (vc >= 2040 && DeviceUtils.isVivo()) {
						contentArray = new String[] {
								"想更炫一点吗？双指点击桌面空白处，可以自定义视频列表哦~",
								"双指点击桌面空白处可以随时召唤桌面小助手哦",
								"关闭/打开视频声音也可以在双指点击桌面来搞定哦",
								"想要在桌面随机切换桌面？双指点击桌面召唤小助手"
						};
					} else {
						contentArray = new String[] {
								"想更炫一点吗？双击桌面空白处，可以自定义视频列表哦~",
								"双击桌面空白处可以随时召唤桌面小助手哦",
								"关闭/打开视频声音也可以在双击桌面来搞定哦",
								"想要在桌面随机切换桌面？双击桌面召唤小助手"
						};
					}
					// Math.random() lies in [0, 1), so with four entries the index is 0 to 3; for
					// example, 0.8 * 4 = 3.2 truncates to 3.
					messageTv.setText(contentArray[(int) (Math.random() * contentArray.length)]);
				} else {
					String[] contentArray = new String[] {
							"应用市场下载桌面小助手，桌面不再消失，还可以自动更换哦~~"
					};
					// With a single entry the index is always 0.
					messageTv.setText(contentArray[(int) (Math.random() * contentArray.length)]);
				}
				negativeButtonTv.setText("查看桌面");
				positiveButtonTv.setText("更多玩法");
				positiveButtonTv.setOnClickListener((v) -> {
					onIntoCourseClick(thisBuilder, v);
				});
				negativeButtonTv.setOnClickListener((v) -> {
					onCourseBackHomeClick(thisBuilder, v);
				});
				break;
			}
			case UPGRADE: {
				titleTv.setText("桌面小助手有新版本啦！");
				assistantIv.setVisibility(View.VISIBLE);
				messageTv.setText("视频桌面玩法升级，还可以自动更换哦！");
				negativeButtonTv.setText("查看桌面");
				positiveButtonTv.setText("立即升级");
				// UPGRADE and INSTALL both send the positive button to the install-plugin
				// listener; only their texts differ.
				positiveButtonTv.setOnClickListener((v) -> {
					onUpgradeInstallClick(thisBuilder, v);
				});
				negativeButtonTv.setOnClickListener((v) -> {
					onUpgradeBackHomeClick(thisBuilder, v);
				});
				break;
			}
			case INSTALL: {
				titleTv.setText("壁纸设置成功！");
				assistantIv.setVisibility(View.VISIBLE);
				messageTv.setText("使用桌面小助手，桌面不再消失，还可以自动更换哦~~");
				negativeButtonTv.setText("查看桌面");
				// Only INSTALL changes the negative button's background.
				negativeButtonTv.setBackgroundResource(R.drawable.wallpaperdd_setting_success_plugin_dialog_bg_selector);
				positiveButtonTv.setText("开启小助手");
				positiveButtonTv.setOnClickListener((v) -> {
					onInstallPluginClick(thisBuilder, v);
				});
				negativeButtonTv.setOnClickListener((v) -> {
					onInstallBackHomeClick(thisBuilder, v);
				});
				break;
			}
			default:
				return;
		}
		// Runs on every show() call, so each show inflates a fresh view. The height comes from a
		// dimension resource in pixels and is truncated by the int cast.
		builder.contentView = contentView;
		builder.height = (int) CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_setting_success_dialog_height);
		super.show();
	}


	/**
	 * Every handler only forwards to its listener if one is set. The three back-home handlers
	 * share a single listener.
	 */
	private void onIntoCourseClick(Builder thisBuilder, View v) {
		if (thisBuilder.intoCourseListener != null) {
			thisBuilder.intoCourseListener.onIntoCourse(this);
		}
	}

	private void onCourseBackHomeClick(Builder thisBuilder, View v) {
		if (thisBuilder.backHomeListener != null) {
			thisBuilder.backHomeListener.onBackHome(this);
		}
	}

	private void onUpgradeInstallClick(Builder thisBuilder, View v) {
		if (thisBuilder.installPluginListener != null) {
			thisBuilder.installPluginListener.onInstallPlugin(this);
		}
	}

	private void onUpgradeBackHomeClick(Builder thisBuilder, View v) {
		if (thisBuilder.backHomeListener != null) {
			thisBuilder.backHomeListener.onBackHome(this);
		}
	}

	private void onInstallPluginClick(Builder thisBuilder, View v) {
		if (thisBuilder.installPluginListener != null) {
			thisBuilder.installPluginListener.onInstallPlugin(this);
		}
	}

	private void onInstallBackHomeClick(Builder thisBuilder, View v) {
		if (thisBuilder.backHomeListener != null) {
			thisBuilder.backHomeListener.onBackHome(this);
		}
	}
}
