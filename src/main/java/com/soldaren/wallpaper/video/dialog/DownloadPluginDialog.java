/*
 * Shows a prompt to install a plugin. Its texts, icon, buttons, checkbox and cancel flags all come
 * from a Builder that starts out filled with default texts. build only stores the Builder, and the
 * views are inflated and filled inside show. As a result, Builder changes made after build but
 * before show still take effect, and each call to show inflates a new layout. The buttons and
 * checkbox only forward events to optional listeners and none of them dismisses the dialog, so a
 * listener has to close it. The window width is set just before the base show runs.
 */
package com.soldaren.wallpaper.video.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;

public class DownloadPluginDialog extends Dialog {

//--------------------------构造/辅助方法------------------------------------

	private Builder builder;

	@Override
	public void show() {
		// Inflation and binding happen here rather than in the constructor, so they are repeated
		// every time show is called.
		View root = View.inflate(builder.activity, R.layout.wallpaperdd_download_plugin_dialog, null);
		ImageView iconIv = (ImageView) root.findViewById(R.id.title_icon_iv);
		TextView titleTv = (TextView) root.findViewById(R.id.title_tv);
		TextView subtitleTv = (TextView) root.findViewById(R.id.subtitle_tv);

		TextView messageTv = (TextView) root.findViewById(R.id.message_tv);
		TextView hintTv = (TextView) root.findViewById(R.id.hint_tv);

		Button positiveBtn = (Button) root.findViewById(R.id.positive_button_btn);
		Button negativeBtn = (Button) root.findViewById(R.id.negative_button_btn);
		CheckBox checkBox = (CheckBox) root.findViewById(R.id.check_cb);

		iconIv.setImageResource(builder.iconRes);
		titleTv.setText(builder.title);
		subtitleTv.setText(builder.subTitle);
		messageTv.setText(builder.message);
		hintTv.setText(builder.hint);
		positiveBtn.setText(builder.positiveText);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder.positiveListener != null) {
					// The positive button passes 0 and the negative button passes 1, so one
					// listener shared by both buttons can tell which was pressed.
					builder.positiveListener.onClick(DownloadPluginDialog.this, 0);
				}
			}
		});
		negativeBtn.setText(builder.negativeText);
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder.negativeListener != null) {
					builder.negativeListener.onClick(DownloadPluginDialog.this, 1);
				}
			}
		});
		checkBox.setText(builder.checkBoxText);
		checkBox.setChecked(builder.checkBoxChecked);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (builder.checkedChangeListener != null) {
					// The listener is attached after setChecked, so the starting state set from
					// the Builder does not trigger it; only later toggles are reported.
					builder.checkedChangeListener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});

		// Content and cancel flags are applied before super.show so the window opens already
		// configured.
		setContentView(root);
		setCancelable(builder.cancelable);
		setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			if (params != null) {
				// Multiplication comes before division, so a 1080-pixel screen gives 1080*5=5400,
				// and 5400/6=900 pixels.
				params.width = ScreenUtils.getScreenWidth() * 5 / 6;
			}
		}
		super.show();
	}

	/**
	 * Private, so instances are made only through Builder.build and always have a non-null builder
	 * for show to read.
	 */
	private DownloadPluginDialog(@NonNull Builder builder) {
		super(builder.activity, R.style.Common_Dialog);
		this.builder = builder;
	}

	public static class Builder {

		private Activity activity;

		private int iconRes;

		private String title;
		private String subTitle;
		private String message;
		private String hint;

		/**
		 * Both flags default to true, which lets back and outside taps cancel unless a setter
		 * turns them off.
		 */
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;

		private String positiveText;
		private OnClickListener positiveListener;
		private String negativeText;
		private OnClickListener negativeListener;

		private String checkBoxText;
		private boolean checkBoxChecked;
		private CompoundButton.OnCheckedChangeListener checkedChangeListener;

//--------------------------构造方法------------------------------------

		public Builder(@NonNull Activity activity) {
			this.activity = activity;
			// These defaults mean a Builder with no setters called still produces a dialog with
			// every text filled in.
			iconRes = R.drawable.wallpaperdd_dialog_title_icon;
			title = "桌面小助手";
			subTitle = "视频桌面运行必备";
			message = "解决视频桌面意外消失\n解决重启手机后视频桌面消失\n动态桌面更流畅，更省电";
			hint = "安装包大小约400kb";
			cancelable = true;
			canceledOnTouchOutside = true;
			positiveText = "立即安装";
			negativeText = "设为桌面看看";
			checkBoxText = "不再提示";
			checkBoxChecked = false;
		}
//--------------------------外部接口------------------------------------

		public DownloadPluginDialog build() {
			return new DownloadPluginDialog(this);
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		/**
		 * Sets text, state and listener together; passing a null listener means checkbox changes
		 * are not reported.
		 */
		public Builder setCheckBox(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
			this.checkBoxText = text;
			this.checkBoxChecked = checked;
			this.checkedChangeListener = listener;
			return this;
		}

		public Builder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		public Builder setIconRes(int iconRes) {
			this.iconRes = iconRes;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(int textRes, OnClickListener listener) {
			// The resource is resolved right away through the activity, so the activity must be
			// valid when this is called.
			this.negativeText = activity.getString(textRes);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textRes, OnClickListener listener) {
			// Like the negative variant, this looks up the string immediately rather than at show
			// time.
			this.positiveText = activity.getString(textRes);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setSubTitle(String subTitle) {
			this.subTitle = subTitle;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public void show() {
			// Builds a new dialog on every call, so each call shows a separate window.
			DownloadPluginDialog dialog = build();
			dialog.show();
		}
	}
}
