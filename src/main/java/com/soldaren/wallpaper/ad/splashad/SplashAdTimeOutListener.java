/*
 * Wraps an ad load callback so that at most one of adFailed or adAdLoaded reaches the subclass,
 * whether the result comes from the ad SDK or from the optional countdown timer started by
 * startTimer. The first outcome sets finished and cancels the timer, and later outcomes are
 * dropped. Load time is measured from construction and reported for loads that did not time out.
 */
package com.soldaren.wallpaper.ad.splashad;

import android.os.CountDownTimer;
import android.os.SystemClock;

import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.kernel.UmengEvent;

public abstract class SplashAdTimeOutListener implements ISplashAdLoadListener {
	private static final String TAG = "SplashAdTimeOutListener";
	private EAdSource adSource;
	private String posId;
	/**
	 * Guards so that only the first outcome is forwarded.
	 */
	private boolean finished = false;
	private long startTime;
	private CountDownTimer timer = null;

	public SplashAdTimeOutListener(EAdSource src, String posId) {
		this.posId = posId;
		this.adSource = src;
		// Start point of the duration measured by reportLoadDuration.
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 广告请求失败
	 */
	protected abstract void adFailed(String failInfo);

	/**
	 * 广告请求成功
	 */
	protected abstract void adAdLoaded();

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void reportLoadDuration() {
		if (adSource != null && startTime > 0) {
			long endTime = SystemClock.elapsedRealtime();
			// Milliseconds to seconds, rounded when logged; e.g. 2600 ms gives 2.6 and reports 3.
			double time = (endTime - startTime) * 1.0f / 1000.0f;
			UmengEvent.logSplashAdLoadDuration(adSource.name(), Math.round(time));
			DDLog.d(TAG, "splash ad load src: " + adSource.name() + " duration: " + time);
		}
	}

	@Override
	public void onAdFailed(String failInfo) {
		if (!finished) {
			finished = true;
			cancelTimer();
			adFailed(failInfo);
		}
	}

	@Override
	public void onAdLoaded(boolean isTimeOut) {
		if (!isTimeOut) {
			// Reported on every non-timeout load, even one that arrives after the outcome was
			// already decided.
			reportLoadDuration();
		}

		if (!finished) {
			finished = true;
			cancelTimer();
			adAdLoaded();
		}
	}

	/**
	 * 开启计时器
	 *
	 * @param timeOutInMillis 计时器最大时间
	 */
	@SuppressWarnings("SameParameterValue")
	public void startTimer(int timeOutInMillis) {
		// Only one timer per listener, and a zero or negative timeout starts none.
		if (timer == null && timeOutInMillis > 0) {
			timer = new CountDownTimer(timeOutInMillis, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// do nothing
				}

				@Override
				public void onFinish() {
					UmengEvent.logSplashAdLoadTimeOut(adSource, posId);
					// Treated like an SDK failure, so it is dropped if a result already arrived.
					onAdFailed("splashTimer time out");
				}
			}.start();
		}
	}
}
