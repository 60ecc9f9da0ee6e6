/*
 * Shows a prompt that cannot be cancelled and is set up through a fluent Builder. The Builder
 * holds the activity, the starting state of the voice checkbox and three optional listeners, and
 * the constructor inflates the layout and wires them in. The set-up button passes the checkbox
 * state to its listener and leaves the dialog open. The close icon dismisses the dialog, and the
 * showing listener is called once through a post on the root view.
 */
package com.soldaren.wallpaper.video.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.soldaren.wallpaper.R;

/**
 * 激活插件 dialog
 */
public class ActivatePluginDialog extends Dialog {

	public interface OnShowingListener{
		void onShowing(ActivatePluginDialog dialog);
	}
	public interface OnSetUpClickListener{
		void onSetUpClick(ActivatePluginDialog dialog, boolean hasVoice);
	}

	public ActivatePluginDialog(Context context, Builder builder) {
		super(context, R.style.wallpaperdd_MelnoDexDialog);

		View root = View.inflate(builder.activity, R.layout.wallpaperdd_dialog_activate_plugin, null);
		AppCompatCheckBox hasVoiceCb = (AppCompatCheckBox) root.findViewById(R.id.has_voice_cb);
		hasVoiceCb.setChecked(builder.checked);
		root.findViewById(R.id.set_up_tv).setOnClickListener(view -> onSetUpClicked(builder, hasVoiceCb, view));
		root.findViewById(R.id.close_iv).setOnClickListener(view -> onCloseClicked(view));
		if(builder.dismissListener != null){
			setOnDismissListener(builder.dismissListener);
		}

		// Posting defers the showing callback until the main thread runs it after the constructor
		// has returned, so the listener gets a fully built dialog.
		root.post(() -> notifyShowing(builder));

		// With back and outside taps disabled, this code closes the dialog only through the close
		// icon or a listener that calls dismiss.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(root);
	}

	/**
	 * Reads the checkbox when the button is clicked, so a toggle made after opening is what the
	 * listener receives; the dialog stays open.
	 */
	private void onSetUpClicked(Builder builder, AppCompatCheckBox hasVoiceCb, View view) {
		if(builder.setUpClickListener != null ){
			builder.setUpClickListener.onSetUpClick(this, hasVoiceCb.isChecked());
		}
	}

	private void onCloseClicked(View view) {
		dismiss();
	}

	private void notifyShowing(Builder builder) {
		if(builder.showingListener != null){
			builder.showingListener.onShowing(this);
		}
	}

	public static class Builder{
		private Activity activity;
		private boolean checked;
		private OnSetUpClickListener setUpClickListener;
		private OnDismissListener dismissListener;
		private OnShowingListener showingListener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public ActivatePluginDialog create(){
			// Returns null when there is no activity or it is finishing, so a direct caller must
			// check the result before showing it.
			if (activity == null || activity.isFinishing()){
				return null;
			}
			return new ActivatePluginDialog(activity, this);
		}

		public Builder setHasVoice(boolean checked) {
			this.checked = checked;
			return this;
		}

		public Builder setOnDismissListener(OnDismissListener listener) {
			this.dismissListener = listener;
			return this;
		}

		public Builder setOnSetUpClickListener(OnSetUpClickListener listener) {
			this.setUpClickListener = listener;
			return this;
		}

		public Builder setOnShowingListener(OnShowingListener listener) {
			this.showingListener = listener;
			return this;
		}

		public void show() {
			// When create returns null, calling show on it throws and the catch absorbs the
			// exception, so nothing appears; any other exception from showing is also swallowed.
			try {
				ActivatePluginDialog dialog = create();
				dialog.show();
			}catch (Exception ignore){

			}
		}
	}
}
