/*
 * Runs one full-screen reward ad show. showRewardAd checks its guards, resets the per-show state
 * and hands off to _showAd. realShowAd plays the ad and routes its callbacks to the subclass hooks
 * and to the caller's OnRewardVerifyListener. A RewardVideoClose helper adds a click layer and
 * skip button after the ad appears, and is reset when the show ends. finishRewardAd settles each
 * show with either onAdFailed or onAdClose, then drops the listener so the caller hears one
 * outcome. Subclasses supply the name id, the position list, whether a verified reward is required
 * and the hooks.
 */
package com.soldaren.wallpaper.ad.rewardad;

import android.app.Activity;
import android.os.Handler;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.ad.AdLog;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.rewardad.IRewardAdInteractionListener;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.ad.rewardad.RewardAdData;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.ad.cache.RealTimeAdCache;

/**
 * 激励广告
 */
public abstract class BaseRewardAd extends RealTimeAdCache<RewardAdPosData, RewardAdData> {
	/**
	 * Per-instance flag set by onVideoError; while it is set, adRewardVerify is skipped for the
	 * rest of this show.
	 */
	protected boolean isVideoError = false;
	/**
	 * Static, so it is shared by every reward ad instance: showRewardAd clears it, onRewardVerify
	 * sets it, and finishRewardAd and subclasses such as CoinRewardAd read it.
	 */
	protected static boolean isRewardVerify = false;
	protected static boolean isPlayComplete = false;
	protected OnRewardVerifyListener mOnRewardVerifyListener;
	protected RewardVideoClose mRewardVideoClose;

	protected abstract boolean isCheckVerify();

	protected abstract void adShow();

	protected abstract void adRewardVerify();

	protected abstract void adClose();

	protected abstract void adVideoError();

	/**
	 * 开始展示广告
	 */
	public void showRewardAd(Activity activity, OnRewardVerifyListener onRewardVerifyListener) {
		if (activity == null) {
			return;
		}
		if (!isShowAd()) {
			return;
		}
		// A load already in progress is not restarted, and the listener passed in this call gets
		// no callback.
		if (isAdLoading) {
			return;
		}
		// Clearing the flags before storing the listener keeps the results of an earlier show out
		// of this one.
		isVideoError = false;
		isRewardVerify = false;
		isPlayComplete = false;
		mOnRewardVerifyListener = onRewardVerifyListener;
		_showAd(activity);
	}

	/**
	 * 加载失败，通知监听器
	 */
	@Override
	protected void dismissListener() {
		ToastUtils.showShort("加载失败");
		// Nulled after onAdFailed, so a later finishRewardAd on the same show finds no listener to
		// notify again.
		if (mOnRewardVerifyListener != null) {
			mOnRewardVerifyListener.onAdFailed();
			mOnRewardVerifyListener = null;
		}
	}

	@Override
	protected void adUtilLoadAd(IADUtils adUtils, RewardAdPosData adPosData, IRewardAdLoadListener rewardAdLoadListener) {
		adUtils.loadRewardAd(getActivity(), rewardAdLoadListener);
	}

	@Override
	protected IADUtils getAdUtil(RewardAdPosData adPosData) {
		if (adPosData == null) {
			return null;
		}
		// Picks the ad util from the position's source, CPM type and position id plus this ad's
		// name id. A null position yields null here and in getConvertAdData.
		return AdUtilFactory.getRewardAdUtil(adPosData.getAdSource(), adPosData.getAdCpmType(),
				adPosData.getAdPosId(), getAdNameId());
	}

	@Override
	protected RewardAdData getConvertAdData(RewardAdPosData adPosData) {
		IADUtils adUtils = getAdUtil(adPosData);
		return adUtils != null ? adUtils.getRewardAdData() : null;
	}

	@Override
	protected void realShowAd(final RewardAdData adData) {
		if (mRewardVideoClose == null) {
			mRewardVideoClose = new RewardVideoClose();
		}
		// The same helper instance is kept across shows, so it is reset before each use.
		mRewardVideoClose.reset();
		mRewardVideoClose.setAdLimit(AdStrategy.isLimitAd());
		mRewardVideoClose.setSkipBtnClickListener(new RewardVideoClose.OnSkipBtnClickListener() {
			@Override
			public void onClick(String adPosId) {
				// Case-insensitive compare; when the skipped position differs from the shown ad,
				// that ad's listener is removed before the show is finished.
				if (!StringUtils.equalsIgnoreCase(adData.getAdPosId(), adPosId)) {
					adData.removeListener();
				}
				finishRewardAd();
			}
		});
		// Coin listeners are given the playing position id before the ad starts.
		if (mOnRewardVerifyListener instanceof CoinRewardAdListener) {
			((CoinRewardAdListener) mOnRewardVerifyListener).setAdPosId(adData.getAdPosId());
		}
		adData.showRewardAd(getActivity(), new IRewardAdInteractionListener() {
			@Override
			public void onAdShow() {
				AdLog.sendShowStatus(getAdNameId(), "展示成功");
				adShow();
				if (mOnRewardVerifyListener != null) {
					mOnRewardVerifyListener.onAdShow();
				}
				// 延迟500ms添加点击层和跳过按钮
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The helper is re-checked when the delayed task runs, and exceptions from
						// adding the views are printed rather than thrown out of the handler.
						if (mRewardVideoClose != null) {
							try {
								mRewardVideoClose.addVideoClickLayout();
								mRewardVideoClose.addVideoSkipBtn();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 500);
			}

			@Override
			public void onAdClick() {

			}

			@Override
			public void onAdClose() {
				finishRewardAd();
			}

			@Override
			public void onRewardVerify() {
				// Set first, so any later finishRewardAd treats the show as rewarded.
				isRewardVerify = true;
				// 提前执行跳过逻辑
				if (mRewardVideoClose != null) {
					mRewardVideoClose.handleSkipButton();
				}
				// After a video error the subclass reward hook does not run, though isRewardVerify
				// stays true.
				if (!isVideoError) {
					adRewardVerify();
				}
			}

			@Override
			public void onVideoComplete() {
				isPlayComplete = true;
				// 提前执行跳过逻辑
				if (mRewardVideoClose != null) {
					mRewardVideoClose.handleSkipButton();
				}
			}

			@Override
			public void onVideoError() {
				// The flag is set before the hook runs, so the hook and any later onRewardVerify
				// see it.
				isVideoError = true;
				adVideoError();
			}
		});
	}

	/**
	 * 结束激励广告
	 */
	private void finishRewardAd() {
		// If verification is required and no reward has arrived, the caller gets onAdFailed and
		// adClose is skipped. Otherwise adClose runs and the caller gets onAdClose. Example:
		// BatchSetRewardAd closed before onRewardVerify reports failure, while AERewardAd reports
		// a close.
		if (isCheckVerify() && !isRewardVerify) {
			if (mOnRewardVerifyListener != null) {
				mOnRewardVerifyListener.onAdFailed();
				mOnRewardVerifyListener = null;
			}
		} else {
			adClose();
			if (mOnRewardVerifyListener != null) {
				mOnRewardVerifyListener.onAdClose();
				mOnRewardVerifyListener = null;
			}
		}
		// The helper is reset whatever the outcome.
		if (mRewardVideoClose != null) {
			mRewardVideoClose.reset();
		}
	}

	@Override
	public AdSize getAdSize() {
		// Sized to the full screen width and height.
		return new AdSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
	}
}
