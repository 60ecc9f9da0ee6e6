package com.soldaren.common.ad.rewardad;

/**
 * 奖励视频广告加载的监听器
 */
public interface IRewardAdLoadListener {
	/**
	 * 广告加载失败
	 *
	 * @param errorMsg 失败原因
	 */
	void onAdFailed(String errorMsg);
	
	/**
	 * 广告返回成功
	 *
	 * @param code 状态码
	 */
	void onAdLoaded(int code, boolean isBidding);
}
