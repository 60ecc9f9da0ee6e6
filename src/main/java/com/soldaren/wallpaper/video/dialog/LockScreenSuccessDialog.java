/*
 * Bottom popup confirming that a lock screen was set, with fixed texts. show() inflates the
 * layout, wires two buttons, stores the view and height on the inherited builder, and then shows.
 * The negative button opens the lock screen activity and dismisses the popup. The positive button
 * opens a help page and leaves the popup open.
 */
package com.soldaren.wallpaper.video.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.lockscreen.LockScreenHelper;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

public class LockScreenSuccessDialog extends BottomPopupWindow {

	public static final class Builder extends BottomPopupWindow.Builder {

		public Builder(@NonNull Activity activity) {
			super(activity);
			setFloating(false);
		}

		@Override
		public LockScreenSuccessDialog build() {
			return new LockScreenSuccessDialog(this);
		}
	}

	private LockScreenSuccessDialog(Builder builder) {
		super(builder);
	}

	@Override
	public void show() {
		// Nothing is shown without a builder, or when ActivityUtils reports the builder's activity
		// as destroyed.
		if (builder == null) {
			return;
		}
		if (ActivityUtils.isDestroy(builder.activity)) {
			return;
		}
		View contentView = View.inflate(builder.activity, R.layout.wallpaperdd_dialog_lockscreen_success, null);

		TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
		ImageView assistantIv = (ImageView) contentView.findViewById(R.id.assistant_iv);
		TextView messageTv = (TextView) contentView.findViewById(R.id.message_tv);
		TextView negativeButtonTv = (TextView) contentView.findViewById(R.id.negative_button_tv);
		TextView positiveButtonTv = (TextView) contentView.findViewById(R.id.positive_button_tv);

		titleTv.setText("锁屏设置成功！");
		assistantIv.setVisibility(View.VISIBLE);
		messageTv.setText("为避免锁屏失效，请锁定壁纸多多~~");
		negativeButtonTv.setText("查看锁屏");
		positiveButtonTv.setText("观看教程");
		negativeButtonTv.setOnClickListener(this::onBackgroundClick);
		positiveButtonTv.setOnClickListener(this::onLockHelpClick);

		// The content is rebuilt on every show call. The height uses the same dimension as the
		// live wallpaper success popup, truncated to whole pixels.
		builder.contentView = contentView;
		builder.height = (int) CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_setting_success_dialog_height);
		super.show();
	}

	/**
	 * Starts the lock screen activity before dismissing; both steps use the builder's activity.
	 */
	private void onBackgroundClick(View v) {
		LockScreenHelper.startLockScreenActivity(builder.activity, true);
		dismiss();
	}

	/**
	 * Opens the help page without dismissing, so the popup stays when the user comes back.
	 */
	private void onLockHelpClick(View v) {
		CommonUtils.startLockHelpPage(builder.activity);
	}
}
