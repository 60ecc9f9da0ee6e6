/*
 * Reward ad under name id 1012, shown only when the server flag temp_reward_ad_enable is 1 and
 * AdStrategy.shouldHideAd does not hide it. It skips the reward check on close, leaves every hook
 * empty and uses the video reward position list.
 */
package com.soldaren.wallpaper.ad.rewardad;

import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.util.List;

public class AERewardAd extends BaseRewardAd {
	public static boolean isShowRewardAd() {
		return ServerConfig.getInt("temp_reward_ad_enable", 0) == 1 &&
				!AdStrategy.shouldHideAd(1012);
	}

	@Override
	public int getAdNameId() {
		return 1012;
	}

	@Override
	protected boolean isCheckVerify() {
		// Returning false makes finishRewardAd report onAdClose even when no reward was verified.
		return false;
	}

	@Override
	protected void adShow() {

	}

	@Override
	protected void adRewardVerify() {

	}

	@Override
	protected void adClose() {

	}

	@Override
	protected void adVideoError() {

	}

	@Override
	protected List<RewardAdPosData> getAdPosList() {
		return AdManager.getInstance().getVideoRewardAdPosList();
	}

	@Override
	public boolean isShowAd() {
		return isShowRewardAd();
	}
}
