/*
 * Starts a GIF animation only while the view is attached and visible, and stops it otherwise.
 * Attach, detach and visibility callbacks all funnel into updateGifPlayback, which acts only on a
 * GifDrawable.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;

import pl.droidsonroids.gif.GifDrawable;

public class GifImageView extends pl.droidsonroids.gif.GifImageView {
	private static final String TAG = GifImageView.class.getSimpleName();

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void updateGifPlayback(boolean shouldPlay) {
		Drawable drawable = getDrawable();
		// Non-GIF drawables and a null drawable are left alone.
		if (!(drawable instanceof GifDrawable)) {
			return;
		}

		if (shouldPlay) {
			// The isRunning checks skip redundant start or stop calls and their log lines.
			if (!((GifDrawable) drawable).isRunning()) {
				DDLog.d(TAG, "GifDrawable start()");
				((GifDrawable) drawable).start();
			}
		} else {
			if (((GifDrawable) drawable).isRunning()) {
				DDLog.d(TAG, "GifDrawable stop()");
				((GifDrawable) drawable).stop();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		DDLog.d(TAG, "onVisibilityChanged visibility: " + getVisibility());
		updateGifPlayback(getVisibility() == VISIBLE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DDLog.d(TAG, "onDetachedFromWindow");
		// A detached view is off-screen, so playback always stops here.
		updateGifPlayback(false);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		DDLog.d(TAG, "onVisibilityChanged visibility: " + visibility);
		// changedView may be this view or an ancestor; playback needs both that view and this one
		// to be VISIBLE. Example: a parent turning GONE stops the GIF, and a visible parent with
		// this view INVISIBLE keeps it stopped.
		updateGifPlayback(visibility == VISIBLE && getVisibility() == VISIBLE);
	}
}
