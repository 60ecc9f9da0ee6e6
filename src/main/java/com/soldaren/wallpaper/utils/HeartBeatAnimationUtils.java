/*
 * Makes a view pulse by scaling it from the "from" value to the "to" value and back, repeating
 * until cancelled. Configure it fluently with with(view), then after, in, scaleFrom and scaleTo,
 * and call start; cancel stops the set, drops its listeners and releases the view.
 */
package com.soldaren.wallpaper.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;

public class HeartBeatAnimationUtils {
	private View target;
	/**
	 * Length of each half of a beat in milliseconds.
	 */
	private long duration = 100;
	/**
	 * Pause before the shrink step; the whole set restarts, so it precedes every beat. With
	 * defaults: 1200 ms pause, 100 ms down to 0.8, 100 ms back, one beat about every 1.4 s.
	 */
	private long startDelay = 1200;
	private float scaleFromValue = 1f;
	private float scaleToValue = 0.8f;
	private AnimatorSet animatorSet;

	private HeartBeatAnimationUtils(View target) {
		this.target = target;
	}

	public static HeartBeatAnimationUtils with(View target) {
		return new HeartBeatAnimationUtils(target);
	}

	public HeartBeatAnimationUtils after(long startDelay) {
		this.startDelay = startDelay;
		return this;
	}

	public void cancel() {
		if (animatorSet != null) {
			// Listeners are removed before cancel because cancelling fires onAnimationEnd, which
			// would otherwise restart the set.
			animatorSet.removeAllListeners();
			animatorSet.cancel();
			ArrayList<Animator> animators = animatorSet.getChildAnimations();
			if (animators != null) {
				for (Animator animator : animators) {
					if (animator == null) continue;
					animator.cancel();
					animator.removeAllListeners();
				}
			}
			animatorSet.removeAllListeners();
		}

		if (target != null) {
			target.clearAnimation();
			target = null;
		}
	}

	public HeartBeatAnimationUtils in(long duration) {
		this.duration = duration;
		return this;
	}

	public HeartBeatAnimationUtils scaleFrom(float scaleFromValue) {
		this.scaleFromValue = scaleFromValue;
		return this;
	}

	public HeartBeatAnimationUtils scaleTo(float scaleToValue) {
		this.scaleToValue = scaleToValue;
		return this;
	}

	public void start() {

		PropertyValuesHolder pvhScaleXOne = PropertyValuesHolder.ofFloat("scaleX", scaleFromValue, scaleToValue);
		PropertyValuesHolder pvhScaleYOne = PropertyValuesHolder.ofFloat("scaleY", scaleFromValue, scaleToValue);

		PropertyValuesHolder pvhScaleXTwo = PropertyValuesHolder.ofFloat("scaleX", scaleToValue, scaleFromValue);
		PropertyValuesHolder pvhScaleYTwo = PropertyValuesHolder.ofFloat("scaleY", scaleToValue, scaleFromValue);


		ObjectAnimator scaleAnimatorOne = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleXOne, pvhScaleYOne);
		scaleAnimatorOne.setStartDelay(startDelay);
		scaleAnimatorOne.setDuration(duration);
		scaleAnimatorOne.setInterpolator(new AccelerateDecelerateInterpolator());

		// No start delay here, so the grow step follows the shrink directly.
		ObjectAnimator scaleAnimatorTwo = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleXTwo, pvhScaleYTwo);
		scaleAnimatorTwo.setDuration(duration);
		scaleAnimatorTwo.setInterpolator(new AccelerateDecelerateInterpolator());

		// animatorSet这个是整个动画的集合
		animatorSet = new AnimatorSet();
		// 按顺序播放
		animatorSet.playSequentially(scaleAnimatorOne, scaleAnimatorTwo);

		// Restarting from onAnimationEnd loops forever; only cancel stops it, since it removes
		// this listener first.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// 动画结束重新运行
				animation.start();
			}
		});
		animatorSet.start();
	}
}
