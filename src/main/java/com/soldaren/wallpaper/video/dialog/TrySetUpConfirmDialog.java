/*
 * Non-cancelable confirmation dialog with install, try-set-up and close buttons, each forwarding
 * to an optional listener on the Builder. The Builder's create() refuses a missing or finishing
 * activity and passes itself to the constructor. The constructor inflates the layout with the
 * Builder's activity, and each click reads its listener at that moment. Only the close button
 * dismisses; the other two leave closing to their listeners.
 */
package com.soldaren.wallpaper.video.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;

public class TrySetUpConfirmDialog extends Dialog {
	private Builder builder;

	public interface OnInstallListener {
		void onInstall(TrySetUpConfirmDialog dialog);
	}

	public interface OnTrySetUpListener {
		void onTrySetUp(TrySetUpConfirmDialog dialog);
	}

	public interface OnCloseListener {
		void onClose(TrySetUpConfirmDialog dialog);
	}

	private void onInstallClick(View v) {
		if (builder != null && builder.installListener != null) {
			builder.installListener.onInstall(this);
		}
	}

	private void onTrySetUpClick(View v) {
		if (builder != null && builder.trySetUpListener != null) {
			builder.trySetUpListener.onTrySetUp(this);
		}
	}

	/**
	 * The listener runs before dismiss, while the dialog is still showing.
	 */
	private void onCloseClick(View v) {
		if (builder != null && builder.closeListener != null) {
			builder.closeListener.onClose(this);
		}
		dismiss();
	}

	/**
	 * The constructor is public, so it can be called without the Builder's activity check. The
	 * builder must be non-null, because inflation uses its activity instead of the context
	 * argument.
	 */
	public TrySetUpConfirmDialog(@NonNull Context context, Builder builder) {
		super(context, R.style.wallpaperdd_MelnoDexDialog);
		this.builder = builder;

		View contentView = View.inflate(builder.activity, R.layout.wallpaperdd_dialog_try_set_up_confirm, null);
		// Unlike InstallWPPluginDialog, all three buttons are wired whichever listeners were set.
		// A click with no listener does nothing, except that close still dismisses.
		contentView.findViewById(R.id.install_tv).setOnClickListener(this::onInstallClick);
		contentView.findViewById(R.id.try_set_up_tv).setOnClickListener(this::onTrySetUpClick);
		contentView.findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);

		int dialogWidth = ScreenUtils.getScreenWidth() / 6 * 5;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		// Back press and outside touches are ignored, so the close button is the dialog's own
		// exit.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(contentView, params);
	}

	public static class Builder {
		Activity activity;
		OnInstallListener installListener;
		OnTrySetUpListener trySetUpListener;
		OnCloseListener closeListener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setOnInstallListener(OnInstallListener listener) {
			installListener = listener;
			return this;
		}

		public Builder setOnTrySetUpListener(OnTrySetUpListener listener) {
			trySetUpListener = listener;
			return this;
		}

		public Builder setOnCloseListener(OnCloseListener listener) {
			closeListener = listener;
			return this;
		}

		/**
		 * Returns null for a missing or finishing activity; callers of create must check the
		 * result.
		 */
		public TrySetUpConfirmDialog create() {
			if (activity == null || activity.isFinishing()) {
				return null;
			}
			return new TrySetUpConfirmDialog(activity, this);
		}

		/**
		 * If create returns null, the show call throws. The empty catch swallows that and any
		 * other exception, so nothing is shown or reported.
		 */
		public void show() {
			try {
				TrySetUpConfirmDialog dialog = create();
				dialog.show();
			} catch (Exception e) {

			}
		}
	}
}
