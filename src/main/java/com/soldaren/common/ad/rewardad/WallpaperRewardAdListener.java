/*
 * Callbacks a rewarded video ad reports: shown, video finished, closed, or failed with a message.
 */
package com.soldaren.common.ad.rewardad;

public interface WallpaperRewardAdListener {
	void onAdShow();

	/**
	 * 视频播放完成回调，调用时机是在视频完成播放后
	 */
	void onVideoComplete();

	/**
	 * 激励视频广告页面关闭回调
	 */
	void onAdClose();

	/**
	 * 广告展示失败
	 */
	void onAdFailed(String errorMessage);
}
