/*
 * Dialog that lets the user choose whether a live wallpaper plays the video's original sound or is
 * muted. Both options report through one listener, passing true for sound and false for silence.
 * Neither click dismisses, so the listener has to close the dialog. The Builder holds the activity
 * and the listener and passes itself to the constructor.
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

public class LiveWallpaperOptionDialog extends Dialog {
	private Builder builder;

	public interface OnSelectSoundModeListener {
		/**
		 *
		 * @param isWithSound true, 视频原声; false 视频静音
		 */
		void onSelectSoundMode(LiveWallpaperOptionDialog dialog, boolean isWithSound);
	}

	/**
	 * Unlike the install dialogs, cancelable is left at the Dialog default, so back press can
	 * close this dialog without the listener being called.
	 */
	public LiveWallpaperOptionDialog(@NonNull Context context, Builder builder) {
		super(context, R.style.wallpaperdd_MelnoDexDialog);
		this.builder = builder;

		View contentView = View.inflate(context, R.layout.wallpaperdd_dialog_livewallpaper_option, null);
		View normalView = contentView.findViewById(R.id.sound_mode_normal_tv);
		normalView.setOnClickListener(this::onNormalSoundModeClick);

		View silenceView = contentView.findViewById(R.id.sound_mode_silence_tv);
		silenceView.setOnClickListener(this::onSilenceSoundModeClick);

		// Width is 5/6 of the screen with the integer division done first, for example 1000/6*5 =
		// 830.
		int dialogWidth = ScreenUtils.getScreenWidth() / 6 * 5;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		setContentView(contentView, params);
	}

	private void onNormalSoundModeClick(View v) {
		if (builder != null && builder.soundModeListener != null) {
			builder.soundModeListener.onSelectSoundMode(this, true);
		}
	}

	private void onSilenceSoundModeClick(View v) {
		if (builder != null && builder.soundModeListener != null) {
			builder.soundModeListener.onSelectSoundMode(this, false);
		}
	}

	public static class Builder {
		Activity activity;
		OnSelectSoundModeListener soundModeListener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setOnSelectSoundModeListener(OnSelectSoundModeListener listener) {
			soundModeListener = listener;
			return this;
		}

		/**
		 * There is no activity check here: a null or finishing activity goes straight to the
		 * constructor.
		 */
		public LiveWallpaperOptionDialog create() {
			return new LiveWallpaperOptionDialog(activity, this);
		}

		public void show() {
			LiveWallpaperOptionDialog dialog = create();
			dialog.show();
		}
	}
}
