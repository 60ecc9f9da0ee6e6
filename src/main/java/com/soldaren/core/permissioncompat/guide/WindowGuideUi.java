/*
 * Shows a full-screen floating window holding a guide view over a translucent backdrop. The guide
 * slides and fades in, then starts its repeating guide animation after a delay. init must run
 * before show: it builds the window, the view tree and the entrance animators, and show returns
 * early while the window or root view is null. The close callback and a touch on the backdrop both
 * go through dismiss. dismiss sets the shared dismissed flag so a pending delayed start is
 * skipped, and release drops every reference so init must run again.
 */
package com.soldaren.core.permissioncompat.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.core.permissioncompat.R;
import com.soldaren.core.permissioncompat.utils.CommonUtil;

/**
 * 悬浮窗权限引导UI
 *
 */

class WindowGuideUi implements GuideStrategy, View.OnTouchListener {
	private static final String TAG = "WindowGuideUi";
	private FloatingWindow guideWindow;
	private GuideView guideView;
	private AnimatorSet animatorSet;
	private boolean dismissed;
	private View rootView;

	@Override
	public void init(Context context) {
		// A null context leaves every field unset, so a later show returns without drawing
		// anything.
		if (context == null) {
			return;
		}
		// This is reset so that a guide shown again after an earlier dismiss can still start its
		// delayed animation.
		dismissed = false;
		int width = CommonUtil.getScreenWidth(context);
		int height = CommonUtil.getScreenHeight(context);
		// Sizing the window to the whole screen lets the backdrop cover everything and receive
		// touches anywhere.
		guideWindow = new FloatingWindow(context)
			.setSize(width, height);
		rootView = LayoutInflater.from(context)
			.inflate(R.layout.permissioncompat_activity_permission_guide, null);
		rootView.setBackgroundColor(ContextCompat.getColor(context,
			R.color.permissioncompat_window_translucent_bg));
		rootView.setOnTouchListener(this);
		guideView = rootView.findViewById(R.id.permission_guide_view);
		guideView.setListener(new GuideView.GuideListener() {

			@Override
			public void onProgressChange(float progress) {

			}

			@Override
			public void onCloseClick() {
				dismiss();
			}
		});
		guideView.setRepeating(true);
		// This must come after guideView and rootView are assigned, because the animators are
		// built on those objects.
		prepareAnimations(context);
	}

	@Override
	public void show(GuideUiConfig uiConfig) {
		if (guideWindow == null || rootView == null) {
			return;
		}
		guideWindow.show(rootView);
		guideView.applyConfig(uiConfig);
		animatorSet.start();
		// A 500 ms delay matches the entrance duration, so the guide animation begins once the
		// slide-in ends.
		guideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!dismissed) {
					guideView.startAnimation();
				}
			}
		}, 500);
	}

	@Override
	public void dismiss() {
		// The flag is set first so that any delayed start still pending finds it true and does
		// nothing.
		dismissed = true;
		if (animatorSet != null && animatorSet.isStarted()) {
			animatorSet.cancel();
		}
		if (guideView != null) {
			guideView.stopAnimation();
		}
		if (guideWindow != null) {
			guideWindow.remove();
		}
	}

	@Override
	public void release() {
		dismiss();
		// Once the fields are nulled, show returns early until init builds everything again.
		guideWindow = null;
		rootView = null;
		guideView = null;
		animatorSet = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismiss();
		// Returning true consumes the touch, so only this dismissal reacts to it.
		return true;
	}

	private void prepareAnimations(@NonNull Context context) {
		// The view starts shifted down by the dimension's height and moves up to its laid-out
		// position.
		ObjectAnimator guideViewAnimator = ObjectAnimator.ofFloat(guideView, "translationY",
			context.getResources().getDimension(R.dimen.permissioncompat_guide_view_contain_outer_height), 0);
		ObjectAnimator guideViewAlphaAnimator = ObjectAnimator.ofFloat(guideView, "alpha", 0.5f, 1);
		ObjectAnimator bgAlphaAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1);
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(guideViewAnimator, guideViewAlphaAnimator, bgAlphaAnimator);
		animatorSet.setDuration(500);
		animatorSet.setInterpolator(new DecelerateInterpolator());
	}
}
