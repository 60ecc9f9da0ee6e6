/*
 * Shows a fixed-width, non-cancelable dialog that offers to install a wallpaper plugin, with an
 * optional try-set-up action and an optional checkbox. Callers set listeners on the nested
 * Builder, and its create() passes that Builder to the private constructor. The dialog keeps the
 * Builder and reads its listeners on every click. The constructor decides visibility once, so the
 * optional views appear only if their listener was set before creation. Only the close button
 * dismisses the dialog itself; install and try-set-up leave dismissal to their listeners.
 */
package com.soldaren.wallpaper.video.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;

public class InstallWPPluginDialog extends Dialog {
	/**
	 * All listeners come from this Builder and are read at click time, so later changes to its
	 * listener fields reach any view that was wired.
	 */
	private Builder builder;

	public interface OnInstallListener {
		void onInstall(InstallWPPluginDialog dialog);
	}

	public interface OnTrySetUpListener {
		void onTrySetUp(InstallWPPluginDialog dialog);
	}

	public interface OnCloseListener {
		void onClose(InstallWPPluginDialog dialog);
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
	 * The close listener runs before dismiss, so it still sees the dialog showing.
	 */
	private void onCloseClick(View v) {
		if (builder != null && builder.closeListener != null) {
			builder.closeListener.onClose(this);
		}
		dismiss();
	}

	private InstallWPPluginDialog(@NonNull Context context, Builder builder) {
		super(context, R.style.wallpaperdd_MelnoDexDialog);
		this.builder = builder;

		View contentView = View.inflate(context, R.layout.wallpaperdd_dialog_install_wpplugin, null);
		View installView = contentView.findViewById(R.id.install_tv);
		installView.setOnClickListener(this::onInstallClick);

		TextView trySetUpView = (TextView) contentView.findViewById(R.id.try_set_up_tv);
		// Without a try-set-up listener the view is set to GONE, which removes it from the layout
		// rather than only hiding it.
		if (builder != null && builder.trySetUpListener != null) {
			trySetUpView.setVisibility(View.VISIBLE);
			trySetUpView.setOnClickListener(this::onTrySetUpClick);
		} else {
			trySetUpView.setVisibility(View.GONE);
		}

		View closeView = contentView.findViewById(R.id.close_iv);
		closeView.setOnClickListener(this::onCloseClick);

		CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.check_cb);
		if (builder != null && builder.checkBoxListener != null) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The listener is checked again on each change, even though the enclosing
					// branch already checked it.
					if (builder != null && builder.checkBoxListener != null) {
						builder.checkBoxListener.onCheckedChanged(buttonView, isChecked);
					}
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// The integer division happens first: a 1080-pixel screen gives 1080/6*5 = 900, and a
		// 1000-pixel screen gives 166*5 = 830.
		int dialogWidth = ScreenUtils.getScreenWidth() / 6 * 5;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		// With both flags off, back press and outside touches do nothing, so the close button is
		// the dialog's own exit.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(contentView, params);
	}

	public static class Builder {
		Activity activity;
		OnInstallListener installListener;
		OnTrySetUpListener trySetUpListener;
		OnCloseListener closeListener;
		CompoundButton.OnCheckedChangeListener checkBoxListener;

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

		public Builder setCheckBox(CompoundButton.OnCheckedChangeListener listener) {
			checkBoxListener = listener;
			return this;
		}

		/**
		 * Returns null when the activity is missing or finishing, so direct callers of create must
		 * check the result.
		 */
		public InstallWPPluginDialog create() {
			if (activity == null || activity.isFinishing()) {
				return null;
			}
			return new InstallWPPluginDialog(activity, this);
		}

		/**
		 * If create returns null, the show call throws. The empty catch swallows that and any
		 * other exception, so nothing shows and nothing is reported.
		 */
		public void show() {
			try {
				InstallWPPluginDialog dialog = create();
				dialog.show();
			} catch (Exception e) {

			}
		}
	}
}
