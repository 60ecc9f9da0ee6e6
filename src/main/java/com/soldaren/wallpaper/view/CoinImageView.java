/*
 * Image view that grows its scale by 20% and back over two seconds, with the pulse repeating after
 * a six-second start delay while visible. Becoming visible resets and reschedules the pulse,
 * hiding pauses it, and detaching throws it away. lastAnimationTime is static, so every instance
 * shares one clock: a coin that is newly shown waits out what remains of six seconds since any
 * coin last started or finished.
 */
package com.soldaren.wallpaper.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

public class CoinImageView extends AppCompatImageView {
	private static final int RESTART_DELAY_MS = 6000;
	private static long lastAnimationTime = 0;

	private AnimatorSet animatorSet;
	private CoinAnimatorListener listener;

	public CoinImageView(Context context) {
		super(context);
	}

	public CoinImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CoinImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void startAnimator() {
		/*
      距上次动画开始或结束不足 RESTART_DELAY_MS 时，延时到满 RESTART_DELAY_MS，至少延时 1 秒
		 */

		long delay = System.currentTimeMillis() - lastAnimationTime;
		// An elapsed 2000 ms gives a 4000 ms delay; 5500 ms gives 500, raised to the 1000 ms
		// minimum; 6000 ms or more gives 1000.
		delay = delay >= RESTART_DELAY_MS ? 1000 : Math.max(RESTART_DELAY_MS - delay, 1000);

		// The set is built once and reused; later calls only update its start delay.
		if (animatorSet == null) {
			ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.2f, 1.0f);
			ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.2f, 1.0f);
			animatorSet = new AnimatorSet();
			animatorSet.setDuration(2000);
			animatorSet.setStartDelay(delay);
			animatorSet.setInterpolator(new LinearInterpolator());
			animatorSet.playTogether(translationXAnimation, translationYAnimation);
		} else {
			animatorSet.setStartDelay(delay);
		}

		if (animatorSet != null) {
			// A new listener, which reaches the view only through a weak reference, is attached on
			// each start.
			listener = new CoinAnimatorListener(this);
			animatorSet.addListener(listener);
			animatorSet.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		stopAnimator();
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		if (visibility == VISIBLE) {
			// 每次显示的时候，都需要重新安排动画
			pauseAnimator();
			startAnimator();
		} else {
			pauseAnimator();
		}
	}

	public void pauseAnimator() {
		// 当动画停止的时候，监听器也需要被移除
		if (listener != null) {
			// Listeners are removed before end() so the end callback cannot restart the loop;
			// unlike stopAnimator, this keeps the set for the next startAnimator.
			listener.clearView();
			listener = null;
		}

		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.end();
			animatorSet.cancel();
		}
	}

	public void stopAnimator() {
		// 当动画停止的时候，监听器也需要被移除
		if (listener != null) {
			listener.clearView();
			listener = null;
		}

		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.end();
			animatorSet.cancel();
			// Dropping the set makes the next startAnimator build a new one.
			animatorSet = null;
		}
	}

	private static class CoinAnimatorListener implements Animator.AnimatorListener {
		private WeakReference<CoinImageView> viewRef = null;

		public CoinAnimatorListener(CoinImageView view) {
			viewRef = new WeakReference<>(view);
		}

		public void clearView() {
			if (viewRef != null) {
				viewRef.clear();
				viewRef = null;
			}
		}

		@Override
		public void onAnimationStart(Animator animation) {
			lastAnimationTime = System.currentTimeMillis();
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Restarting the same set with a six-second delay forms the loop; nothing happens once
			// clearView has dropped the reference.
			lastAnimationTime = System.currentTimeMillis();

			if (viewRef != null && viewRef.get() != null) {
				AnimatorSet animator = viewRef.get().animatorSet;
				if (animator != null) {
					animator.setStartDelay(RESTART_DELAY_MS);
					animator.start();
				}
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}
}
