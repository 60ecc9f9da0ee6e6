/*
 * Offers two choices, go home or pick local media, and reports the choice through an
 * OnSelectListener. A Builder collects the activity, whether the list shows videos and the
 * listener, then creates the dialog. The video flag only changes the local option's label.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;

public class SelectCurrentUseDialog extends BaseDialog {
	private Builder builder = null;

	public static class Builder {
		boolean isVideoList;
		Activity activity;
		OnSelectListener listener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Returns null when the activity is already destroyed, so callers of create must handle
		 * null.
		 */
		public SelectCurrentUseDialog create() {
			if (ActivityUtils.isDestroy(activity)) {
				return null;
			}

			return new SelectCurrentUseDialog(activity, this);
		}

		public Builder setIsVideoList(boolean isVideoList) {
			this.isVideoList = isVideoList;
			return this;
		}

		public Builder setOnInstallListener(OnSelectListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Any exception, including calling show on the null from create, is swallowed, so nothing
		 * appears in that case.
		 */
		public void show() {
			try {
				create().show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Without a listener the tap does nothing and the dialog stays open; with one, the listener
	 * runs before dismissal.
	 */
	private void onHomeClick(View v) {
		if (builder != null) {
			if (builder.listener != null) {
				builder.listener.onGoHome(SelectCurrentUseDialog.this);
				dismiss();
			}
		}
	}

	private void onLocalClick(View v) {
		if (builder != null) {
			if (builder.listener != null) {
				builder.listener.onGoLocal(SelectCurrentUseDialog.this);
				dismiss();
			}
		}
	}

	public SelectCurrentUseDialog(@NonNull Context context, Builder builder) {
		super(context);
		this.builder = builder;
	}

	@Override
	protected void initWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) DensityUtils.dp2px(270);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void initView() {
		TextView localTv = findViewById(R.id.go_local_tv);

		// The local option gets its label and click handler only when a builder is present; the
		// home option is wired in initListener regardless.
		if (builder != null) {
			localTv.setText(builder.isVideoList ? "选择本地视频" : "选择本地图片");
			localTv.setOnClickListener((v -> onLocalClick(v)));
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.go_home_tv).setOnClickListener((v -> onHomeClick(v)));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_popup_select_current_use;
	}

	public interface OnSelectListener {
		void onGoHome(SelectCurrentUseDialog dialog);

		void onGoLocal(SelectCurrentUseDialog dialog);
	}
}
